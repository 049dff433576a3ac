/*
 * Drives the app as a user would, inside Robolectric. run() points the SDK at the server, builds
 * the start activity and calls settle(), then clicks the view for each id in -Dtap and settles
 * again. settle() drains the main looper for about three seconds and follows every activity the
 * app asked to start, keeping the last as the current screen. print() then dumps its visible
 * texts, the latest toast and the Unity-tagged log lines, and clears toasts and logs so the next
 * dump shows only what is new.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvonia.up2sky.MainActivity;
import com.calvonia.up2sky.Up2SkySDK;
import com.fenvatia.game.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's starts: runs the demo app or the game in Robolectric, the Android host here, with the
 * SDK pointed at the server given by -Dup2sky.server. It does the host's part: starts the screen, taps
 * the views named in -Dtap (ids, comma-separated) as a user would, starts each screen the app asks
 * for, and prints which screen shows with its texts, its toasts and what reached Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void demo() throws Exception {
        run(MainActivity.class);
    }

    @Test
    public void game() throws Exception {
        run(UnityPlayerActivity.class);
    }

    private void run(Class<? extends Activity> start) throws Exception {
        // The empty default makes a missing property fail here, before any activity starts.
        String server = System.getProperty("up2sky.server", "");
        if (server.isEmpty()) {
            throw new IllegalStateException("set -Dup2sky.server to the server stand-in, e.g. http://127.0.0.1:8080");
        }
        Up2SkySDK.setContextRoot(server + "/gamesdk");
        Up2SkySDK.setAmsRoot(server + "/account-ams");
        // Log lines are no longer echoed to stdout but are still recorded, so print() can pick out
        // the Unity ones.
        ShadowLog.stream = null;
        Activity screen = Robolectric.buildActivity(start).setup().get();
        screen = settle(screen);
        // With -Dtap=login,,ok the ids are login, an empty one (skipped below) and ok; an unset
        // property gives a single empty id.
        for (String tap : System.getProperty("tap", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            // An unknown name resolves to id 0, which finds no view, so the tap is reported and
            // skipped.
            View view = screen.findViewById(screen.getResources().getIdentifier(tap, "id", screen.getPackageName()));
            System.out.println("> tap " + tap + (view == null ? " (not on this screen)" : ""));
            if (view != null) {
                view.performClick();
                screen = settle(screen);
            }
        }
    }

    /** Lets the app work for a while (server answers, timers), then shows the screen it asked for. */
    private Activity settle(Activity screen) throws InterruptedException {
        // Sixty rounds of 50 ms give background work about three seconds to post results, and each
        // idle() runs what has reached the main thread.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Each explicit intent is built and set up in turn, so when several are queued the last
        // one becomes the screen.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (next != null) {
            // An intent with no component, such as one aimed at another app, is only reported by
            // its action.
            if (next.getComponent() == null) {
                System.out.println("> the system is asked: " + next.getAction());
            } else {
                screen = Robolectric.buildActivity(activityClass(next), next).setup().get();
            }
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        print(screen);
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // A class that is not on the classpath stops the whole run with an
            // IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity screen) {
        System.out.println("== screen: " + screen.getClass().getName());
        printTexts(screen.getWindow().getDecorView());
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("   to Unity: " + item.msg);
        }
        ShadowLog.clear();
    }

    private static void printTexts(View view) {
        // A view that is not visible hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Only ids whose top byte is 0x7f (app resources, e.g. 0x7f0a0012) get a name;
            // View.NO_ID (-1) shifts to 0xff and prints none.
            String id = (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println("   " + view.getClass().getSimpleName() + " " + id + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
