/*
 * Runs the app from its launcher under Robolectric against a local BackendServer on port 18080,
 * and first stores credentials when the start.user system property has the form user:password.
 * After building the launch screen, it waits for the current screen to start another one and
 * builds that, for at most eight hops, printing each screen's class and visible texts. It stops at
 * a screen that starts nothing in time, prints the last screen reached, and stops the server in
 * every case.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.app.DoorAppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.backend.BackendServer;

/** Starts the launcher activity and follows the screens it opens, printing each one. */
@RunWith(RobolectricTestRunner.class)
public class LauncherRun {

    @Test
    public void run() throws Exception {
        BackendServer server = BackendServer.start(18080);
        try {
            DoorAppController app = DoorAppController.getInstance();
            String user = System.getProperty("start.user", "");
            // A value without a colon stores nothing; the split is at the first colon, so "u:p:q"
            // gives user u and password p:q.
            if (user.contains(":")) {
                // what a sign-in on an earlier start left stored
                PreferenceStore.getInstance().putString(app, "user_email", user.substring(0, user.indexOf(':')));
                PreferenceStore.getInstance().putString(app, "user_password", user.substring(user.indexOf(':') + 1));
            }
            // The launch activity comes from the manifest through the package manager, so no
            // screen class is named here.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            print(screen);
            // Allows at most eight screens after the launcher, so a flow that keeps opening
            // screens stops after the eighth.
            for (int step = 0; step < 8; step++) {
                Intent next = null;
                // Allows up to 600 polls of a 10 ms sleep plus 50 ms of looper time, which is
                // about 6 s of wall time and 30 s of main-looper time per screen.
                for (int i = 0; i < 600 && next == null; i++) {
                    Thread.sleep(10);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    // Only the current screen's started intents are read; earlier screens are not
                    // polled again.
                    next = shadowOf(screen).getNextStartedActivity();
                }
                // An intent without a component cannot be built as an activity class, so the walk
                // ends there.
                if (next == null || next.getComponent() == null) {
                    break;
                }
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                print(screen);
            }
            System.out.println("reached: " + screen.getClass().getSimpleName());
        } finally {
            server.stop();
        }
    }

    private static void print(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("screen: " + screen.getClass().getName() + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is INVISIBLE or GONE is skipped together with all of its children, even
        // visible ones.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each non-empty text is added on its own line in depth-first order, and Button and
        // EditText are TextView subclasses, so their texts are printed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n  | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
