/*
 * Shows one embedded YouTube player by loading the embed page for the stored id into a web view,
 * 400 pixels high. The OK and Close buttons below it are built by ImageCarouselDialog.addButtons.
 * The video id and button fields travel in the fragment arguments, and dismissing clears
 * MainActivity's popup flag.
 */
package com.obbelia.beacon;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.obbelia.ui.MainActivity;

/**
 * Plays a beacon card's YouTube video in a web view, with an optional OK button and Close.
 */
public class YoutubePlayerDialog extends DialogFragment {

	public static YoutubePlayerDialog newInstance(String youTubeId, String okLabel, String okAction) {
		Bundle args = new Bundle();
		args.putString("youTubeId", youTubeId);
		args.putString("okLabel", okLabel);
		args.putString("okAction", okAction);
		YoutubePlayerDialog dialog = new YoutubePlayerDialog();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		LinearLayout body = new LinearLayout(getActivity());
		body.setOrientation(LinearLayout.VERTICAL);
		WebView player = new WebView(getActivity());
		// The embed page needs JavaScript to play.
		player.getSettings().setJavaScriptEnabled(true);
		player.loadUrl("https://www.youtube.com/embed/" + args.getString("youTubeId"));
		body.addView(player, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
		ImageCarouselDialog.addButtons(this, body, args.getString("okLabel"), args.getString("okAction"));
		return body;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		MainActivity.isPopupVisible = false;
	}
}
