/*
 * Starts ChatSyncForegroundService with the extras for a NEW_CHAT sync of thread t1 in society s1.
 * It checks that the service has left the foreground once queued main-thread work has run.
 */
package com.app.nobrokerhood.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.services.ChatSyncForegroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The chat notification sync: the service's notification goes once one read of the thread has arrived. */
@RunWith(RobolectricTestRunner.class)
public class ChatSyncServiceTest {
    @Test
    public void notificationGoesOnceTheThreadIsRead() {
        Intent start = new Intent(DoorAppController.getInstance(), ChatSyncForegroundService.class)
                .putExtra("inputExtra", "Syncing chat").putExtra("societyId", "s1").putExtra("threadId", "t1")
                .putExtra("chatType", "NEW_CHAT");
        ServiceController<ChatSyncForegroundService> service = Robolectric.buildService(ChatSyncForegroundService.class, start).create();
        // Uses flags 0 and startId 1; idling the main looper next lets posted callbacks run before
        // the foreground state is checked.
        service.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }
}
