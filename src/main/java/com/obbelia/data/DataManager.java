/*
 * Holds process-wide state behind a lazily created singleton: the locations parsed from the
 * backend list, a stack of menu screens, one cached instance of each hub fragment, and the main
 * activity's context. setLocations replaces the list under the object's lock, and getIDs and
 * getLocation read under the same lock, so a reader never sees a half-built list. The menu stack
 * and the fragment getters are not synchronized. Each fragment is created on first request and
 * reused after that.
 */
package com.obbelia.data;

import android.content.Context;

import com.obbelia.general.Constants;
import com.obbelia.ui.BusinessCategoriesFragment;
import com.obbelia.ui.NearByMapFragment;
import com.obbelia.ui.RedeemFragment;
import com.obbelia.ui.SearchEventFragment;
import com.obbelia.ui.SettingsFragment;
import com.obbelia.ui.StatisticsSummaryFragment;
import com.obbelia.ui.ViewEarningFragment;
import com.obbelia.ui.ViewRedemptionHistoryFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

/**
 * The app's shared state: the backend's locations, the menu stack, the hub's screens (one of
 * each) and the main activity's context.
 */
public class DataManager {

	/**
	 * Created on the first getInstance call. That method is synchronized, so two threads cannot
	 * each build an instance.
	 */
	private static DataManager instance;

	/**
	 * Set by MainActivity in onCreate. It holds the activity itself, not the application context.
	 */
	private Context mMainActivityContext;
	private boolean mUnregistering = false;
	private boolean mAnalyticsState = true;
	/**
	 * Keeps the backend's order of ids, which the HashMap below does not.
	 */
	private final ArrayList<Integer> mIDs = new ArrayList<Integer>();
	private final HashMap<Integer, STAKLocation> mLocations = new HashMap<Integer, STAKLocation>();
	/**
	 * The top of the stack is the screen now shown; an empty stack means the start view.
	 */
	private final Stack<Constants.MenuID> mMenuStack = new Stack<Constants.MenuID>();

	private ViewEarningFragment mViewEarningFragment;
	private ViewRedemptionHistoryFragment mViewRedemptionHistoryFragment;
	private StatisticsSummaryFragment mStatisticsSummaryFragment;
	private SettingsFragment mSettingsFragment;
	private BusinessCategoriesFragment mBusinessCategoriesFragment;
	private SearchEventFragment mSearchEventFragment;
	private RedeemFragment mRedeemFragment;
	private NearByMapFragment mNearByMapFragment;

	public static synchronized DataManager getInstance() {
		if (instance == null) {
			instance = new DataManager();
		}
		return instance;
	}

	public void setUnregistering(boolean unregistering) {
		mUnregistering = unregistering;
	}

	public Context getMainActivityContext() {
		return mMainActivityContext;
	}

	public void setMainActivityContext(Context context) {
		mMainActivityContext = context;
	}

	public boolean getAnalyticsState() {
		return mAnalyticsState;
	}

	/**
	 * Replaces the locations with the backend's list; each is kept under its LocId.
	 */
	public synchronized void setLocations(JSONArray locations) throws JSONException {
		// Both collections are cleared first. A list with a duplicate LocId keeps one map entry,
		// the later one, but lists the id twice in mIDs. A JSONException midway leaves only the
		// entries parsed so far.
		mIDs.clear();
		mLocations.clear();
		for (int i = 0; i < locations.length(); i++) {
			JSONObject o = locations.getJSONObject(i);
			// getString accepts a LocId sent as either a string or a number. A non-numeric value
			// throws NumberFormatException, which is not a JSONException.
			Integer id = Integer.valueOf(o.getString("LocId"));
			STAKLocation loc = new STAKLocation(id);
			for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
				String key = keys.next();
				// Every field is copied as a string, LocId included, so readers fetch values by
				// key.
				loc.put(key, o.getString(key));
			}
			mIDs.add(id);
			mLocations.put(id, loc);
		}
	}

	public synchronized ArrayList<Integer> getIDs() {
		// Returns a copy, so callers can iterate over it while setLocations replaces the list.
		return new ArrayList<Integer>(mIDs);
	}

	public synchronized STAKLocation getLocation(Integer id) {
		STAKLocation loc = mLocations.get(id);
		// An unknown id yields a new, empty location rather than null, and that location is not
		// stored.
		return loc != null ? loc : new STAKLocation(id);
	}

	public void pushToMenuStack(Constants.MenuID id) {
		mMenuStack.push(id);
	}

	/**
	 * Drops the current screen and returns the one below it, or null when none is left.
	 */
	public Constants.MenuID popMenuStack() {
		// Popping an empty stack does nothing, so repeated calls simply return null. For example,
		// with the stack [REDEEM, SETTINGSFragment] this pops SETTINGSFragment and returns REDEEM.
		if (!mMenuStack.isEmpty()) {
			mMenuStack.pop();
		}
		return mMenuStack.isEmpty() ? null : mMenuStack.peek();
	}

	public ViewEarningFragment getViewEarningFragment() {
		// The same fragment object is returned on every later call, so its arguments and state
		// carry over between visits; the other getters below follow the same pattern.
		if (mViewEarningFragment == null) {
			mViewEarningFragment = new ViewEarningFragment();
		}
		return mViewEarningFragment;
	}

	public ViewRedemptionHistoryFragment getViewRedemptionHistoryFragment() {
		if (mViewRedemptionHistoryFragment == null) {
			mViewRedemptionHistoryFragment = new ViewRedemptionHistoryFragment();
		}
		return mViewRedemptionHistoryFragment;
	}

	public StatisticsSummaryFragment getStatisticsSummaryFragment() {
		if (mStatisticsSummaryFragment == null) {
			mStatisticsSummaryFragment = new StatisticsSummaryFragment();
		}
		return mStatisticsSummaryFragment;
	}

	public SettingsFragment getSettingsFragment() {
		if (mSettingsFragment == null) {
			mSettingsFragment = new SettingsFragment();
		}
		return mSettingsFragment;
	}

	public BusinessCategoriesFragment getmBusinessCategoriesFragment() {
		if (mBusinessCategoriesFragment == null) {
			mBusinessCategoriesFragment = new BusinessCategoriesFragment();
		}
		return mBusinessCategoriesFragment;
	}

	public SearchEventFragment getSearchEventFragment() {
		if (mSearchEventFragment == null) {
			mSearchEventFragment = new SearchEventFragment();
		}
		return mSearchEventFragment;
	}

	public RedeemFragment getRedeemFragment() {
		if (mRedeemFragment == null) {
			mRedeemFragment = new RedeemFragment();
		}
		return mRedeemFragment;
	}

	public NearByMapFragment getNearByMapFragment() {
		if (mNearByMapFragment == null) {
			mNearByMapFragment = new NearByMapFragment();
		}
		return mNearByMapFragment;
	}
}
