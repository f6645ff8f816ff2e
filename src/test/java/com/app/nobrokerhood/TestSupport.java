package com.app.nobrokerhood;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.callbacks.ResponseCallback;
import com.app.nobrokerhood.models.SigninResponse;
import com.app.nobrokerhood.models.UserDataWrapper;
import com.app.nobrokerhood.utilities.AppUtils;
import com.app.nobrokerhood.utilities.ChatLoginManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import stubs.backend.BackendServer;

/** What the tests share: the backend stand-in on the app's port, the main looper, the seed user signed in. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The app's server_url is 127.0.0.1:18080; waits while another run on this machine holds the port. */
    public static BackendServer startBackend() throws Exception {
        // FileProvider keeps the first test's files folders for the JVM's life; each test has folders of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // ChatLoginManager keeps the first context that it is given (an earlier test's screen and data) likewise.
        for (String name : new String[]{"instance", "appContext"}) {
            Field chat = ChatLoginManager.class.getDeclaredField(name);
            chat.setAccessible(true);
            chat.set(null, null);
        }
        // Razorpay's advertising-id task waits for Play services for ever: each test gets an AsyncTask thread of its
        // own (Robolectric resets it after the test), so no test's tasks queue behind an earlier test's.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                return BackendServer.start(18080);
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(300);
            }
        }
    }

    /** Runs the main looper until the condition holds (Volley and Rx answer on other threads), for at most 15 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs the seed user (Asha, flat A-101 of society s1) in with stored credentials and stores the user's data, as the splash does; the home tab then parks the flat. */
    public static void signIn() throws Exception {
        signIn("asha.rao@example.com", "Asha@1234");
    }

    public static void signIn(String user, String password) throws Exception {
        DoorAppController app = DoorAppController.getInstance();
        PreferenceStore.getInstance().putString(app, "user_email", user);
        PreferenceStore.getInstance().putString(app, "user_password", password);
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
        PreferenceStore.getInstance().putBoolean(app, "userVerifiedPref", true);
        app.setApartment(AppUtils.getInstance().getSelectedApartment());
    }

    /** Lays the list out and taps its row at position. */
    public static void tapRow(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The gallery's and the file picker's provider: it tells a file's type; the resolver serves its bytes. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return uri.getPath().endsWith(".pdf") ? "application/pdf" : "image/jpeg"; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** A small JPEG picture. */
    public static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A file in the gallery (a picture, or a PDF by its name): the content Uri that the gallery or a file picker hands back. */
    public static Uri picture(String name) {
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        Uri uri = Uri.parse("content://gallery.test/" + name);
        shadowOf(DoorAppController.getInstance().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg()));
        return uri;
    }
}
