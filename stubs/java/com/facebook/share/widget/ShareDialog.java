// Stand-in for the Facebook SDK's ShareDialog: Facebook is a sign-in/social service whose app and
// servers no machine here has. The dialog posts nothing and reports the share as done: show()
// logs the content (tag "ShareDialog", level INFO) and calls the registered callback's
// onSuccess(new Sharer.Result(null)) before it returns.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {

    private static final String TAG = "ShareDialog";

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager,
            FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        Log.i(TAG, "share (not posted): " + content);
        if (callback != null) {
            callback.onSuccess(new Sharer.Result(null));
        }
    }
}
