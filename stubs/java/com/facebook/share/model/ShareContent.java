// Stand-in for the Facebook SDK's ShareContent: Facebook is a sign-in/social service whose app and
// servers no machine here has. Base type of what ShareDialog.show takes.
package com.facebook.share.model;

public abstract class ShareContent {
}
