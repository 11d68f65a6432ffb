/*
 * Shows one padded text view that names the business by the int "BusId" argument. fragmentActive
 * only records and logs the active flag when it changes.
 */
package com.obbelia.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbelia.general.Logger;

/**
 * The business's settings screen; it has nothing to set yet and names the business.
 */
public class SettingsFragment extends Fragment {

	private String mName = "SettingsFragment";
	private boolean mFragmentActive = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setPadding(16, 16, 16, 16);
		// getInt returns 0 when the Bundle lacks "BusId", so the text reads "business 0". With no
		// Bundle at all the text ends in "business ". setPadding takes pixels.
		text.setText("Settings - business " + (getArguments() == null ? "" : getArguments().getInt("BusId")));
		return text;
	}

	public void fragmentActive(boolean activeState) {
		Logger.verbose(mName, "fragmentActive before - " + mFragmentActive);
		if (activeState != mFragmentActive) {
			mFragmentActive = activeState;
			Logger.verbose(mName, "fragmentActive after - " + mFragmentActive);
		}
	}
}
