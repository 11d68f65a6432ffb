// Stand-in for the Facebook SDK's FacebookCallback: Facebook is a sign-in/social service whose app
// and servers no machine here has.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
