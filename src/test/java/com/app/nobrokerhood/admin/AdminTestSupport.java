package com.app.nobrokerhood.admin;

import com.app.doorcore.preferences.PreferenceStore;
import com.app.nobrokerhood.TestSupport;
import com.app.nobrokerhood.app.DoorAppController;
import com.app.nobrokerhood.utilities.AppUtils;
import com.google.gson.JsonArray;

import stubs.backend.BackendServer;

/** The admin part's sign-in: the seed user made admin of society s1 in the stand-in's data. */
final class AdminTestSupport {
    private AdminTestSupport() {
    }

    /** Signs the seed user in and stores the admin flag the way the home screen does (isAdminOfSelectedSociety). */
    static void signInAsAdmin(BackendServer server) throws Exception {
        JsonArray societies = new JsonArray();
        societies.add("s1");
        server.store().byId("users", "u1").add("adminSocieties", societies);
        TestSupport.signIn();
        DoorAppController app = DoorAppController.getInstance();
        PreferenceStore.getInstance().putBoolean(app, "is_admin", AppUtils.getInstance().getStoredUser(app).isAdminOfSelectedSociety());
    }
}
