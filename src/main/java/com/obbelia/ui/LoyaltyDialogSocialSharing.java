/*
 * Shows a dialog fragment that lets the user share a reward or business to Twitter, Facebook or
 * Instagram, and can share at once through a network saved as the default. newInstance stores the
 * business ID, amount, name and context in static fields, reads the saved default into
 * socialshartyp, and packs the rest into the fragment arguments. onCreateView and onViewCreated
 * then fill the layout from both. Each share button opens a second pop-up that asks whether to
 * keep that network as the default, and either answer hands the share to MainActivity. The
 * Instagram path takes a photo first and keeps the file path until onActivityResult passes it on.
 */
package com.obbelia.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.obbelia.R;
import com.obbelia.general.Constants;
import com.obbelia.general.Logger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LoyaltyDialogSocialSharing extends DialogFragment {

    /**
     * Tag used by show(manager) and as the name in log entries.
     */
    private String mName = "LoyaltyDialog";
    public static final int RESULT_SHARED = 1;
    public static final int RESULT_CANCELED = 2;
    /**
     * Holds the instance built by the most recent newInstance call, replaced on every call.
     */
    public static LoyaltyDialogSocialSharing loyaltyDialogSocialSharing;
    private static final String BUNDLE_ARGS_BUSINESS_IMAGE = "BusinessImage";
    private static final String BUNDLE_ARGS_LOCATION_ID = "LocationID";
    private static final String BUNDLE_ARGS_BUSINESS_ID = "BusinessID";
    private static final String BUNDLE_ARGS_SHARE_TITLE = "ShareTitle";
    /**
     * Static context shared by all instances. newInstance sets it to the caller's context,
     * onCreateView replaces it with the hosting activity, and onDestroy sets it to null. The
     * pop-up dialog and the Twitter share both read it, so they need a live fragment.
     */
    public static Context context;
    private static final String BUNDLE_ARGS_ERROR_MESSAGE = "ErrorMessage";
    private static final String BUNDLE_ARGS_AMOUNT = "Emount";
    public static boolean thirdpartyshowcialshar = false;
    /**
     * Static, so the last newInstance call decides which business fbShareCallback reports. It is
     * parsed with Integer.valueOf, so a non-numeric ID throws NumberFormatException on success.
     */
    static String mBusinessID = "";
    /**
     * 0 means no saved default; 2, 3 and 4 mean Twitter, Facebook and Instagram. These are the
     * same codes the buttons pass and the "DefaultSocial" preference stores.
     */
    public static int socialshartyp = 0;
    /**
     * Absolute path of the file from the latest createImageFile call, which onActivityResult hands
     * to the Instagram share. It is empty until a file has been created.
     */
    private String mCurrentPhotoPath = "";
    View mParent;
    /**
     * Request code for the camera intent; onActivityResult acts only on results that carry it.
     */
    public static final int REQUEST_TAKE_PHOTO = 13;
    static String amount_str = "";
    static String namebsns = "";
    /**
     * shared() reports whether any of these three flags is set; this class only reads them.
     */
    public static boolean TwitterShared = false;
    public static boolean FacebookShared = false;
    public static boolean InstagramShared = false;
    /**
     * After onCreateView these refer to the fragment's layout. show_alert_dilog reassigns them to
     * the views of its own pop-up, so any later use acts on that pop-up.
     */
    LinearLayout linearLayoutLoyaltyDialogBodydefaultshar, linearLayoutLoyaltyDialogBody;
    private static int show_hid_dialog;

    // in facebook share dialoge share calback to get result
    FacebookCallback<Sharer.Result> fbShareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            ((MainActivity) getActivity()).submitFacebookPost(Integer.valueOf(mBusinessID));
        }

        @Override
        public void onCancel() {
            Toast.makeText(getActivity(), "You must share this reward before you can redeem!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(FacebookException e) {
            Toast.makeText(getActivity(), "An error occurred while attempting to share", Toast.LENGTH_SHORT).show();
        }
    };

    public interface LoyaltyDialogListener {
        void onFinishLoyaltyDialog(int result, float value);
    }

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment; all
     * state comes from the arguments and the static fields.
     */
    public LoyaltyDialogSocialSharing() {}

    /**
     * The title parameter becomes the message text through namebsns, while the share title is
     * built from the amount. show is stored but not used for display here.
     */
    public static LoyaltyDialogSocialSharing newInstance(
            Context ctx, String title, String busImage,
            final String locID, final String busID, String error, int show, String amount) {
        Bundle args = new Bundle();
        mBusinessID = busID;
        // context must be set before showSocialElements runs, because that method reads the
        // preferences through it.
        context = ctx;
        // Any exception is swallowed, such as a NullPointerException when ctx is null. In that
        // case socialshartyp keeps its previous value.
        try {
            showSocialElements();
        } catch (Exception ex) {

        }

        // For example, an amount of "5" gives the share title "Great experience STAK'd 5".
        String title_str = "Great experience STAK'd " + amount;
        Log.e("istatwetter", "> >> > > > >  > >>storeBeacon  21  " + locID + "  " + busImage);
        args.putString(BUNDLE_ARGS_SHARE_TITLE, title_str);
        args.putString(BUNDLE_ARGS_BUSINESS_IMAGE, busImage);
        args.putString(BUNDLE_ARGS_LOCATION_ID, locID);
        args.putString(BUNDLE_ARGS_BUSINESS_ID, busID);
        args.putString(BUNDLE_ARGS_AMOUNT, amount);
        // The views read amount_str and namebsns from these statics, not from the arguments. A
        // later newInstance call therefore changes what an existing instance would show.
        amount_str = amount;
        namebsns = title;
        show_hid_dialog = show;
        // The error key is added only for a non-null error; onViewCreated checks containsKey to
        // decide between the share buttons and the error text.
        if (error != null) {
            args.putString(BUNDLE_ARGS_ERROR_MESSAGE, error);
        }

        LoyaltyDialogSocialSharing frag = new LoyaltyDialogSocialSharing();
        frag.setArguments(args);
        loyaltyDialogSocialSharing = frag;
        return frag;
    }

    /**
     * Returns true when at least one of the three static share flags is set.
     */
    public boolean shared() {
        if (TwitterShared || FacebookShared || InstagramShared) {
            return true;
        }
        return false;
    }

    public void show(FragmentManager manager) {
        show(manager, mName);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // only show when no fragment with this tag is already added
        synchronized (SignInDialog.class) {
            if (manager.findFragmentByTag(tag) == null) {
                super.show(manager, tag);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.verbose(mName, mName + " created");
        // A dialog restored after its activity is recreated works on the new activity.
        context = getActivity();

        mParent = inflater.inflate(R.layout.fragment_dialog_loyalty_social_sharing, container);
        TextView loyaltyShareLocal_message = (TextView) mParent.findViewById(R.id.loyaltyShareLocal_message);
        TextView loyaltyDialogTitle = (TextView) mParent.findViewById(R.id.loyaltyDialogTitle);
        TextView amount_text = (TextView) mParent.findViewById(R.id.loyaltySupportBusiness_earn_amount);
        loyaltyShareLocal_message.setText(namebsns);

        if (EarnFragment.earncome == 0) {
            loyaltyShareLocal_message.setVisibility(View.GONE);
            amount_text.setVisibility(View.GONE);
            loyaltyDialogTitle.setText("SOCIAL SHARING");
        }

        linearLayoutLoyaltyDialogBodydefaultshar = (LinearLayout) mParent.findViewById(R.id.linearLayoutLoyaltyDialogBodydefaultshar);
        linearLayoutLoyaltyDialogBody = (LinearLayout) mParent.findViewById(R.id.linearLayoutLoyaltyDialogBody);

        return mParent;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The Twitter and Facebook paths call Integer.valueOf on businessID, so it must be a
        // numeric string.
        Bundle args = getArguments();
        final String title = args.getString(BUNDLE_ARGS_SHARE_TITLE);
        final String businessImage = args.getString(BUNDLE_ARGS_BUSINESS_IMAGE);
        final String locationID = args.getString(BUNDLE_ARGS_LOCATION_ID);
        final String businessID = args.getString(BUNDLE_ARGS_BUSINESS_ID);
        String error = null;
        if (args.containsKey(BUNDLE_ARGS_ERROR_MESSAGE)) {
            error = args.getString(BUNDLE_ARGS_ERROR_MESSAGE);
        }

        // no error, show share buttons
        if (error == null) {

            TextView amount_text = (TextView) mParent.findViewById(R.id.loyaltySupportBusiness_earn_amount);
            amount_text.setText(amount_str);

            // Each button passes its network code (2, 3 or 4) to showdefaultview, which opens the
            // ask-for-default pop-up.
            final Button twitter = (Button) mParent.findViewById(R.id.btnLoyaltyShareTwitter);
            final Button facebook = (Button) mParent.findViewById(R.id.btnLoyaltyShareFacebook);
            final Button instagram = (Button) mParent.findViewById(R.id.btnLoyaltyShareInstagram);

     /*# Begin Twitter share selected*/
            twitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showdefaultview(2, title, locationID, businessID, businessImage);
                }
            });

     /*# Begin Facebook share selected*/
            facebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showdefaultview(3, title, locationID, businessID, businessImage);
                }
            });

     /*# Begin Instagram share selected*/
            instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showdefaultview(4, title, locationID, businessID, businessImage);
                }
            });

            // share directly through the saved default network
            if (socialshartyp == 2) {
                // The tweet is title + "*, ! Click here. " + link, where the link is the location
                // ID placed between two constants.
                String s = Constants.BUSINESS_DIRECTORY_FACEBOOK + locationID + Constants.BUSINESS_DIRECTORY_NO_MAPS;
                ((MainActivity) getActivity()).publishTweet(context, title + "*, " + "! Click here. " + s, Integer.valueOf(businessID));
                socialshartyp = 0;
            } else if (socialshartyp == 3) {
                // The Facebook link puts the location ID into a fixed business-directory URL with
                // the nomap=1 query.
                String shareurl = "http://account.rewards-share.example/directory/business/" + locationID + "/?nomap=1";
                ((MainActivity) getActivity()).publishFeedDialog(null, title, null, shareurl, businessImage, "! Click here.", Integer.valueOf(businessID), fbShareCallback);
                socialshartyp = 0;
            } else if (socialshartyp == 4) {
                dispatchTakePictureIntent();
                socialshartyp = 0;
            }
        }
        // error message is not null, show error
        else {

            // INVISIBLE hides the share body but keeps its space in the layout, so the error text
            // appears where the body was.
            LinearLayout body = (LinearLayout) mParent.findViewById(R.id.linearLayoutLoyaltyDialogBody);
            body.setVisibility(View.INVISIBLE);

            TextView errorMessage = (TextView) mParent.findViewById(R.id.loyaltyErrorMessage);
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText(error);
        }
    }

    /**
     * Builds a second plain Dialog from the same layout, with the default-share panel visible and
     * the share body hidden. Both buttons share through network i; only "yes" saves i as the
     * default first.
     */
    private void show_alert_dilog(int i, final String title, final String locationID, final String businessID, final String businessImage) {

        // This needs the static context to be non-null, so it must be called while the fragment is
        // alive.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.fragment_dialog_loyalty_social_sharing);
        linearLayoutLoyaltyDialogBodydefaultshar = (LinearLayout) dialog.findViewById(R.id.linearLayoutLoyaltyDialogBodydefaultshar);
        linearLayoutLoyaltyDialogBody = (LinearLayout) dialog.findViewById(R.id.linearLayoutLoyaltyDialogBody);
        linearLayoutLoyaltyDialogBodydefaultshar.setVisibility(View.VISIBLE);
        linearLayoutLoyaltyDialogBody.setVisibility(View.INVISIBLE);
        TextView loyaltyDialogTitle = (TextView) dialog.findViewById(R.id.loyaltyDialogTitle);
        if (EarnFragment.earncome == 0) {
            loyaltyDialogTitle.setText("SOCIAL SHARING");
        }
        Button btnLoyaltyyes = (Button) dialog.findViewById(R.id.btnLoyaltyyes);
        Button btnLoyaltyno = (Button) dialog.findViewById(R.id.btnLoyaltyno);

        btnLoyaltyyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // remember the chosen network as default
                SharedPreferences settings = getActivity().getSharedPreferences("STAKSharedPreferences",
                        Context.MODE_PRIVATE);
                // commit writes to disk at once, so the next newInstance call reads the new
                // default through showSocialElements.
                settings.edit().putInt("DefaultSocial", i).commit();
                if (i == 2) {
                    String s = Constants.BUSINESS_DIRECTORY_FACEBOOK + locationID + Constants.BUSINESS_DIRECTORY_NO_MAPS;
                    ((MainActivity) getActivity()).publishTweet(context, title + "*, " + "! Click here. " + s, Integer.valueOf(businessID));

                    dismiss();
                } else if (i == 3) {
                    String shareurl = "http://account.rewards-share.example/directory/business/" + locationID + "/?nomap=1";
                    ((MainActivity) getActivity()).publishFeedDialog(null, title, null, shareurl, businessImage, "! Click here.", Integer.valueOf(businessID), fbShareCallback);

                    dismiss();
                } else if (i == 4) {
                    dispatchTakePictureIntent();
                }
                // Closes the pop-up in every case, including values of i other than 2, 3 and 4,
                // which share nothing.
                dialog.dismiss();
            }
        });

        btnLoyaltyno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // After the reassignment above, these act on the pop-up's views and not on the
                // fragment's layout.
                linearLayoutLoyaltyDialogBodydefaultshar.setVisibility(View.VISIBLE);
                linearLayoutLoyaltyDialogBody.setVisibility(View.INVISIBLE);

                if (i == 2) {
                    String s = Constants.BUSINESS_DIRECTORY_FACEBOOK + locationID + Constants.BUSINESS_DIRECTORY_NO_MAPS;
                    ((MainActivity) getActivity()).publishTweet(context, title + " ! Click here.*, " + s, Integer.valueOf(businessID));

                    dismiss();
                } else if (i == 3) {
                    String shareurl = "http://account.rewards-share.example/directory/business/" + locationID + "/?nomap=1";
                    ((MainActivity) getActivity()).publishFeedDialog(null, title, null, shareurl, businessImage, "! Click here.", Integer.valueOf(businessID), fbShareCallback);

                    dismiss();
                } else if (i == 4) {
                    dispatchTakePictureIntent();
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Passes its arguments straight to show_alert_dilog.
     */
    private void showdefaultview(int i, String title, String locationID, String businessID, String businessImage) {

        show_alert_dilog(i, title, locationID, businessID, businessImage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the static context means the pop-up and the Twitter share cannot run after
        // destroy until newInstance or onCreateView sets it again.
        context = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds an AlertDialog with an empty title, shows it at once and sizes its window to wrap
        // its content. The fragment's content comes from onCreateView.
        AlertDialog ad = new AlertDialog.Builder(getActivity())
                .setTitle("")
                .show();
        ad.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return ad;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.verbose(mName, "onActivityResult()");
        Log.e("istatwetter", "> >> > > > >  > >>storeBeacon  0    ");
        // Only results for the camera request are handled; any other request code is ignored after
        // the log entry.
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {

                Logger.info(mName, "Photo taken, request share intent (for use with Instagram)");
                // start the instagram share with the captured photo
                ((MainActivity) getActivity()).publishInstagram("", mCurrentPhotoPath);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Logger.info(mName, "Take photo request canceled");
            } else {
                Logger.info(mName, "Take photo request error");
                Toast.makeText(getActivity(), "An error occurred while attempting to take a photo", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Returns null when write permission is missing. In that case it shows a rationale toast when
     * one is due and requests the permission with code 12, and no file is created.
     */
    private File createImageFile() throws IOException {

        File image = null;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            //# request permission (callback will handle permission result)
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Toast.makeText(getActivity(), "STAK needs write access to capture photos you want to share", Toast.LENGTH_SHORT).show();
            }
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 12);
        }
        // we have permission, do stuff
        else {
            // Create an image file name
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = "UTC_" + timeStamp + "_";
            File storageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
            image = File.createTempFile(
                    imageFileName,
                    ".jpg",
                    storageDir
            );

            // save the file path for sharing after the photo is taken
            mCurrentPhotoPath = image.getAbsolutePath();
        }

        return image;
    }


    /**
     * Tries the capture again. Once the permission is granted, createImageFile returns a file and
     * the camera starts.
     */
    public void successPermissionWriteExternalStorage() {
        dispatchTakePictureIntent();
    }

    /**
     * Does nothing when no camera app resolves the intent. Nothing starts either when
     * createImageFile returns null, because permission is missing, or when it throws IOException,
     * which is only logged.
     */
    private void dispatchTakePictureIntent() {
        Log.e("istatwetter", "> >> > > > >  > >>storeBeacon 00    ");
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Logger.error(mName, "error creating image file: " + ex.toString());
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Log.e("istatwetter", "> >> > > > >  > >>storeBeacon 01    ");
                // A file URI is given as EXTRA_OUTPUT so that the camera writes the full image
                // into the file whose path is kept in mCurrentPhotoPath.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }


    /**
     * Reads the "DefaultSocial" preference through the static context, so context must be set
     * first. Only 2, 3 and 4 are copied into socialshartyp; 0 or any other value leaves it
     * unchanged.
     */
    private static void showSocialElements() {

        SharedPreferences sharedPref = context.getSharedPreferences(
                "STAKSharedPreferences",
                Context.MODE_PRIVATE);

        int defsocialtype = sharedPref.getInt("DefaultSocial", 0);

        switch (defsocialtype) {
            case 2:
                socialshartyp = defsocialtype;
                break;
            case 3:
                socialshartyp = defsocialtype;
                break;
            case 4:
                socialshartyp = defsocialtype;
                break;
        }
    }
}
