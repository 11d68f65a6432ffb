/*
 * A string-to-string map that also carries an integer id, set at construction and read back
 * through id().
 */
package com.obbelia.data;

import java.util.HashMap;

public class STAKLocation extends HashMap<String, String> {
	
	private static final long serialVersionUID = 4992131103719302335L;
	
	private Integer mID;
	
	public STAKLocation() {
		// The no-argument form gives the id 0.
		mID = 0;
	}
	
	public STAKLocation(Integer id) {
		mID = id;
	}
	
	public Integer id() {
		return mID;
	}

	
}
