package com.telralor.stamp;

import static com.telralor.stamp.AppTestBase.follow;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telralor.stamp.framework.CommonFragmentActivity;
import com.telralor.stamp.launch.LaunchActivity;
import com.telralor.stamp.stub.ApiStandIn;
import com.telralor.stamp.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -q test-compile exec:java` runs this main, which starts the API stand-in, points the app at
 * it, launches LaunchActivity in Robolectric, follows the app to its main screen, prints what the screen
 * shows and saves target/screenshots/main-screen.png. Exits 0 when the main screen is reached.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    public static void main(String[] args) {
        // Started before JUnitCore so the app finds it when the test launches, and stopped only
        // after the run, whatever its result.
        ApiStandIn server = ApiStandIn.startForApp();
        Result r = new JUnitCore().run(RunApp.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        server.stop();
        System.out.println(r.wasSuccessful() ? "APP REACHED THE MAIN SCREEN" : "APP FAILED");
        // Exit status 0 or 1 lets a calling script or build tell success from failure, and
        // System.exit also ends any threads the run left behind.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Activity a = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // splash, then (first run) the guide pages, whose enter button opens the main screen
        while (!(a instanceof MainActivity)) {
            // A final copy of a, because the lambda below cannot capture the loop variable that is
            // reassigned.
            Activity current = a;
            // Blocks until the current activity has started another one, and throws AssertionError
            // after waitFor's ten seconds.
            waitFor(() -> shadowOf(current).peekNextStartedActivity() != null);
            a = follow(current);
            AppTestBase.idle();
            System.out.println("opened " + a.getClass().getSimpleName() + " " + describe(a));
            // Only the guide screen is expected to have this view. Its pager is jumped to the last
            // page (count minus one, e.g. 3 for four pages) before the click, and the loop then
            // follows the activity that the click starts.
            View enter = a.findViewById(R.id.iv_endImg);
            if (enter != null) {
                android.support.v4.view.ViewPager pager = a.findViewById(R.id.game_welcome_nav);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                AppTestBase.idle();
                enter.performClick();
            }
        }
        // Three more seconds of looper time let work that the main screen posted with a delay run
        // before the tree is printed and drawn.
        idle(Duration.ofSeconds(3));
        dump(a.getWindow().getDecorView(), "");
        System.out.println("screenshot: " + screenshot(a, "main-screen"));
    }

    /** Runs the main looper, moving its clock on, until the condition holds (the splash and guide move on after delays). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out: condition still false after 10 s");
            idle(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    public static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static String describe(Activity a) {
        String name = a.getIntent().getStringExtra(CommonFragmentActivity.EXTRA_FRAGMENT_CLASS);
        return name == null ? "" : name.substring(name.lastIndexOf('.') + 1);
    }

    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Ids whose top byte is 0x7f belong to the app's own package and have entry names. Views
        // with no id (-1) or with framework ids print no name.
        String id = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + " " + v.getWidth() + "x" + v.getHeight() + text);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    static File screenshot(Activity a, String name) throws Exception {
        View decor = a.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        File out = new File(dir, name + ".png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
