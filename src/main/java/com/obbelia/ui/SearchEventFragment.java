/*
 * A support-library fragment that only keeps the event type passed to its setter.
 */
package com.obbelia.ui;

import android.support.v4.app.Fragment;

public class SearchEventFragment extends Fragment {

	private String mEventType;

	public void setEventType(String eventType) {
		mEventType = eventType;
	}
}
