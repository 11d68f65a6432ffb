/*
 * Keeps the signed-in account in memory and mirrors it to private shared preferences. init loads
 * the three saved fields, and login overwrites both the memory and the stored copy. init must run
 * before login, because login writes through the preferences that init opens. Signed in means the
 * token is not empty.
 */
package com.obbelia.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in account, kept in the STAKSharedPreferences preferences.
 */
public class LoginManager {

	private static final String PREFS = "STAKSharedPreferences";
	private static LoginManager instance;

	private SharedPreferences mPrefs;
	private final AccountContext mAccount = new AccountContext();

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	/**
	 * Called by the application at start; the account is read from the preferences.
	 */
	public void init(Context context) {
		mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Missing keys fall back to an empty token, 0 and an empty name, which read as signed out.
		mAccount.token = mPrefs.getString("Token", "");
		mAccount.accountID = mPrefs.getInt("AccId", 0);
		mAccount.fullName = mPrefs.getString("AccFullName", "");
	}

	public void login(String token, int accountID, String fullName) {
		mAccount.token = token;
		mAccount.accountID = accountID;
		mAccount.fullName = fullName;
		// commit writes synchronously, so the account is on disk when login returns.
		mPrefs.edit().putString("Token", token).putInt("AccId", accountID).putString("AccFullName", fullName).commit();
	}

	public boolean userLoggedIn() {
		return mAccount.token != null && mAccount.token.length() > 0;
	}

	public AccountContext getAccountContext() {
		return mAccount;
	}

	public static class AccountContext {
		private String token = "";
		private int accountID;
		private String fullName = "";

		public String getToken() {
			return token;
		}

		public int getAccountID() {
			return accountID;
		}

		public String getAccountFullName() {
			return fullName;
		}
	}
}
