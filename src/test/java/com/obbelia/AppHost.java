package com.obbelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.obbelia.ui.MainActivity;
import com.obbelia.ui.Obbelia;
import com.zensadex.beaconstac.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.StubServer;

/**
 * The app's host here: starts the stand-in server, launches Obbelia as the launcher would, goes
 * through the first-run tutorial and sign-up to the hub, and saves each screen under
 * target/screens/. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    private int shot = 0;

    @Test
    public void run() throws Exception {
        StubServer.start();
        Activity launcher = Robolectric.buildActivity(Obbelia.class).setup().get();
        Activity tutorial = start(next(launcher));
        screenshot(tutorial, "tutorial-page1");
        for (int page = 2; page <= 3; page++) {
            long t = SystemClock.uptimeMillis();
            tutorial.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
            tutorial.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
            screenshot(tutorial, "tutorial-page" + page);
        }
        tutorial.findViewById(R.id.accounttpageTutorial).performClick();
        screenshot(tutorial, "tutorial-page4");
        tutorial.findViewById(R.id.textViewCloseTutorial).performClick();

        Activity screen = start(next(tutorial));
        if (screen.findViewById(R.id.signupName) != null) {
            ((EditText) screen.findViewById(R.id.signupName)).setText("Ann Lee");
            ((EditText) screen.findViewById(R.id.signupEmail)).setText("ann@example.com");
            screenshot(screen, "signup");
            screen.findViewById(R.id.signupButton).performClick();
            final Activity signup = screen;
            SdkTestSupport.waitFor(() -> signup.isFinishing());
            screen = start(next(signup));
        }
        final ListView home = screen.findViewById(R.id.homeList);
        SdkTestSupport.waitFor(() -> home.getCount() > 0);
        screenshot(screen, "hub");
        home.performItemClick(home.getChildAt(0), 0, 0);
        screenshot(screen, "business-hub");
        ((MainActivity) screen).back_btn_click();
        screen.findViewById(R.id.mapButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(screen, "map");
        System.out.println("Screens saved in target/screens/");
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void screenshot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
