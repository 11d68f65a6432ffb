/*
 * Runs a tap-through tutorial that shows one full-screen image per step, with RelativeLayout
 * hotspots over it that the user taps to move on. onCreate marks the tutorial as shown in shared
 * preferences, sizes the first hotspot and the close bar from the display's pixel size, and hides
 * every other hotspot. onClick and onBackPressed share screen_count as the current step. A tap on
 * a hotspot that belongs to that step swaps the background, lays out and shows the next hotspots
 * and moves the count forward, while Back moves toward step 0 and finishes from there. Sizes and
 * margins set in code are integer fractions of the display width and height read in onCreate.
 */
package com.obbelia.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.obbelia.R;

/**
 * Registered as the click listener for every hotspot, so a single onClick switch on the view id
 * handles all taps.
 */
public class TutorialPhoneAndMenuUseActivity extends Activity implements
		View.OnClickListener {

	private String mName = "TutorialActivity";
	RelativeLayout closeBar;
	private float mLastX;
	/**
	 * Current tutorial step. onClick raises it from 0 through 3, then to 4 through earn7 or to 5
	 * through earn8. Several taps at step 3 change the picture without changing the count, so the
	 * count alone does not tell which step-3 image is showing.
	 */
	int screen_count = 0;
	/**
	 * Display height and width in pixels, set once in onCreate before any listener is attached, so
	 * every division in onClick and onBackPressed sees real values.
	 */
	int device_height = 0;
	int devicewidth = 0;

	/**
	 * Tap targets laid over the background image; only those belonging to the current step are
	 * made visible, and earn0 is the only one left visible at start.
	 */
	RelativeLayout riletive_earn0, riletive_earn1, riletive_earn2,
			riletive_earn3, riletive_earn4, riletive_earn5, riletive_earn6,
			riletive_earn7, riletive_earn8, riletive_earn9;
	/**
	 * Its background holds the tutorial image for the current step.
	 */
	RelativeLayout view_containner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_phone_and_menu_use_tutorial);

		// Mode 0 is MODE_PRIVATE. The flag is written as soon as the tutorial opens, before any
		// tap, so leaving early still counts as shown; apply() writes to disk asynchronously.
		SharedPreferences settings = getSharedPreferences(
				"STAKSharedPreferences", 0);
		settings.edit().putBoolean("TutorialShown", true)
				.apply(); // Saves preference

		view_containner = (RelativeLayout) findViewById(R.id.view_containner);
		view_containner
				.setBackgroundResource(R.drawable.t_photo_andmenu_screen0);
		riletive_earn0 = (RelativeLayout) findViewById(R.id.riletive_earn0);
		riletive_earn1 = (RelativeLayout) findViewById(R.id.riletive_earn1);
		riletive_earn2 = (RelativeLayout) findViewById(R.id.riletive_earn2);
		riletive_earn3 = (RelativeLayout) findViewById(R.id.riletive_earn3);
		riletive_earn4 = (RelativeLayout) findViewById(R.id.riletive_earn4);
		riletive_earn5 = (RelativeLayout) findViewById(R.id.riletive_earn5);
		riletive_earn6 = (RelativeLayout) findViewById(R.id.riletive_earn6);
		riletive_earn7 = (RelativeLayout) findViewById(R.id.riletive_earn7);
		riletive_earn8 = (RelativeLayout) findViewById(R.id.riletive_earn8);
		riletive_earn9 = (RelativeLayout) findViewById(R.id.riletive_earn9);

		// Pixel size of the default display. The examples below use a 1080 x 1920 portrait screen,
		// giving devicewidth 1080 and device_height 1920.
		Display display = getWindowManager().getDefaultDisplay();
		device_height = display.getHeight();
		devicewidth = display.getWidth();

		// getLayoutParams returns the view's own params object, so edits here and in onClick stay
		// on the view, and setLayoutParams makes it lay out again. On 1080 x 1920 the first
		// hotspot becomes a 180 px square with a 32 px bottom margin (1920 / 60).
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) riletive_earn0
				.getLayoutParams();
		relativeParams.setMargins(0, 0, 0, device_height / 60);
		relativeParams.height = devicewidth / 6;
		relativeParams.width = devicewidth / 6;

		Log.e("back_press", "Parent ID  >>  Earn t_gps_and_phone_screen1 margin  "
				+ device_height / 4 + "  " + device_height / 60);
		riletive_earn0.setLayoutParams(relativeParams);

		// INVISIBLE keeps each hotspot's space in the layout, and a ViewGroup does not deliver
		// touches to a child that is not VISIBLE, so hidden hotspots cannot be tapped.
		riletive_earn1.setVisibility(View.INVISIBLE);
		riletive_earn2.setVisibility(View.INVISIBLE);
		riletive_earn3.setVisibility(View.INVISIBLE);
		riletive_earn4.setVisibility(View.INVISIBLE);
		riletive_earn5.setVisibility(View.INVISIBLE);
		riletive_earn6.setVisibility(View.INVISIBLE);
		riletive_earn7.setVisibility(View.INVISIBLE);
		riletive_earn8.setVisibility(View.INVISIBLE);
		riletive_earn9.setVisibility(View.INVISIBLE);

		// One listener for all ten hotspots; onClick tells them apart by view id.
		riletive_earn0.setOnClickListener(this);
		riletive_earn1.setOnClickListener(this);
		riletive_earn2.setOnClickListener(this);
		riletive_earn3.setOnClickListener(this);
		riletive_earn4.setOnClickListener(this);
		riletive_earn5.setOnClickListener(this);
		riletive_earn6.setOnClickListener(this);
		riletive_earn7.setOnClickListener(this);
		riletive_earn8.setOnClickListener(this);
		riletive_earn9.setOnClickListener(this);

		// Close bar sized from the screen: on 1080 x 1920 it is 540 px wide, 106 px tall (1920 /
		// 18 truncated) with a 29 px top margin (1920 / 65 = 29.5 truncated).
		closeBar = (RelativeLayout) this.findViewById(R.id.textViewCloseTutorial);
		RelativeLayout.LayoutParams closeBarParams = (RelativeLayout.LayoutParams) closeBar
				.getLayoutParams();
		closeBarParams.setMargins(0, device_height / 65, 0, 0);
		closeBarParams.height = device_height / 18;
		closeBarParams.width = devicewidth / 2;
		closeBar.setLayoutParams(closeBarParams);
		// Any touch event on the bar, even the first press-down, finishes the activity, whatever
		// screen_count holds; returning true consumes the event so no click follows.
		closeBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				finish();
				return true;
			}
		});

	}

	/**
	 * Moves the tutorial forward. Each case first checks that screen_count matches the step the
	 * tapped hotspot belongs to, and does nothing otherwise. Each branch sets visibility
	 * explicitly for the hotspots that step uses rather than relying on the state before it.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.riletive_earn0:
			if (screen_count == 0) {
				Log.e("back_press", "Parent ID  >>  Earn t_gps_and_phone_screen1 ");
				// Step 0 to 1: the next hotspot gets a bottom margin of a quarter of the height,
				// 480 px on 1920; its size comes from the layout file.
				RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) riletive_earn1
						.getLayoutParams();
				relativeParams.setMargins(0, 0, 0, device_height / 4);

				Log.e("back_press",
						"Parent ID  >>  Earn t_gps_and_phone_screen1 margin  "
								+ device_height / 4);
				riletive_earn1.setLayoutParams(relativeParams);
				screen_count = 1;
				view_containner
						.setBackgroundResource(R.drawable.t_photo_andmenu_screen1);

				riletive_earn0.setVisibility(View.INVISIBLE);
				riletive_earn1.setVisibility(View.VISIBLE);
				riletive_earn2.setVisibility(View.INVISIBLE);
				riletive_earn3.setVisibility(View.INVISIBLE);
				riletive_earn4.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.riletive_earn1:
			if (screen_count == 1) {

				RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) riletive_earn3
						.getLayoutParams();
				// Step 1 to 2: top margin is half the height minus a fiftieth, 960 - 38 = 922 px
				// on 1920, right margin 1080 / 45 = 24 px, and the hotspot is a 108 px square
				// (width / 10).
				relativeParams.setMargins(0, device_height / 2
						- (device_height / 50), devicewidth / 45, 0);
				relativeParams.height = devicewidth / 10;
				relativeParams.width = devicewidth / 10;

				Log.e("back_press",
						"Parent ID  >>  Earn t_gps_and_phone_screen1 margin  "
								+ device_height / 2 + "  " + device_height / 60);
				riletive_earn3.setLayoutParams(relativeParams);

				Log.e("back_press",
						"Parent ID  >>  t_gps_and_phone_screen2 ");

				screen_count = 2;
				view_containner
						.setBackgroundResource(R.drawable.t_photo_andmenu_screen2);

				riletive_earn0.setVisibility(View.INVISIBLE);
				riletive_earn1.setVisibility(View.INVISIBLE);
				riletive_earn2.setVisibility(View.INVISIBLE);
				riletive_earn3.setVisibility(View.VISIBLE);
				riletive_earn4.setVisibility(View.INVISIBLE);

			}
			break;
		case R.id.riletive_earn3:
			if (screen_count == 2) {
				// Step 2 to 3 lays out three hotspots of equal size, a quarter of the width by a
				// twentieth of the height (270 x 96 on 1080 x 1920), each with a 72 px left margin
				// and a 480 px top margin; earn6 also gets a 72 px right margin.
				RelativeLayout.LayoutParams earn4Params = (RelativeLayout.LayoutParams) riletive_earn4
						.getLayoutParams();
				earn4Params.setMargins(devicewidth / 15,
						device_height / 4, 0, 0);
				earn4Params.height = device_height / 20;
				earn4Params.width = devicewidth / 4;

				RelativeLayout.LayoutParams earn5Params = (RelativeLayout.LayoutParams) riletive_earn5
						.getLayoutParams();
				earn5Params.setMargins(devicewidth / 15,
						device_height / 4, 0, 0);
				earn5Params.height = device_height / 20;
				earn5Params.width = devicewidth / 4;

				RelativeLayout.LayoutParams earn6Params = (RelativeLayout.LayoutParams) riletive_earn6
						.getLayoutParams();
				earn6Params.setMargins(devicewidth / 15,
						device_height / 4, devicewidth / 15, 0);
				earn6Params.height = device_height / 20;
				earn6Params.width = devicewidth / 4;

				Log.e("back_press",
						"Parent ID  >>  Earn t_gps_and_phone_screen1 margin  " + device_height + "  " + devicewidth);
				riletive_earn4.setLayoutParams(earn4Params);
				riletive_earn5.setLayoutParams(earn5Params);
				riletive_earn6.setLayoutParams(earn6Params);

				Log.e("back_press", "Parent ID  >>  t_earn_screen 4 facbook ");

				screen_count = 3;
				view_containner
						.setBackgroundResource(R.drawable.t_photo_andmenu_screen3);

				riletive_earn0.setVisibility(View.INVISIBLE);
				riletive_earn1.setVisibility(View.INVISIBLE);
				riletive_earn2.setVisibility(View.INVISIBLE);
				riletive_earn3.setVisibility(View.INVISIBLE);
				riletive_earn4.setVisibility(View.VISIBLE);
				riletive_earn5.setVisibility(View.VISIBLE);
				riletive_earn6.setVisibility(View.VISIBLE);
				riletive_earn7.setVisibility(View.INVISIBLE);
				riletive_earn8.setVisibility(View.INVISIBLE);

			}
			break;
		case R.id.riletive_earn4:
			// Tapping earn4 at step 3 keeps the count at 3, restores the plain step-3 image and
			// hides earn7 and earn8, so it returns from either step-3 variant opened by earn5 or
			// earn6. The layout values are the same as in the earn3 case.
			if (screen_count == 3) {

				RelativeLayout.LayoutParams earn4Params = (RelativeLayout.LayoutParams) riletive_earn4
						.getLayoutParams();
				earn4Params.setMargins(devicewidth / 15,
						device_height / 4, 0, 0);
				earn4Params.height = device_height / 20;
				earn4Params.width = devicewidth / 4;

				RelativeLayout.LayoutParams earn5Params = (RelativeLayout.LayoutParams) riletive_earn5
						.getLayoutParams();
				earn5Params.setMargins(devicewidth / 15,
						device_height / 4, 0, 0);
				earn5Params.height = device_height / 20;
				earn5Params.width = devicewidth / 4;

				RelativeLayout.LayoutParams earn6Params = (RelativeLayout.LayoutParams) riletive_earn6
						.getLayoutParams();
				earn6Params.setMargins(devicewidth / 15,
						device_height / 4, devicewidth / 15, 0);
				earn6Params.height = device_height / 20;
				earn6Params.width = devicewidth / 4;

				Log.e("back_press",
						"Parent ID  >>  Earn t_gps_and_phone_screen1 margin  " + device_height + "  " + devicewidth);
				riletive_earn4.setLayoutParams(earn4Params);
				riletive_earn5.setLayoutParams(earn5Params);
				riletive_earn6.setLayoutParams(earn6Params);

				view_containner
						.setBackgroundResource(R.drawable.t_photo_andmenu_screen3);

				riletive_earn0.setVisibility(View.INVISIBLE);
				riletive_earn1.setVisibility(View.INVISIBLE);
				riletive_earn2.setVisibility(View.INVISIBLE);
				riletive_earn3.setVisibility(View.INVISIBLE);
				riletive_earn4.setVisibility(View.VISIBLE);
				riletive_earn5.setVisibility(View.VISIBLE);
				riletive_earn6.setVisibility(View.VISIBLE);
				riletive_earn7.setVisibility(View.INVISIBLE);
				riletive_earn8.setVisibility(View.INVISIBLE);

			}
			break;

		case R.id.riletive_earn5:
			Log.e("back_press", "Parent ID  >>  t_earn_screen 5 ");
			// earn5 at step 3 switches to the screen4 image and adds earn7 without changing
			// screen_count, so earn4 and earn6 stay tappable; earn8 is hidden so only one forward
			// hotspot is visible at a time.
			if (screen_count == 3) {

				RelativeLayout.LayoutParams earn4Params = (RelativeLayout.LayoutParams) riletive_earn4
						.getLayoutParams();
				earn4Params.setMargins(devicewidth / 15,
						device_height / 4, 0, 0);
				earn4Params.height = device_height / 20;
				earn4Params.width = devicewidth / 4;

				RelativeLayout.LayoutParams earn5Params = (RelativeLayout.LayoutParams) riletive_earn5
						.getLayoutParams();
				earn5Params.setMargins(devicewidth / 15,
						device_height / 4, 0, 0);
				earn5Params.height = device_height / 20;
				earn5Params.width = devicewidth / 4;

				RelativeLayout.LayoutParams earn6Params = (RelativeLayout.LayoutParams) riletive_earn6
						.getLayoutParams();
				earn6Params.setMargins(devicewidth / 15,
						device_height / 4, devicewidth / 15, 0);
				earn6Params.height = device_height / 20;
				earn6Params.width = devicewidth / 4;

				RelativeLayout.LayoutParams earn7Params = (RelativeLayout.LayoutParams) riletive_earn7
						.getLayoutParams();
				// earn7 is half the width by a fifteenth of the height (540 x 128 on 1080 x 1920)
				// with a bottom margin of 1920 / 3 + 1920 / 35 = 640 + 54 = 694 px.
				earn7Params.height = device_height / 15;
				earn7Params.width = devicewidth / 2;
				earn7Params.setMargins(0, 0, 0, (device_height / 3)
						+ (device_height / 35));

				RelativeLayout.LayoutParams closeBarParams = (RelativeLayout.LayoutParams) closeBar
						.getLayoutParams();
				// The close bar's top margin becomes a twentieth of the height, 96 px on 1920, the
				// same value onBackPressed sets when leaving step 4.
				closeBarParams
						.setMargins(0, device_height / 20, 0, 0);
				closeBarParams.height = device_height / 18;
				closeBarParams.width = devicewidth / 2;

				Log.e("back_press",
						"Parent ID  >>  Earn t_gps_and_phone_screen1 margin  "
								+ device_height / 2 + "  " + device_height / 60);
				Log.e("back_press",
						"Parent ID  >>  Earn t_gps_and_phone_screen1 margin  " + device_height + "  " + devicewidth);
				riletive_earn4.setLayoutParams(earn4Params);
				riletive_earn5.setLayoutParams(earn5Params);
				riletive_earn6.setLayoutParams(earn6Params);
				riletive_earn7.setLayoutParams(earn7Params);
				Log.e("back_press", "Parent ID  >>  t_earn_screen 5 ");

				view_containner
						.setBackgroundResource(R.drawable.t_photo_andmenu_screen4);

				riletive_earn0.setVisibility(View.INVISIBLE);
				riletive_earn1.setVisibility(View.INVISIBLE);
				riletive_earn2.setVisibility(View.INVISIBLE);
				riletive_earn3.setVisibility(View.INVISIBLE);
				riletive_earn4.setVisibility(View.VISIBLE);
				riletive_earn5.setVisibility(View.VISIBLE);
				riletive_earn6.setVisibility(View.VISIBLE);
				riletive_earn7.setVisibility(View.VISIBLE);
				riletive_earn8.setVisibility(View.INVISIBLE);

			}
			break;

		case R.id.riletive_earn6:
			Log.e("back_press", "Parent ID  >>  t_earn_screen 6 " + screen_count);
			// earn6 at step 3 is the counterpart of earn5: it shows the screen6 image and earn8,
			// hides earn7 and keeps the count at 3.
			if (screen_count == 3) {

				RelativeLayout.LayoutParams earn4Params = (RelativeLayout.LayoutParams) riletive_earn4
						.getLayoutParams();
				earn4Params.setMargins(devicewidth / 15,
						device_height / 4, 0, 0);
				earn4Params.height = device_height / 20;
				earn4Params.width = devicewidth / 4;

				RelativeLayout.LayoutParams earn5Params = (RelativeLayout.LayoutParams) riletive_earn5
						.getLayoutParams();
				earn5Params.setMargins(devicewidth / 15,
						device_height / 4, 0, 0);
				earn5Params.height = device_height / 20;
				earn5Params.width = devicewidth / 4;

				RelativeLayout.LayoutParams earn6Params = (RelativeLayout.LayoutParams) riletive_earn6
						.getLayoutParams();
				earn6Params.setMargins(devicewidth / 15,
						device_height / 4, devicewidth / 15, 0);
				earn6Params.height = device_height / 20;
				earn6Params.width = devicewidth / 4;

				RelativeLayout.LayoutParams earn8Params = (RelativeLayout.LayoutParams) riletive_earn8
						.getLayoutParams();

				// earn8 is a third of the width by a twentieth of the height (360 x 96 on 1080 x
				// 1920), with top margin 960 - 64 = 896 px and right margin 72 px.
				earn8Params.height = device_height / 20;
				earn8Params.width = devicewidth / 3;

				earn8Params.setMargins(0, (device_height / 2)
						- (device_height / 30), devicewidth / 15, 0);

				Log.e("back_press",
						"Parent ID  >>  Earn t_gps_and_phone_screen1 margin  "
								+ device_height / 2 + "  " + device_height / 60);
				Log.e("back_press",
						"Parent ID  >>  Earn t_gps_and_phone_screen1 margin  " + device_height + "  " + devicewidth);
				riletive_earn4.setLayoutParams(earn4Params);
				riletive_earn5.setLayoutParams(earn5Params);
				riletive_earn6.setLayoutParams(earn6Params);
				riletive_earn8.setLayoutParams(earn8Params);

				view_containner
						.setBackgroundResource(R.drawable.t_photo_andmenu_screen6);

				riletive_earn0.setVisibility(View.INVISIBLE);
				riletive_earn1.setVisibility(View.INVISIBLE);
				riletive_earn2.setVisibility(View.INVISIBLE);
				riletive_earn3.setVisibility(View.INVISIBLE);
				riletive_earn4.setVisibility(View.VISIBLE);
				riletive_earn5.setVisibility(View.VISIBLE);
				riletive_earn6.setVisibility(View.VISIBLE);
				riletive_earn7.setVisibility(View.INVISIBLE);
				riletive_earn8.setVisibility(View.VISIBLE);

			}
			break;

		case R.id.riletive_earn7:
			Log.e("back_press", "Parent ID  >>  t_earn_screen 5 ");
			// earn7 is visible only on the earn5 variant of step 3; tapping it moves to step 4
			// with the screen5 image and every hotspot hidden, leaving only Back or the close bar.
			if (screen_count == 3) {

				Log.e("back_press", "Parent ID  >>  t_earn_screen 5 ");

				screen_count = 4;
				view_containner
						.setBackgroundResource(R.drawable.t_photo_andmenu_screen5);

				riletive_earn0.setVisibility(View.INVISIBLE);
				riletive_earn1.setVisibility(View.INVISIBLE);
				riletive_earn2.setVisibility(View.INVISIBLE);
				riletive_earn3.setVisibility(View.INVISIBLE);
				riletive_earn4.setVisibility(View.INVISIBLE);
				riletive_earn5.setVisibility(View.INVISIBLE);
				riletive_earn6.setVisibility(View.INVISIBLE);
				riletive_earn7.setVisibility(View.INVISIBLE);
				riletive_earn8.setVisibility(View.INVISIBLE);

			}
			break;

		case R.id.riletive_earn8:
			// earn8, visible only on the earn6 variant, leads to step 5 with the screen7 image and
			// every hotspot hidden.
			if (screen_count == 3) {

				Log.e("back_press", "Parent ID  >>  t_earn_screen 5 ");

				screen_count = 5;
				view_containner
						.setBackgroundResource(R.drawable.t_photo_andmenu_screen7);

				riletive_earn0.setVisibility(View.INVISIBLE);
				riletive_earn1.setVisibility(View.INVISIBLE);
				riletive_earn2.setVisibility(View.INVISIBLE);
				riletive_earn3.setVisibility(View.INVISIBLE);
				riletive_earn4.setVisibility(View.INVISIBLE);
				riletive_earn5.setVisibility(View.INVISIBLE);
				riletive_earn6.setVisibility(View.INVISIBLE);
				riletive_earn7.setVisibility(View.INVISIBLE);
				riletive_earn8.setVisibility(View.INVISIBLE);

			}
			break;

		default:
			break;
		}
	}

	/**
	 * Walks the tutorial back one step instead of leaving, and finishes only from step 0. Hotspot
	 * sizes set earlier stay on the views, so the branches mostly swap the background and
	 * visibility. Step 3 always returns to step 2 whichever variant was showing, while steps 4 and
	 * 5 return to the step-3 variant they came from.
	 */
	@Override
	public void onBackPressed() {

		if (screen_count == 0) {
			finish();

		} else if (screen_count == 1) {

			// Back to step 0; earn0 keeps the size and margin given in onCreate.
			screen_count = 0;
			view_containner
					.setBackgroundResource(R.drawable.t_photo_andmenu_screen0);

			riletive_earn0.setVisibility(View.VISIBLE);
			riletive_earn1.setVisibility(View.INVISIBLE);
			riletive_earn2.setVisibility(View.INVISIBLE);
			riletive_earn3.setVisibility(View.INVISIBLE);
			riletive_earn4.setVisibility(View.INVISIBLE);
			riletive_earn5.setVisibility(View.INVISIBLE);
			riletive_earn6.setVisibility(View.INVISIBLE);

		} else if (screen_count == 2) {

			screen_count = 1;
			view_containner
					.setBackgroundResource(R.drawable.t_photo_andmenu_screen1);

			riletive_earn0.setVisibility(View.INVISIBLE);
			riletive_earn1.setVisibility(View.VISIBLE);
			riletive_earn2.setVisibility(View.INVISIBLE);
			riletive_earn3.setVisibility(View.INVISIBLE);
			riletive_earn4.setVisibility(View.INVISIBLE);
			riletive_earn5.setVisibility(View.INVISIBLE);
			riletive_earn6.setVisibility(View.INVISIBLE);
			riletive_earn7.setVisibility(View.INVISIBLE);
			riletive_earn8.setVisibility(View.INVISIBLE);

		} else if (screen_count == 3) {

			screen_count = 2;
			view_containner
					.setBackgroundResource(R.drawable.t_photo_andmenu_screen2);

			riletive_earn0.setVisibility(View.INVISIBLE);
			riletive_earn1.setVisibility(View.INVISIBLE);
			riletive_earn2.setVisibility(View.INVISIBLE);
			riletive_earn3.setVisibility(View.VISIBLE);
			riletive_earn4.setVisibility(View.INVISIBLE);
			riletive_earn5.setVisibility(View.INVISIBLE);
			riletive_earn6.setVisibility(View.INVISIBLE);
			riletive_earn7.setVisibility(View.INVISIBLE);
			riletive_earn8.setVisibility(View.INVISIBLE);

		} else if (screen_count == 4) {

			// Step 4 was reached through earn7, so this rebuilds the earn5 variant of step 3: the
			// screen4 image with earn7 visible.
			screen_count = 3;
			view_containner
					.setBackgroundResource(R.drawable.t_photo_andmenu_screen4);

			riletive_earn0.setVisibility(View.INVISIBLE);
			riletive_earn1.setVisibility(View.INVISIBLE);
			riletive_earn2.setVisibility(View.INVISIBLE);
			riletive_earn3.setVisibility(View.INVISIBLE);
			riletive_earn4.setVisibility(View.VISIBLE);
			riletive_earn5.setVisibility(View.VISIBLE);
			riletive_earn6.setVisibility(View.VISIBLE);
			riletive_earn7.setVisibility(View.VISIBLE);
			riletive_earn8.setVisibility(View.INVISIBLE);

			RelativeLayout.LayoutParams closeBarParams = (RelativeLayout.LayoutParams) closeBar
					.getLayoutParams();
			// The close button's top margin is the one the earn5 case gives.
			closeBarParams.setMargins(0, device_height / 20, 0, 0);
			closeBarParams.height = device_height / 18;
			closeBarParams.width = devicewidth / 2;
			closeBar.setLayoutParams(closeBarParams);

		} else if (screen_count == 5) {

			// Step 5 was reached through earn8, so this rebuilds the earn6 variant of step 3 with
			// the screen6 image and earn8 visible.
			screen_count = 3;
			view_containner
					.setBackgroundResource(R.drawable.t_photo_andmenu_screen6);

			riletive_earn0.setVisibility(View.INVISIBLE);
			riletive_earn1.setVisibility(View.INVISIBLE);
			riletive_earn2.setVisibility(View.INVISIBLE);
			riletive_earn3.setVisibility(View.INVISIBLE);
			riletive_earn4.setVisibility(View.VISIBLE);
			riletive_earn5.setVisibility(View.VISIBLE);
			riletive_earn6.setVisibility(View.VISIBLE);
			riletive_earn7.setVisibility(View.INVISIBLE);
			riletive_earn8.setVisibility(View.VISIBLE);

		} else if (screen_count == 6) {

			screen_count = 5;
			view_containner
					.setBackgroundResource(R.drawable.t_redeem_screen5);

			riletive_earn0.setVisibility(View.INVISIBLE);
			riletive_earn1.setVisibility(View.INVISIBLE);
			riletive_earn2.setVisibility(View.INVISIBLE);
			riletive_earn3.setVisibility(View.INVISIBLE);
			riletive_earn4.setVisibility(View.INVISIBLE);
			riletive_earn5.setVisibility(View.VISIBLE);
			riletive_earn6.setVisibility(View.INVISIBLE);
			riletive_earn7.setVisibility(View.INVISIBLE);
			riletive_earn9.setVisibility(View.INVISIBLE);

		} else if (screen_count == 7) {

			screen_count = 6;
			view_containner
					.setBackgroundResource(R.drawable.t_redeem_screen6);

			riletive_earn0.setVisibility(View.INVISIBLE);
			riletive_earn1.setVisibility(View.INVISIBLE);
			riletive_earn2.setVisibility(View.INVISIBLE);
			riletive_earn3.setVisibility(View.INVISIBLE);
			riletive_earn4.setVisibility(View.INVISIBLE);
			riletive_earn5.setVisibility(View.INVISIBLE);
			riletive_earn6.setVisibility(View.VISIBLE);
			riletive_earn7.setVisibility(View.INVISIBLE);
			riletive_earn8.setVisibility(View.INVISIBLE);
			riletive_earn9.setVisibility(View.INVISIBLE);

		}

	}
}
