/*
 * Holds one public static counter, earncome, which starts at 0, and nothing else.
 */
package com.obbelia.ui;

public class EarnFragment {

	public static int earncome = 0;
}
