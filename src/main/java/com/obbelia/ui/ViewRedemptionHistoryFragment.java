/*
 * Inflates fragment_history_list and lists redemptions from the static name_list, which this class
 * only reads. load runs on a background thread: it optionally confirms one redemption, then
 * requests the history for the account and BusinessCategoriesFragment.busid_str. After that,
 * showList rebuilds the rows on the UI thread. A tap on an unverified row asks for confirmation
 * and calls load with that item; verified rows ignore taps.
 */
package com.obbelia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obbelia.R;
import com.obbelia.data.LoginManager;
import com.obbelia.data.RedeemHistoryConformUpdateParser;
import com.obbelia.data.RedeemHistoryParser;
import com.obbelia.general.Logger;
import com.obbelia.model_classes_p.Redemption_history_fragment_been;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The redemption history of the business shown in the hub; an unverified redemption is
 * confirmed by a tap.
 */
public class ViewRedemptionHistoryFragment extends Fragment {

	/**
	 * Static, so it is shared by every instance; showList builds one row per entry in this order,
	 * which is what lets a tapped position index it.
	 */
	public static ArrayList<Redemption_history_fragment_been> name_list = new ArrayList<Redemption_history_fragment_been>();

	private String mName = "ViewRedemptionHistoryFragment";
	private boolean mFragmentActive = false;
	private ListView mList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_history_list, container, false);
		root.findViewById(R.id.back_fragment_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity) getActivity()).back_btn_click();
			}
		});
		mList = (ListView) root.findViewById(R.id.historyList);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final Redemption_history_fragment_been item = name_list.get(position);
				// Boolean.parseBoolean is true only for "true" in any case, so null or any other
				// text counts as unverified and the row stays tappable.
				if (Boolean.parseBoolean(item.getJSON_TAG_ISVERIFIED())) {
					return;
				}
				// Cancel has a null listener, so it only dismisses the dialog.
				new AlertDialog.Builder(getActivity()).setTitle("Confirm redemption " + item.getJSON_TAG_CONFIRMATIONNUM() + "?")
						.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Confirms this item and then reloads the list, both on one worker
								// thread.
								load(item);
							}
						}).setNegativeButton("Cancel", null).show();
			}
		});
		// With null nothing is confirmed, so the first load only fetches the list.
		load(null);
		return root;
	}

	/**
	 * Confirms the item first when one is given, then reloads the list.
	 */
	private void load(final Redemption_history_fragment_been confirm) {
		final String token = LoginManager.getInstance().getAccountContext().getToken();
		new Thread(new Runnable() {
			public void run() {
				try {
					if (confirm != null) {
						// The confirm body is {"Id": item id}; if it throws, the history reload
						// below is skipped.
						RedeemHistoryConformUpdateParser.redeemHistoryconformupdateParser(token,
								new JSONObject().put("Id", confirm.getJSON_TAG_ID()));
					}
					RedeemHistoryParser.redeemHistoryParser(token, new JSONObject()
							.put("AccId", LoginManager.getInstance().getAccountContext().getAccountID())
							.put("BusId", BusinessCategoriesFragment.busid_str));
				} catch (Exception e) {
					Logger.error(mName, "load: " + e);
				}
				// Runs after a failure too, so the rows then reflect whatever name_list holds.
				showList();
			}
		}).start();
	}

	private void showList() {
		// When the fragment is detached there is no activity to post to, and the refresh is
		// skipped.
		if (getActivity() == null) {
			return;
		}
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				ArrayList<String> rows = new ArrayList<String>();
				for (Redemption_history_fragment_been r : name_list) {
					// A row reads like "<time>  $12.50  <confirmation number>  (tap to confirm)",
					// or ends in "  verified".
					rows.add(r.getJSON_TAG_TIMESTAMPASSTRING() + "  $" + r.getJSON_TAG_AMOUNTSPENT() + "  "
							+ r.getJSON_TAG_CONFIRMATIONNUM() + (Boolean.parseBoolean(r.getJSON_TAG_ISVERIFIED())
							? "  verified" : "  (tap to confirm)"));
				}
				// Checked again because the fragment may detach before this runnable runs.
				if (getActivity() != null) {
					mList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
				}
			}
		});
	}

	/**
	 * Logs the old state on every call, but assigns and logs the new state only when it differs.
	 */
	public void fragmentActive(boolean activeState) {
		Logger.verbose(mName, "fragmentActive before - " + mFragmentActive);
		if (activeState != mFragmentActive) {
			mFragmentActive = activeState;
			Logger.verbose(mName, "fragmentActive after - " + mFragmentActive);
		}
	}
}
