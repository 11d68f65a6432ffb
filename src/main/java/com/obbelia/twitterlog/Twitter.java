/*
 * A serializable list of Tweet objects that adds no behaviour to ArrayList.
 */
package com.obbelia.twitterlog;

import java.util.ArrayList;

public class Twitter extends ArrayList<Tweet>{

	private static final long serialVersionUID = 1L;

}
