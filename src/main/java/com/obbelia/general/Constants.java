package com.obbelia.general;

/**
 * App-wide constants: menu identifiers and the backend's addresses.
 */
public class Constants {

	public static final String API_BASE_URL = "https://api.rewards-share.example/";
	public static final String LOCATION_INFO_IMAGE = "https://api.rewards-share.example/images";
	public static final String BUSINESS_DIRECTORY_FACEBOOK = "http://account.rewards-share.example/directory/business/";
	public static final String BUSINESS_DIRECTORY_NO_MAPS = "/?nomap=1";

	public enum MenuType {
		MAIN, SUB
	}

	/**
	 * Screens of the main hub. The value is the declaration order; the name is the fragment tag.
	 */
	public enum MenuID {
		UTC, HELPFRAGMENT, NearByMapFragment, REDEEM, BUSINESS_CATEGORIES_SUMMARY, VIEW_EARNING_FRAGMENT,
		VIEWR_REDEMPTION_HISTORY, STATISTICS_SUMMARY, SETTINGSFragment;

		public int getValue() {
			return ordinal();
		}
	}
}
