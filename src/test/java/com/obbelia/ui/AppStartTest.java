/*
 * Follows app start-up through the launcher, tutorial, sign-up and main activities, building each
 * one from the Intent the previous one started. A first run with no saved tutorial flag goes
 * tutorial, then sign-up, then hub. A signed-in run with the flag saved skips straight to the hub.
 * State lives in the stub server, the LoginManager singleton, shared preferences and the static
 * Obbelia.nextscreen_name; setUp clears the first two before each test.
 */
package com.obbelia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.obbelia.AppTestSupport;
import com.obbelia.R;
import com.obbelia.data.LoginManager;
import com.zensadex.beaconstac.SdkTestSupport;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() {
        // Started once; setUp only clears its data.
        StubServer.start();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.reset();
        // Clears LoginManager and the other singletons, so the first-run test starts signed out.
        AppTestSupport.resetSingletons();
    }

    private static Intent next(Activity activity) {
        // Pops the next started Intent, or returns null when none was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstRunGoesThroughTutorialAndSignupToTheHub() throws Exception {
        // Only create runs; the launcher chooses the next screen there.
        Activity launcher = Robolectric.buildActivity(Obbelia.class).create().get();
        Intent intent = next(launcher);
        assertEquals(TutorialFinishActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("SIGNUP", Obbelia.nextscreen_name);

        TutorialFinishActivity tutorial = Robolectric.buildActivity(TutorialFinishActivity.class, intent).setup().get();
        ViewFlipper flipper = tutorial.findViewById(R.id.viewFlipper);
        // Two left swipes reach page 2, where the account button appears; a third swipe leaves the
        // flipper on page 2, so swiping alone cannot get past it.
        swipeLeft(tutorial);
        swipeLeft(tutorial);
        assertEquals(2, flipper.getDisplayedChild());
        assertEquals(View.VISIBLE, tutorial.findViewById(R.id.accounttpageTutorial).getVisibility());
        swipeLeft(tutorial);
        assertEquals(2, flipper.getDisplayedChild());
        // Only the account button moves on to page 3.
        tutorial.findViewById(R.id.accounttpageTutorial).performClick();
        assertEquals(3, flipper.getDisplayedChild());
        // Closing finishes the tutorial and saves Y under finishscreen, the flag the second-launch
        // test presets.
        tutorial.findViewById(R.id.textViewCloseTutorial).performClick();
        assertTrue(tutorial.isFinishing());
        assertEquals("Y", tutorial.getSharedPreferences("finishtutorial", 0).getString("finishscreen", ""));
        intent = next(tutorial);
        assertEquals(SignupActivity.class.getName(), intent.getComponent().getClassName());

        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, intent).setup().get();
        ((EditText) signup.findViewById(R.id.signupName)).setText("Ann Lee");
        // With a name but no e-mail, the form is refused with a toast and nothing is started.
        signup.findViewById(R.id.signupButton).performClick();
        assertEquals("Please enter your name and e-mail.", ShadowToast.getTextOfLatestToast());
        assertNull(next(signup));
        ((EditText) signup.findViewById(R.id.signupEmail)).setText("ann@example.com");
        signup.findViewById(R.id.signupButton).performClick();
        // Sign-up completes asynchronously; once it finishes, the account is logged in under the
        // entered name and the hub is next.
        SdkTestSupport.waitFor(() -> signup.isFinishing());
        assertTrue(LoginManager.getInstance().userLoggedIn());
        assertEquals("Ann Lee", LoginManager.getInstance().getAccountContext().getAccountFullName());
        intent = next(signup);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ListView home = main.findViewById(R.id.homeList);
        // Waits for the four home rows to load, then checks the first row's business.
        SdkTestSupport.waitFor(() -> home.getCount() == 4);
        assertTrue(home.getAdapter().getItem(0).toString().startsWith("Main Street Deli"));
    }

    @Test
    public void secondLaunchGoesStraightToTheHub() {
        // Login and the saved flag are set, then init is called, all before the launcher is built,
        // so it sees a returning user.
        LoginManager.getInstance().login("local-account-token", 1001, "Jane Doe");
        RuntimeEnvironment.getApplication().getSharedPreferences("finishtutorial", 0).edit()
                .putString("finishscreen", "Y").commit();
        LoginManager.getInstance().init(RuntimeEnvironment.getApplication());

        Intent intent = next(Robolectric.buildActivity(Obbelia.class).create().get());
        assertEquals("MAIN", Obbelia.nextscreen_name);
        // Created only: the tutorial must finish in onCreate without inflating its flipper, and
        // forward to MainActivity.
        TutorialFinishActivity tutorial = Robolectric.buildActivity(TutorialFinishActivity.class, intent).create().get();
        assertTrue(tutorial.isFinishing());
        assertNull(tutorial.findViewById(R.id.viewFlipper));
        assertEquals(MainActivity.class.getName(), next(tutorial).getComponent().getClassName());
    }

    private static void swipeLeft(Activity activity) {
        // Both events share one timestamp; the touch moves from x=300 to x=100 at y=100, a
        // 200-pixel drag to the left.
        long t = SystemClock.uptimeMillis();
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        activity.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
    }
}
