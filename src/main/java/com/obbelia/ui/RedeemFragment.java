/*
 * Builds its whole form in code: a title, an amount field, a PIN field, and Redeem and Back
 * buttons. The location comes from DataManager using the "LocId" argument. A Redeem click first
 * checks that the amount is not empty, then builds the sharing dialog. Only when that dialog's
 * shared() returns true does it call redeem. redeem sends the amount on a background thread and
 * posts a toast back to the UI thread if the fragment is still attached. fragmentActive only
 * records and logs the active flag.
 */
package com.obbelia.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbelia.data.DataManager;
import com.obbelia.data.LoginManager;
import com.obbelia.data.RedeemAmountParser;
import com.obbelia.data.STAKLocation;
import com.obbelia.general.Constants;
import com.obbelia.general.Logger;

/**
 * Redeems an amount at the location tapped on the map. Until a share has been made, the social
 * sharing dialog comes first.
 */
public class RedeemFragment extends Fragment {

	private String mName = "RedeemFragment";
	private boolean mFragmentActive = false;
	private Constants.MenuID mParentID;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no arguments an empty Bundle stands in, so each getString below returns its default
		// (null, or "0" for LocId) instead of throwing on a null Bundle.
		final Bundle args = getArguments() == null ? new Bundle() : getArguments();
		// The id is stored as text, so a missing "LocId" becomes "0" before Integer.valueOf parses
		// it; non-numeric text would throw NumberFormatException here.
		final STAKLocation loc = DataManager.getInstance().getLocation(Integer.valueOf(args.getString("LocId", "0")));
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFFFFFFFF);
		TextView title = new TextView(getActivity());
		// A missing Name or Distance is concatenated as "null"; for example Name "Cafe" and
		// Distance "1.2" give "Cafe  1.2 mi".
		title.setText(args.getString("Name") + "  " + args.getString("Distance") + " mi");
		root.addView(title);
		final EditText amount = new EditText(getActivity());
		amount.setHint("Amount");
		// The number class with the decimal flag allows digits and one decimal point but no sign.
		amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		root.addView(amount);
		final EditText pin = new EditText(getActivity());
		pin.setHint("PIN");
		root.addView(pin);
		Button redeem = new Button(getActivity());
		redeem.setText("Redeem");
		redeem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String value = amount.getText().toString().trim();
				// Only an empty entry is rejected; the amount is passed on as text and never
				// parsed in this class.
				if (value.length() == 0) {
					Toast.makeText(getActivity(), "Please enter an amount.", Toast.LENGTH_SHORT).show();
					return;
				}
				// The image path is LOCATION_INFO_IMAGE, a slash, the BusGuid argument and
				// "@2x.png"; the amount text goes along as the last argument.
				LoyaltyDialogSocialSharing share = LoyaltyDialogSocialSharing.newInstance(getActivity(), args.getString("Name"),
						Constants.LOCATION_INFO_IMAGE + "/" + args.getString("BusGuid") + "@2x.png", args.getString("LocId"),
						loc.get("BusId"), null, 1, value);
				// On a click where shared() is false, the dialog is shown and the click ends
				// there, so redeem runs only on a later click once shared() returns true.
				if (!share.shared()) {
					share.show(getFragmentManager());
					return;
				}
				// The PIN is read and trimmed at click time and may be empty; nothing here checks
				// it.
				redeem(loc, args.getString("LocId"), value, pin.getText().toString().trim());
			}
		});
		root.addView(redeem);
		Button back = new Button(getActivity());
		back.setText("Back");
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity) getActivity()).back_btn_click();
			}
		});
		root.addView(back);
		return root;
	}

	private void redeem(final STAKLocation loc, final String locId, final String amount, final String pin) {
		// The account context is captured on the UI thread before the worker starts, so the
		// request uses the token and id current at the moment of the click.
		final LoginManager.AccountContext account = LoginManager.getInstance().getAccountContext();
		new Thread(new Runnable() {
			public void run() {
				RedeemAmountParser.RedeemAmountParser(account.getToken(), String.valueOf(account.getAccountID()), "", locId,
						"", loc.get("BusId"), "", "", pin, loc.get("Latitude"), loc.get("Longitude"), amount);
				// The fragment can be detached while the request runs; getActivity() is then null
				// and no toast is posted.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							// The toast is shown whenever the parser call returns without
							// throwing; for example amount "5.50" at "Cafe" gives "Redeemed $5.50
							// at Cafe".
							Toast.makeText(getActivity(), "Redeemed $" + amount + " at " + loc.get("Name"), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();
	}

	public void setParent(Constants.MenuID parentID) {
		mParentID = parentID;
	}

	/**
	 * Logs the old state on every call, but assigns and logs the new state only when it differs,
	 * so repeating the same value changes nothing.
	 */
	public void fragmentActive(boolean activeState) {
		Logger.verbose(mName, "fragmentActive before - " + mFragmentActive);
		if (activeState != mFragmentActive) {
			mFragmentActive = activeState;
			Logger.verbose(mName, "fragmentActive after - " + mFragmentActive);
		}
	}
}
