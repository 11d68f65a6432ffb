/*
 * Shows the activity_signup layout and requires a non-empty name and e-mail before signing up. The
 * STAKWebAPI.signup call runs on a background thread. On success it returns to the UI thread, logs
 * in through LoginManager with the returned token, id and full name, then opens MainActivity and
 * closes itself. Any exception becomes a long toast instead.
 */
package com.obbelia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obbelia.R;
import com.obbelia.data.LoginManager;
import com.obbelia.data.STAKWebAPI;

import org.json.JSONObject;

/**
 * Signs an account up on the backend with a name and an e-mail, then opens the hub.
 */
public class SignupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		final EditText name = (EditText) findViewById(R.id.signupName);
		final EditText email = (EditText) findViewById(R.id.signupEmail);
		findViewById(R.id.signupButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String n = name.getText().toString().trim();
				String e = email.getText().toString().trim();
				// Only emptiness after trimming is checked; the e-mail format is not validated
				// here.
				if (n.length() == 0 || e.length() == 0) {
					Toast.makeText(SignupActivity.this, "Please enter your name and e-mail.", Toast.LENGTH_SHORT).show();
					return;
				}
				signup(n, e);
			}
		});
	}

	private void signup(final String name, final String email) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Android throws NetworkOnMainThreadException for network calls on the main
					// thread, which is why this runs on a worker.
					final JSONObject account = STAKWebAPI.signup(name, email);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// optString and optInt return "" and 0 for absent fields rather than
							// throwing, so a reply without them still logs in with those defaults.
							LoginManager.getInstance().login(account.optString("Token"), account.optInt("AccId"),
									account.optString("AccFullName"));
							Intent main = new Intent(SignupActivity.this, MainActivity.class);
							// CLEAR_TOP removes any activities above an existing MainActivity in
							// the task, and finish() drops this screen so Back does not return to
							// sign-up.
							main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(main);
							finish();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Every failure ends here, including network and JSON errors; a null
							// message shows as "Sign-up failed: null".
							Toast.makeText(SignupActivity.this, "Sign-up failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
}
