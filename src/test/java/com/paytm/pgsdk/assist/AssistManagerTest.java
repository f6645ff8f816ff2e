package com.paytm.pgsdk.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.paytm.pgsdk.assist.common.AssistSettings;
import com.paytm.pgsdk.assist.common.PaymentFragment;
import com.paytm.pgsdk.easypay.utils.EasypayLoaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;
import stubs.backend.Store;

@RunWith(RobolectricTestRunner.class)
public class AssistManagerTest {
    @Test
    public void enableRequestShowsTheAssistPanel() throws Exception {
        BackendServer server = BackendServer.start(0);
        try {
            AssistSettings.SERVER = server.url();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            FrameLayout container = new FrameLayout(activity);
            container.setId(View.generateViewId());
            activity.setContentView(container);
            AssistManager manager = AssistManager.getInstance();
            manager.init(RuntimeEnvironment.getApplication(), true, true, container.getId(), new WebView(activity),
                    activity, "session-1", "MID42");

            manager.startAssist();
            for (int i = 0; i < 100 && activity.getFragmentManager().findFragmentById(container.getId()) == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            assertEquals("MID42", Store.str(server.store().table("assist_merchants").get(0), "mid"));
            assertTrue(activity.getFragmentManager().findFragmentById(container.getId()) instanceof PaymentFragment);
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(EasypayLoaderService.class.getName(), service.getComponent().getClassName());
            assertTrue(service.getBooleanExtra("enableEasyPay", false));
        } finally {
            server.stop();
        }
    }
}
