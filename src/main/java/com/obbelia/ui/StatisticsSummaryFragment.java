/*
 * Shows the business name at once, then fetches statistics on a background thread. The request
 * carries the account id and the "BusId" argument. Each key in FIELDS becomes a "key: value" line
 * under the name. If the fetch fails, the error is logged and a notice line is added instead. The
 * finished text is posted to mText on the UI thread only while the fragment is attached.
 */
package com.obbelia.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelia.data.LoginManager;
import com.obbelia.data.STAKWebAPI;
import com.obbelia.data.StatredemptionParser;
import com.obbelia.general.Logger;

import org.json.JSONObject;

/**
 * The business's statistics for this period, as the backend counts them.
 */
public class StatisticsSummaryFragment extends Fragment {

	/**
	 * Order here is display order, and each key serves both as the JSON key read and as the label
	 * printed.
	 */
	private static final String[] FIELDS = {StatredemptionParser.JSON_TAG_PER_NAME, StatredemptionParser.JSON_TAG_POINTS,
			StatredemptionParser.JSON_TAG_CASH_REDEEMED, StatredemptionParser.JSON_TAG_CASH_AVAILABLE,
			StatredemptionParser.JSON_TAG_NUM_CHECKINS, StatredemptionParser.JSON_TAG_POINTS_ALL_TIME,
			StatredemptionParser.JSON_TAG_CASH_REDEEMED_ALL_TIME, StatredemptionParser.JSON_TAG_NUM_CHECKINS_ALL_TIME};

	private String mName = "StatisticsSummaryFragment";
	private boolean mFragmentActive = false;
	private TextView mText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mText = new TextView(getActivity());
		mText.setPadding(16, 16, 16, 16);
		final String name = getArguments() == null ? "" : getArguments().getString("Name");
		final String busId = getArguments() == null ? "" : getArguments().getString("BusId");
		mText.setText(name);
		// The token is read on the UI thread before the worker starts, while the account id is
		// read later inside the worker.
		final String token = LoginManager.getInstance().getAccountContext().getToken();
		new Thread(new Runnable() {
			public void run() {
				final StringBuilder text = new StringBuilder(name);
				try {
					// The JSONObject put calls can throw JSONException, which the catch below also
					// handles.
					JSONObject stats = STAKWebAPI.statredemptionParser(token, new JSONObject()
							.put("AccId", LoginManager.getInstance().getAccountContext().getAccountID()).put("BusId", busId));
					for (String field : FIELDS) {
						// optString gives "" for an absent key, so a missing statistic still
						// prints its label; a key holding 12 adds the line "key: 12".
						text.append('\n').append(field).append(": ").append(stats.optString(field));
					}
				} catch (Exception e) {
					Logger.error(mName, "statistics: " + e);
					// Failure can only come before the loop, so the text holds just the name and
					// this notice.
					text.append("\nStatistics are not available.");
				}
				// A fragment detached during the request has no activity, and the finished text is
				// then dropped.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							mText.setText(text);
						}
					});
				}
			}
		}).start();
		return mText;
	}

	public void fragmentActive(boolean activeState) {
		Logger.verbose(mName, "fragmentActive before - " + mFragmentActive);
		if (activeState != mFragmentActive) {
			mFragmentActive = activeState;
			Logger.verbose(mName, "fragmentActive after - " + mFragmentActive);
		}
	}
}
