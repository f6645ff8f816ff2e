/*
 * Checks that attaching PermissionFragment asks for exactly the handler's permissions, passes the
 * answer to the handler, and does not ask again on a later pause and resume.
 */
package com.truecaller.android.sdk.clients.k;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PermissionFragmentTest {
    @Test
    public void asksOnceOnResumeAndHandsTheAnswerToTheHandler() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG};
        StringBuilder answers = new StringBuilder();
        PermissionFragment fragment = new PermissionFragment();
        fragment.setRequestPermissionHandler(new RequestPermissionHandler(Arrays.asList(asked), () -> answers.append("granted"), () -> answers.append("denied")));

        // commitNow runs the fragment's lifecycle at once, so its permission request is already
        // recorded on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "permissions").commitNow();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(asked, request.requestedPermissions);
        // One grant and one denial: the handler runs onDenied unless every result is granted, so
        // only "denied" is appended.
        activity.onRequestPermissionsResult(request.requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("denied", answers.toString());

        controller.pause().resume();
        // The same request object means no new request was recorded after resuming.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }
}
