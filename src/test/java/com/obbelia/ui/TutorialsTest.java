/*
 * Drives each help tutorial activity with real touches and Back presses, and after every move
 * checks which page is shown and which hotspots are visible. Hotspots are the views in HOTSPOTS,
 * addressed by index. step taps one and asserts the next page; back presses Back and asserts the
 * previous one, so each test reads as a path through a tutorial's pages, including branches and
 * returns. Pages are identified by the drawable the container's background was created from,
 * except in the flipper tutorial, which checks the displayed child and two buttons. Tutorials end
 * either on a last-page hotspot or on the close bar.
 */
package com.obbelia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewFlipper;

import com.obbelia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Steps through each help tutorial the way a user does: tapping visible hotspots, Back and close. */
@RunWith(RobolectricTestRunner.class)
public class TutorialsTest {

    /**
     * Index n means hotspot n both in step and in assertPage's list, so the order here must stay
     * as it is: expected visible lists are written as indices.
     */
    private static final int[] HOTSPOTS = {R.id.riletive_earn0, R.id.riletive_earn1, R.id.riletive_earn2,
            R.id.riletive_earn3, R.id.riletive_earn4, R.id.riletive_earn5, R.id.riletive_earn6,
            R.id.riletive_earn7, R.id.riletive_earn8, R.id.riletive_earn9};

    @Test
    public void whatIsStakFlipsPagesWithItsTwoButtonsAndBack() {
        TutorialWhat_is_StakActivity a = Robolectric.buildActivity(TutorialWhat_is_StakActivity.class).setup().get();
        ViewFlipper flipper = a.findViewById(R.id.viewFlipper);
        View next = a.findViewById(R.id.nextpageTutorial), account = a.findViewById(R.id.accounttpageTutorial);
        // The next button shows on pages 0 and 1, the account button only on page 2, and neither
        // shows on page 3.
        assertFlipper(flipper, 0, next, account, true, false);
        tap(a, next);
        assertFlipper(flipper, 1, next, account, true, false);
        tap(a, next);
        assertFlipper(flipper, 2, next, account, false, true);
        tap(a, account);
        assertFlipper(flipper, 3, next, account, false, false);
        // Back moves one page at a time and restores each page's button visibility.
        a.onBackPressed();
        assertFlipper(flipper, 2, next, account, false, true);
        a.onBackPressed();
        assertFlipper(flipper, 1, next, account, true, false);
        a.onBackPressed();
        assertFlipper(flipper, 0, next, account, true, false);
        touchClose(a);
    }

    @Test
    public void earnCashWalksBothBranchesAndEndsOnTheLastHotspot() {
        TutorialEarnCashActivity a = Robolectric.buildActivity(TutorialEarnCashActivity.class).setup().get();
        assertPage(a, R.drawable.t_earn_screen0, 0);
        step(a, 0, R.drawable.t_earn_screen1, 1);
        step(a, 1, R.drawable.t_earn_screen2, 2);
        // screen_3 shows hotspots 3 and 4, the start of two branches.
        step(a, 2, R.drawable.t_earn_screen_3, 3, 4);
        step(a, 3, R.drawable.t_earn_screen4, 5);
        step(a, 5, R.drawable.t_earn_screen5, 6);
        step(a, 6, R.drawable.t_earn_screen6, 7);
        step(a, 7, R.drawable.t_earn_screen7, 8);
        back(a, R.drawable.t_earn_screen6, 7);
        back(a, R.drawable.t_earn_screen5, 6);
        back(a, R.drawable.t_earn_screen4, 5);
        // Back from screen4 returns to the branch point, with both hotspots showing again.
        back(a, R.drawable.t_earn_screen_3, 3, 4);
        // The other branch goes through screen8 and joins at screen6; Back from screen6 then
        // returns to screen8, not to screen5.
        step(a, 4, R.drawable.t_earn_screen8, 9);
        step(a, 9, R.drawable.t_earn_screen6, 7);
        step(a, 7, R.drawable.t_earn_screen7, 8);
        back(a, R.drawable.t_earn_screen6, 7);
        back(a, R.drawable.t_earn_screen8, 9);
        step(a, 9, R.drawable.t_earn_screen6, 7);
        step(a, 7, R.drawable.t_earn_screen7, 8);
        assertFalse(a.isFinishing());
        // On the last page, hotspot 8 finishes the activity instead of opening a page.
        tap(a, a.findViewById(R.id.riletive_earn8));
        assertTrue(a.isFinishing());
    }

    @Test
    public void gpsPhoneReachesBothDeadEndPagesAndClosesOnTouch() {
        TutorialGpsPhoneActivity a = Robolectric.buildActivity(TutorialGpsPhoneActivity.class).setup().get();
        assertPage(a, R.drawable.t_gps_and_phone_screen0, 0);
        step(a, 0, R.drawable.t_gps_and_phone_screen1, 1);
        // screen2 branches to screen4 via hotspot 2 and to screen5 via hotspot 3; neither shows a
        // hotspot, so only Back leaves them.
        step(a, 1, R.drawable.t_gps_and_phone_screen2, 2, 3);
        step(a, 2, R.drawable.t_gps_and_phone_screen4);
        back(a, R.drawable.t_gps_and_phone_screen2, 2, 3);
        step(a, 3, R.drawable.t_gps_and_phone_screen5);
        back(a, R.drawable.t_gps_and_phone_screen2, 2, 3);
        back(a, R.drawable.t_gps_and_phone_screen1, 1);
        back(a, R.drawable.t_gps_and_phone_screen0, 0);
        step(a, 0, R.drawable.t_gps_and_phone_screen1, 1);
        touchClose(a);
    }

    @Test
    public void phoneAndMenuSwitchesBetweenMenuViewsAndClosesOnTouch() {
        TutorialPhoneAndMenuUseActivity a = Robolectric.buildActivity(TutorialPhoneAndMenuUseActivity.class).setup().get();
        assertPage(a, R.drawable.t_photo_andmenu_screen0, 0);
        step(a, 0, R.drawable.t_photo_andmenu_screen1, 1);
        // Hotspot 1 leads to a page that shows only hotspot 3, skipping 2.
        step(a, 1, R.drawable.t_photo_andmenu_screen2, 3);
        step(a, 3, R.drawable.t_photo_andmenu_screen3, 4, 5, 6);
        // screen3, screen4 and screen6 share hotspots 4, 5 and 6, which switch between them; 7 and
        // 8 lead to pages with none.
        step(a, 5, R.drawable.t_photo_andmenu_screen4, 4, 5, 6, 7);
        step(a, 7, R.drawable.t_photo_andmenu_screen5);
        back(a, R.drawable.t_photo_andmenu_screen4, 4, 5, 6, 7);
        step(a, 6, R.drawable.t_photo_andmenu_screen6, 4, 5, 6, 8);
        step(a, 4, R.drawable.t_photo_andmenu_screen3, 4, 5, 6);
        step(a, 6, R.drawable.t_photo_andmenu_screen6, 4, 5, 6, 8);
        step(a, 8, R.drawable.t_photo_andmenu_screen7);
        back(a, R.drawable.t_photo_andmenu_screen6, 4, 5, 6, 8);
        // Back from screen6 returns to screen2, skipping the screen3 and screen4 visits in
        // between.
        back(a, R.drawable.t_photo_andmenu_screen2, 3);
        back(a, R.drawable.t_photo_andmenu_screen1, 1);
        touchClose(a);
    }

    @Test
    public void redeemCashGoesThroughAllSevenPagesAndEndsOnTheLastHotspot() {
        TutorialRedeemCashActivity a = Robolectric.buildActivity(TutorialRedeemCashActivity.class).setup().get();
        assertPage(a, R.drawable.t_redeem_screen0, 0);
        step(a, 0, R.drawable.t_redeem_screen1, 1);
        step(a, 1, R.drawable.t_redeem_screen2, 2);
        step(a, 2, R.drawable.t_redeem_screen3, 3);
        step(a, 3, R.drawable.t_redeem_screen4, 4);
        step(a, 4, R.drawable.t_redeem_screen5, 5);
        step(a, 5, R.drawable.t_redeem_screen6, 6);
        back(a, R.drawable.t_redeem_screen5, 5);
        back(a, R.drawable.t_redeem_screen4, 4);
        step(a, 4, R.drawable.t_redeem_screen5, 5);
        step(a, 5, R.drawable.t_redeem_screen6, 6);
        assertFalse(a.isFinishing());
        // Hotspot 6 on the seventh page finishes the activity.
        tap(a, a.findViewById(R.id.riletive_earn6));
        assertTrue(a.isFinishing());
    }

    @Test
    public void searchBusinessWalksItsSixPagesAndClosesOnTouch() {
        TutorialSearchBusinessActivity a = Robolectric.buildActivity(TutorialSearchBusinessActivity.class).setup().get();
        assertPage(a, R.drawable.t_search_screen0, 0);
        step(a, 0, R.drawable.t_search_screen1, 1);
        step(a, 1, R.drawable.t_search_screen2, 2);
        step(a, 2, R.drawable.t_search_screen3, 3);
        step(a, 3, R.drawable.t_search_screen4, 4);
        // The sixth page uses t_redeem_screen5 as its background.
        step(a, 4, R.drawable.t_redeem_screen5, 5);
        back(a, R.drawable.t_search_screen4, 4);
        back(a, R.drawable.t_search_screen3, 3);
        back(a, R.drawable.t_search_screen2, 2);
        step(a, 2, R.drawable.t_search_screen3, 3);
        step(a, 3, R.drawable.t_search_screen4, 4);
        touchClose(a);
    }

    @Test
    public void walletShowsItsTwoPagesAndBackOnTheFirstCloses() {
        TutorialWalletActivity a = Robolectric.buildActivity(TutorialWalletActivity.class).setup().get();
        assertPage(a, R.drawable.t_wallet_screen0, 0);
        // screen1 has no visible hotspots.
        step(a, 0, R.drawable.t_wallet_screen1);
        back(a, R.drawable.t_wallet_screen0, 0);
        step(a, 0, R.drawable.t_wallet_screen1);
        touchClose(a);

        // A second instance checks that Back on the first page finishes the activity, with no
        // touch needed.
        TutorialWalletActivity b = Robolectric.buildActivity(TutorialWalletActivity.class).setup().get();
        step(b, 0, R.drawable.t_wallet_screen1);
        back(b, R.drawable.t_wallet_screen0, 0);
        assertFalse(b.isFinishing());
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }

    /** Taps hotspot {@code n} (which must be showing) and checks the page and hotspots that follow. */
    private static void step(Activity a, int n, int page, int... visible) {
        tap(a, a.findViewById(HOTSPOTS[n]));
        assertPage(a, page, visible);
    }

    private static void back(Activity a, int page, int... visible) {
        // Calls onBackPressed directly, not through a key event.
        a.onBackPressed();
        assertPage(a, page, visible);
    }

    /**
     * Taps the centre of a shown view through the activity's window, as a finger does: whatever
     * lies on top there (the close bar, say) gets the touch instead.
     */
    public static void tap(Activity a, View v) {
        // Idling first lets layout and pending page changes finish, so the position and size read
        // here are current.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("tapped view is not shown", v.isShown());
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Centre in window coordinates: a 200 by 50 view at (40, 100) is tapped at (140, 125).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // DOWN and UP share one timestamp and point, which the views see as a tap; each event is
        // recycled after dispatch.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            a.dispatchTouchEvent(e);
            e.recycle();
        }
        // Idles again so work posted by click handlers runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes via textViewCloseTutorial's OnTouchListener with a real press and release. */
    private static void touchClose(Activity a) {
        assertFalse(a.isFinishing());
        // The close bar is tapped through the window like any other view.
        tap(a, a.findViewById(R.id.textViewCloseTutorial));
        assertTrue(a.isFinishing());
    }

    /** Asserts the background drawable of view_containner and exactly which hotspots are visible. */
    private static void assertPage(Activity a, int page, int... visible) {
        View container = a.findViewById(R.id.view_containner);
        assertEquals(a.getResources().getResourceEntryName(page),
                a.getResources().getResourceEntryName(shadowOf(container.getBackground()).getCreatedFromResId()));
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < HOTSPOTS.length; i++) {
            // Only VISIBLE counts; INVISIBLE and GONE hotspots are both treated as hidden.
            if (a.findViewById(HOTSPOTS[i]).getVisibility() == View.VISIBLE) shown.add(i);
        }
        // Both sides print as [a, b], so visible 3, 4 must match shown [3, 4] exactly and in
        // ascending order.
        assertEquals("visible hotspots", Arrays.toString(visible), shown.toString());
    }

    private static void assertFlipper(ViewFlipper f, int page, View next, View account, boolean nextShown,
                                      boolean accountShown) {
        // Checks the page index and whether each of the two buttons is VISIBLE.
        assertEquals(page, f.getDisplayedChild());
        assertEquals(nextShown, next.getVisibility() == View.VISIBLE);
        assertEquals(accountShown, account.getVisibility() == View.VISIBLE);
    }
}
