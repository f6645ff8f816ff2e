package start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (README): runs the app from its launcher under Robolectric, with the backend
 * stand-in on this machine, and prints each screen it reaches. -Dstart.user=phone:password starts
 * as that user, signed in.
 */
public class StartApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LauncherRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("start failed: " + failure.getTrace());
        }
        // The exit code is 1 when the run failed. System.exit ends the JVM even if threads are
        // still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
