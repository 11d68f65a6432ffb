/*
 * Builds a scrollable dialog entirely in code. newInstance stores the title, text, image URLs and
 * button fields in the fragment arguments, and onCreateView reads them back to lay out a vertical
 * column. Each image gets a fixed-height view and is fetched on its own background thread, then
 * set on the UI thread through the view's post. addButtons is shared with the YouTube dialog so
 * both offer the same OK and Close pair. Dismissing the dialog in any way clears MainActivity's
 * popup flag.
 */
package com.obbelia.beacon;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obbelia.ui.MainActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * A beacon rule's popup or card: title, text, one image per URL, an optional OK button that
 * opens the OK action, and Close.
 */
public class ImageCarouselDialog extends DialogFragment {

	/**
	 * The fields go in the arguments Bundle rather than in instance fields, so the framework can
	 * rebuild the fragment with them after recreation.
	 */
	public static ImageCarouselDialog newInstance(String title, String text, ArrayList<String> imageUrls, String okLabel,
			String okAction) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("text", text);
		args.putStringArrayList("imageUrls", imageUrls);
		args.putString("okLabel", okLabel);
		args.putString("okAction", okAction);
		ImageCarouselDialog dialog = new ImageCarouselDialog();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		LinearLayout body = new LinearLayout(getActivity());
		body.setOrientation(LinearLayout.VERTICAL);
		body.setPadding(16, 16, 16, 16);
		TextView title = new TextView(getActivity());
		title.setText(args.getString("title"));
		title.setTextSize(20);
		body.addView(title);
		// Text is optional; a null leaves no empty text view in the column.
		if (args.getString("text") != null) {
			TextView text = new TextView(getActivity());
			text.setText(args.getString("text"));
			body.addView(text);
		}
		ArrayList<String> urls = args.getStringArrayList("imageUrls");
		if (urls != null) {
			for (String url : urls) {
				ImageView image = new ImageView(getActivity());
				// The height is fixed at 300 pixels, so the slot keeps its size before the bitmap
				// arrives.
				body.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
				load(image, url);
			}
		}
		addButtons(this, body, args.getString("okLabel"), args.getString("okAction"));
		ScrollView scroll = new ScrollView(getActivity());
		scroll.addView(body);
		return scroll;
	}

	/**
	 * Adds an OK button that opens okAction when okLabel is not blank, and Close; both dismiss.
	 */
	static void addButtons(final DialogFragment dialog, LinearLayout body, String okLabel, final String okAction) {
		// A null, empty or whitespace-only label such as "  " leaves out the OK button. Close is
		// added in every case.
		if (okLabel != null && okLabel.trim().length() > 0) {
			Button ok = new Button(dialog.getActivity());
			ok.setText(okLabel);
			ok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The action is opened as a VIEW intent on its parsed URI, so the URI's scheme
					// decides which app handles it.
					dialog.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(okAction)));
					dialog.dismiss();
				}
			});
			body.addView(ok);
		}
		Button close = new Button(dialog.getActivity());
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		body.addView(close);
	}

	private void load(final ImageView image, final String url) {
		new Thread(new Runnable() {
			public void run() {
				try {
					// This runs off the UI thread because network I/O is not allowed on it. Any
					// failure only prints the trace and leaves the view empty.
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// setImageBitmap must run on the UI thread, so the bitmap is posted to the
					// view. A stream that does not decode gives a null bitmap and a blank view.
					image.post(new Runnable() {
						public void run() {
							image.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Clears the flag that MainActivity exposes for whether a popup is showing.
		MainActivity.isPopupVisible = false;
	}
}
