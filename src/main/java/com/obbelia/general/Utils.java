package com.obbelia.general;

public class Utils {

	/**
	 * "true" or "1", in any case, is true; anything else, null included, is false.
	 */
	public static boolean convertToBoolean(String value) {
		return value != null && (value.equalsIgnoreCase("true") || value.equals("1"));
	}
}
