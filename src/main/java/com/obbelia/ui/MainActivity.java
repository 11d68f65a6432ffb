/*
 * Runs the app's main screen. onCreate wires the list, map and help buttons, starts beacon
 * ranging, and opens any screen requested by the destFromNotify extra. It also starts a background
 * load of locations that refills the start list on the UI thread. Navigation goes through flipit,
 * which shows a screen and pushes it on DataManager's menu stack, and back_btn_click, which pops
 * it; both rely on show to swap the single fragment in frameLayoutMiddle and toggle it against the
 * start list. The sharing methods set the loyalty dialog's shared flags, and Facebook results
 * return through callbackManager in onActivityResult.
 */
package com.obbelia.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbelia.R;
import com.obbelia.data.AnalyticsApplication;
import com.obbelia.data.DataManager;
import com.obbelia.data.LoginManager;
import com.obbelia.data.STAKLocation;
import com.obbelia.data.STAKWebAPI;
import com.obbelia.general.Constants;
import com.obbelia.general.Logger;
import com.zensadex.beaconstac.core.Beaconstac;
import com.zensadex.beaconstac.utils.MSException;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The hub: the backend's locations on the start view, the screens shown in frameLayoutMiddle,
 * the sharing calls of the loyalty dialog, and the beacon SDK.
 */
public class MainActivity extends FragmentActivity {

	private static final String mName = "MainActivity";

	/**
	 * Set in onPause and cleared in onResume, so it is always the opposite of appInForeground.
	 */
	public static boolean foregroudapp = false;
	public static boolean appInForeground = false;
	/**
	 * Cleared by the beacon dialogs when they are dismissed.
	 */
	public static boolean isPopupVisible = false;
	public static Beaconstac bstacobject;
	/**
	 * A static copy of this activity's support fragment manager, refreshed on each onCreate.
	 */
	public static FragmentManager fragmentManager;
	public static int business_fragment_count = 0;
	public static int reedem_fragment_count_from_map = 0;

	/**
	 * Indexed in step with TUTORIAL_NAMES: the position chosen in the help list picks the
	 * activity, so both arrays must keep the same length and order.
	 */
	private static final Class<?>[] TUTORIALS = {TutorialWhat_is_StakActivity.class, TutorialEarnCashActivity.class,
			TutorialRedeemCashActivity.class, TutorialSearchBusinessActivity.class, TutorialWalletActivity.class,
			TutorialGpsPhoneActivity.class, TutorialPhoneAndMenuUseActivity.class};
	private static final String[] TUTORIAL_NAMES = {"What is Stak", "Earn cash", "Redeem cash", "Search a business",
			"Wallet", "GPS and phone", "Phone and menu"};

	private CallbackManager callbackManager;
	/**
	 * The screen now shown in frameLayoutMiddle; UTC means the start list.
	 */
	private Constants.MenuID mFragmentID = Constants.MenuID.UTC;
	private ListView mHomeList;
	/**
	 * A row-for-row copy of the list's data, so a clicked position maps back to its location.
	 */
	private final ArrayList<STAKLocation> mHomeLocations = new ArrayList<STAKLocation>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Saved first, because show and flipit use this static manager.
		fragmentManager = getSupportFragmentManager();
		DataManager.getInstance().setMainActivityContext(this);
		// Must exist before any share dialog registers with it; onActivityResult passes results on
		// to it.
		callbackManager = CallbackManager.Factory.create();

		mHomeList = (ListView) findViewById(R.id.homeList);
		mHomeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openBusiness(mHomeLocations.get(position));
			}
		});
		findViewById(R.id.mapButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flipit(Constants.MenuID.NearByMapFragment, "clock");
			}
		});
		findViewById(R.id.helpButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(MainActivity.this).setTitle("Help")
						.setItems(TUTORIAL_NAMES, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(MainActivity.this, TUTORIALS[which]));
							}
						}).show();
			}
		});

		bstacobject = Beaconstac.getInstance(this);
		// The region parameters are set before the rules are synced and ranging starts.
		bstacobject.setRegionParams("F94DBB23-2266-7822-3782-57BEAC0952AC", "com.zensadex.beaconstacexample");
		bstacobject.syncRules();
		try {
			// If ranging cannot start, the error is logged and the activity carries on without
			// beacons.
			bstacobject.startRangingBeacons();
		} catch (MSException e) {
			Logger.error(mName, "beacon ranging not started: " + e.getMessage());
		}

		int dest = getIntent().getIntExtra("destFromNotify", -1);
		// Only values 0 to 8 are accepted, and they map by declaration order; for example, 3 opens
		// REDEEM. The missing-extra default of -1 is skipped. Values 0 and 1 have no fragment, so
		// they leave the start view and empty the stack.
		if (dest >= 0 && dest < Constants.MenuID.values().length) {
			flipit(Constants.MenuID.values()[dest], "clock");
		}
		loadLocations();
	}

	@Override
	protected void onResume() {
		super.onResume();
		foregroudapp = false;
		appInForeground = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		foregroudapp = true;
		appInForeground = false;
	}

	@Override
	public void onBackPressed() {
		back_btn_click();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Location results go to the cached map fragment. Request code 12 goes to the loyalty
		// dialog's storage success handler, but only when the first permission was granted and a
		// dialog instance exists.
		if (requestCode == NearByMapFragment.MY_PERMISSIONS_REQUEST_LOCATION) {
			DataManager.getInstance().getNearByMapFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
		} else if (requestCode == 12 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
				&& LoyaltyDialogSocialSharing.loyaltyDialogSocialSharing != null) {
			LoyaltyDialogSocialSharing.loyaltyDialogSocialSharing.successPermissionWriteExternalStorage();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Required for the Facebook share dialog to receive its result.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Loads the backend's locations off the UI thread and lists them on the start view.
	 */
	private void loadLocations() {
		// The token is read on the UI thread before the worker thread starts.
		final String token = LoginManager.getInstance().getAccountContext().getToken();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final JSONArray locations = STAKWebAPI.getLocations(token);
					// The list is stored in DataManager first, so showLocations, run afterwards on
					// the UI thread, reads the new list from there.
					DataManager.getInstance().setLocations(locations);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLocations();
						}
					});
				} catch (Exception e) {
					// On failure, the start list keeps whatever it showed before.
					Logger.error(mName, "locations not loaded: " + e);
				}
			}
		}).start();
	}

	private void showLocations() {
		DataManager dm = DataManager.getInstance();
		ArrayList<String> names = new ArrayList<String>();
		mHomeLocations.clear();
		for (Integer id : dm.getIDs()) {
			STAKLocation loc = dm.getLocation(id);
			mHomeLocations.add(loc);
			// For example, Name Cafe, CatName Food and Distance 1.2 give the row "Cafe - Food, 1.2
			// mi".
			names.add(loc.get("Name") + " - " + loc.get("CatName") + ", " + loc.get("Distance") + " mi");
		}
		mHomeList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	/**
	 * Opens a business's hub with its BusId, Name and LocId.
	 */
	private void openBusiness(STAKLocation loc) {
		Bundle args = new Bundle();
		args.putString("BusId", loc.get("BusId"));
		args.putString("Name", loc.get("Name"));
		args.putString("LocId", loc.get("LocId"));
		// Clears frameLayoutMiddle first, so the reused business fragment is removed before its
		// arguments are replaced.
		show(null);
		DataManager.getInstance().getmBusinessCategoriesFragment().setArguments(args);
		flipit(Constants.MenuID.BUSINESS_CATEGORIES_SUMMARY, "clock");
	}

	private Fragment fragmentFor(Constants.MenuID id) {
		DataManager dm = DataManager.getInstance();
		// UTC and HELPFRAGMENT have no screen here and map to null.
		switch (id) {
			case NearByMapFragment: return dm.getNearByMapFragment();
			case REDEEM: return dm.getRedeemFragment();
			case BUSINESS_CATEGORIES_SUMMARY: return dm.getmBusinessCategoriesFragment();
			case VIEW_EARNING_FRAGMENT: return dm.getViewEarningFragment();
			case VIEWR_REDEMPTION_HISTORY: return dm.getViewRedemptionHistoryFragment();
			case STATISTICS_SUMMARY: return dm.getStatisticsSummaryFragment();
			case SETTINGSFragment: return dm.getSettingsFragment();
			default: return null;
		}
	}

	/**
	 * Empties frameLayoutMiddle and puts the screen for id in it; an id without a screen (UTC)
	 * leaves the start view.
	 */
	private void show(Constants.MenuID id) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Every fragment in the middle frame is removed, so only the new one shows. The null check
		// skips empty slots in the list getFragments returns.
		for (Fragment f : fragmentManager.getFragments()) {
			if (f != null && f.getId() == R.id.frameLayoutMiddle) {
				ft.remove(f);
			}
		}
		// commitNow finishes the removal before the add below, so the same cached fragment can be
		// added again.
		ft.commitNow();
		Fragment f = id == null ? null : fragmentFor(id);
		mHomeList.setVisibility(f == null ? View.VISIBLE : View.GONE);
		findViewById(R.id.frameLayoutMiddle).setVisibility(f == null ? View.GONE : View.VISIBLE);
		if (f != null) {
			fragmentManager.beginTransaction().add(R.id.frameLayoutMiddle, f, id.toString()).commitNow();
		}
		// A null id is recorded as UTC.
		mFragmentID = id == null ? Constants.MenuID.UTC : id;
	}

	//  ********************************************* PUBLIC ***************************************

	/**
	 * Shows the screen for id and pushes it on the menu stack; the start view empties the stack.
	 */
	public void flipit(Constants.MenuID id, String direction) {
		show(id);
		// For an id without a screen, the start view shows and the whole stack is emptied.
		if (fragmentFor(id) == null) {
			// The loop body is empty because popMenuStack does the work; it returns null once the
			// stack is empty.
			while (DataManager.getInstance().popMenuStack() != null) {
			}
		} else {
			DataManager.getInstance().pushToMenuStack(id);
		}
	}

	/**
	 * Goes back to the previous screen of the menu stack; from the start view it closes the app.
	 */
	public void back_btn_click() {
		// The app closes only when the start list is showing and the frame holds no fragment.
		if (mFragmentID == Constants.MenuID.UTC && fragmentManager.findFragmentById(R.id.frameLayoutMiddle) == null) {
			finish();
			return;
		}
		// For example, the stack [NearByMapFragment, REDEEM] pops REDEEM and shows the map. The
		// stack [REDEEM] pops to empty, returns null, and shows the start view.
		Constants.MenuID previous = DataManager.getInstance().popMenuStack();
		show(previous);
	}

	public void setFragmentID(Constants.MenuID id) {
		mFragmentID = id;
	}

	public void sendView(String screenName) {
		Tracker tracker = ((AnalyticsApplication) getApplication()).getDefaultTracker(this);
		tracker.setScreenName(screenName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * The Facebook share went through: remember it and tell the backend.
	 */
	public void submitFacebookPost(final Integer busID) {
		// The flag is set before the backend call and stays set even if that call fails.
		LoyaltyDialogSocialSharing.FacebookShared = true;
		final String token = LoginManager.getInstance().getAccountContext().getToken();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					STAKWebAPI.submitFacebookPost(token, busID);
				} catch (Exception e) {
					Logger.error(mName, "submitFacebookPost: " + e);
				}
			}
		}).start();
	}

	public void publishTweet(Context context, String text, Integer busID) {
		// This only opens the tweet page with the text URL-encoded. TwitterShared is set once the
		// intent starts, not when a tweet is actually posted.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text))));
		LoyaltyDialogSocialSharing.TwitterShared = true;
	}

	public void publishFeedDialog(String caption, String title, String description, String link, String image,
			String message, Integer busID, FacebookCallback<Sharer.Result> callback) {
		// The outcome reaches the callback registered below once onActivityResult passes it to
		// callbackManager.
		ShareLinkContent content = new ShareLinkContent.Builder().setContentTitle(title).setContentDescription(message)
				.setContentUrl(Uri.parse(link)).setImageUrl(Uri.parse(image)).build();
		ShareDialog dialog = new ShareDialog(this);
		dialog.registerCallback(callbackManager, callback);
		dialog.show(content);
	}

	public void publishInstagram(String caption, String path) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		share.putExtra(Intent.EXTRA_TEXT, caption);
		// The intent is limited to the Instagram package, so starting it needs that app installed.
		share.setPackage("com.instagram.android");
		startActivity(share);
		LoyaltyDialogSocialSharing.InstagramShared = true;
	}

	/**
	 * The video id of a YouTube watch, short or embed URL; null for any other URL.
	 */
	public static String extractYTId(String url) {
		if (url == null) {
			return null;
		}
		Matcher m = Pattern.compile("(?:youtube\\.com/watch\\?(?:.*&)?v=|youtu\\.be/|youtube\\.com/embed/)([A-Za-z0-9_-]+)").matcher(url);
		return m.find() ? m.group(1) : null;
	}
}
