// Stand-in for the Facebook SDK's CallbackManager: Facebook is a sign-in/social service whose app
// and servers no machine here has. The stand-in dialogs start no activity, so there is never a
// result to route: onActivityResult always answers false.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
