package com.app.nobrokerhood.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.app.nobrokerhood.R;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.activities.MyFamilyMemberActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.backend.BackendServer;

/** K5: adding a family member from My Family. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTenantTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void familyMemberIsAddedThroughNameAndNumber() throws Exception {
        TestSupport.signIn();
        MyFamilyMemberActivity family = Robolectric.buildActivity(MyFamilyMemberActivity.class, new Intent()).setup().get();
        family.findViewById(R.id.addFamilyLinearLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) family.findViewById(R.id.nameEditText)).setText("Ravi Rao");
        ((EditText) family.findViewById(R.id.numberEditText)).setText("9876500002");
        family.findViewById(R.id.nextTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        family.findViewById(R.id.addMemberTextView).performClick();
        TestSupport.waitFor(() -> !server.store().where("family", "ownerUserId", "u1").isEmpty());
        List<JsonObject> rows = server.store().where("family", "ownerUserId", "u1");
        assertEquals("Ravi Rao", rows.get(0).get("name").getAsString());
        assertTrue(rows.get(0).get("phone").getAsString().replace(" ", "").endsWith("9876500002"));
        TestSupport.waitFor(() -> family.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }
}
