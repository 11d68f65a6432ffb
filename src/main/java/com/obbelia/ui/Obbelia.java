package com.obbelia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obbelia.data.LoginManager;

/**
 * The launcher: picks the screen after the tutorial from the sign-in state and opens the
 * tutorial, which forwards there at once once it has been finished.
 */
public class Obbelia extends Activity {

	public static String nextscreen_name = "SIGNUP";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nextscreen_name = LoginManager.getInstance().userLoggedIn() ? "MAIN" : "SIGNUP";
		startActivity(new Intent(this, TutorialFinishActivity.class));
		finish();
	}
}
