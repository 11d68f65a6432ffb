/*
 * Resets static state held by the SDK and the app, so each test starts as if the process were new.
 * The SDK's singletons are cleared first, then the app's data manager instance, the hub's beacon
 * object and popup flag, and the sharing dialog's flags.
 */
package com.obbelia;

import com.obbelia.ui.LoyaltyDialogSocialSharing;
import com.obbelia.ui.MainActivity;
import com.zensadex.beaconstac.SdkTestSupport;

import java.lang.reflect.Field;

/**
 * Clears the app's and the SDK's singletons, which outlive each test's application.
 */
public final class AppTestSupport {

    /**
     * A private constructor, so the class is used only through its static method.
     */
    private AppTestSupport() {
    }

    /**
     * Call this before building any activity or calling onCreate in a test, because those read the
     * statics cleared here.
     */
    public static void resetSingletons() throws Exception {
        SdkTestSupport.resetSingletons();
        // Reflection is used because the instance field is private to DataManager; its getter is
        // expected to build a new instance once the field is null.
        Field field = Class.forName("com.obbelia.data.DataManager").getDeclaredField("instance");
        field.setAccessible(true);
        // The first argument is null because the field is static.
        field.set(null, null);
        // The popup flag is cleared so a popup left open by an earlier test does not block the
        // next one.
        MainActivity.isPopupVisible = false;
        MainActivity.bstacobject = null;
        // Every sharing flag and the share type go back to their starting values.
        LoyaltyDialogSocialSharing.TwitterShared = false;
        LoyaltyDialogSocialSharing.FacebookShared = false;
        LoyaltyDialogSocialSharing.InstagramShared = false;
        LoyaltyDialogSocialSharing.socialshartyp = 0;
    }
}
