package com.app.nobrokerhood.forum;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.SigninResponse;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.utilities.AppUtils;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** The forum/ticket part's tests: the seed user signed in through the app, against the backend stand-in on 18080. */
final class ForumTestSupport {
    private ForumTestSupport() {
    }

    /** Runs the main looper until the condition holds (Volley answers on other threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void signIn() throws Exception {
        DoorAppController app = DoorAppController.getInstance();
        PreferenceStore.getInstance().putString(app, "user_email", "asha.rao@example.com");
        PreferenceStore.getInstance().putString(app, "user_password", "Asha@1234");
        final Object[] done = new Object[1];
        AppUtils.getInstance().loginUser(app, new ResponseCallback<SigninResponse>() {
            @Override
            public void onSuccess(SigninResponse result) {
                AppUtils.getInstance().refreshUserData(app, new ResponseCallback<UserDataWrapper>() {
                    @Override
                    public void onSuccess(UserDataWrapper data) {
                        done[0] = data;
                    }

                    @Override
                    public void onError(VolleyError error) {
                        done[0] = error;
                    }
                });
            }

            @Override
            public void onError(VolleyError error) {
                done[0] = error;
            }
        });
        waitFor(() -> done[0] != null);
        assertTrue("sign-in failed: " + done[0], done[0] instanceof UserDataWrapper);
        PreferenceStore.getInstance().putString(app, "society_id", "s1");
    }

    /** Lays the list out and taps its row at position. */
    static void tapRow(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Opens the screen that the activity started for a result, lets it answer, and hands the answer back. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent started = shadowOf(from).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    static void answer(Activity from, Activity picker) {
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
