/*
 * Inflates fragment_history_list, wires the back button, and lists earnings from the static
 * name_list, which this class only reads. load and update call the history parser on a background
 * thread, then showList rebuilds the rows from name_list on the UI thread. Tapping an editable row
 * offers Approve or Reject. update sends that status for the row's EcshId, then reloads the
 * history with the same request load uses, so the list reflects the change.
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
import com.obbelia.data.ViewEarningHistoryParser;
import com.obbelia.data.ViewEarningHistoryUpdateParser;
import com.obbelia.general.Logger;
import com.obbelia.model_classes_p.Earning_fragment_been;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The earning history of the business shown in the hub; an earning still open for approval is
 * approved or rejected by a tap.
 */
public class ViewEarningFragment extends Fragment {

	/**
	 * Static, so it is shared by every instance and outlives the fragment; showList builds one row
	 * per entry in this order.
	 */
	public static ArrayList<Earning_fragment_been> name_list = new ArrayList<Earning_fragment_been>();

	private String mName = "ViewEarningFragment";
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
				// The tapped position indexes name_list directly, which holds only while the
				// adapter rows were built from this list in the same order.
				final Earning_fragment_been item = name_list.get(position);
				// Rows that are not editable ignore taps, matching the rows that lack the tap
				// hint.
				if (!item.getItem_editable()) {
					return;
				}
				// The title joins business name and amount with a space, e.g. "Cafe 10.00".
				new AlertDialog.Builder(getActivity()).setTitle(item.get_BusinessName() + " " + item.get_ear_amount())
						.setPositiveButton("Approve", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The status strings "APPROVED" and "REJECT" are sent exactly as
								// written.
								update(item, "APPROVED");
							}
						}).setNegativeButton("Reject", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								update(item, "REJECT");
							}
						}).show();
			}
		});
		load();
		return root;
	}

	/**
	 * The request is {"AccId": account id, "BusId": BusinessCategoriesFragment.busid_str}, so that
	 * static must be set before this screen loads; put can throw JSONException.
	 */
	private JSONObject request() throws Exception {
		return new JSONObject().put("AccId", LoginManager.getInstance().getAccountContext().getAccountID())
				.put("BusId", BusinessCategoriesFragment.busid_str);
	}

	private void load() {
		final String token = LoginManager.getInstance().getAccountContext().getToken();
		new Thread(new Runnable() {
			public void run() {
				try {
					// The return value is not used; the rows are read from name_list afterwards.
					ViewEarningHistoryParser.viewEarningHistoryParser(token, request());
				} catch (Exception e) {
					Logger.error(mName, "load: " + e);
				}
				// Runs after a failure too, so the screen then shows whatever name_list already
				// holds.
				showList();
			}
		}).start();
	}

	private void update(final Earning_fragment_been item, final String status) {
		final String token = LoginManager.getInstance().getAccountContext().getToken();
		new Thread(new Runnable() {
			public void run() {
				try {
					// The update takes an array; here it carries exactly one element for the
					// tapped item.
					JSONArray items = new JSONArray().put(new JSONObject().put("EcshId", item.get_EcshId())
							.put("ApprovalStatus", status));
					// The update comes before the reload so the refreshed list shows the new
					// status; if the update throws, the reload is skipped but showList still runs.
					ViewEarningHistoryUpdateParser.viewEarningHistoryUpdateParser(token, items);
					ViewEarningHistoryParser.viewEarningHistoryParser(token, request());
				} catch (Exception e) {
					Logger.error(mName, "update: " + e);
				}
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
				for (Earning_fragment_been e : name_list) {
					// A row reads like "Cafe  $10.00  <date>  PENDING  (tap to approve or
					// reject)", with the hint only on editable items.
					rows.add(e.get_BusinessName() + "  $" + e.get_ear_amount() + "  " + e.get_ear_date() + "  "
							+ e.get_ApprovalStatus() + (e.getItem_editable() ? "  (tap to approve or reject)" : ""));
				}
				// Checked again because the fragment may detach between posting this runnable and
				// running it.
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
