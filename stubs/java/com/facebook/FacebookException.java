// Stand-in for the Facebook SDK's FacebookException: Facebook is a sign-in/social service whose
// app and servers no machine here has.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
