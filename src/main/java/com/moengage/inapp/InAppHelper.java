/*
 * Lazily created singleton that owns an InAppStateStore and exposes two entry points, one for
 * self-handled in-apps and one for showing in-apps on demand. Both first require InAppController
 * to report the module as enabled, then require canShowInApp. When canShowInApp fails they set a
 * pending flag on the controller instead of acting. showInApp also refuses unless lifecycle
 * in-apps are opted out in SdkConfig.
 */
package com.moengage.inapp;

import android.content.Context;

import com.moengage.core.Logger;
import com.moengage.core.SdkConfig;
import com.moengage.inapp.store.InAppStateStore;

public class InAppHelper {

    private static InAppHelper instance;
    /**
     * Created once in the private constructor, so every getDataStore call returns the same store.
     */
    private InAppStateStore dataStore;

    private InAppHelper(){
        this.dataStore = new InAppStateStore();
    }

    public static InAppHelper getInstance() {
        // The lock is taken only while instance is null; the second check stops two threads that
        // both saw null from creating two helpers.
        if (instance == null) {
            synchronized (InAppHelper.class) {
                if (instance == null) {
                    instance = new InAppHelper();
                }
            }
        }
        return instance;
    }

    public InAppStateStore getDataStore() {
        return dataStore;
    }

    public void getSelfHandledInApp(Context context) {
        Logger.verbose("InApp_4.2.03_MoEInAppHelper getSelfHandledInApp() : Inside getSelfHandledInApp() will try to return in-app if possible.");

        if (!InAppController.getInstance().isModuleEnabled(context)) {
            Logger.verbose("InApp_4.2.03_MoEInAppHelper getSelfHandledInApp() : InApp Module is disabled. Cannot show in-app.");
            return;
        }
        if (!InAppController.getInstance().canShowInApp()) {
            Logger.verbose("InApp_4.2.03_MoEInAppHelper getSelfHandledInApp() : Either campaign sync is pending or campaign cannot be shown because of global delay.");
            // The request is recorded as pending on the controller rather than simply discarded.
            InAppController.getInstance().setSelfHandledPending(true);
            return;
        }
        Logger.verbose("InApp_4.2.03_MoEInAppHelper getSelfHandledInApp() : Will try to return self handled in-app.");
        InAppController.getInstance().fetchSelfHandledInApp(context);
    }

    /**
     * Method to show in-app campaign.
     *
     * @param context calling context
     */
    public void showInApp(Context context) {
        Logger.verbose("InApp_4.2.03_MoEInAppHelper showInApp() : Inside showInApp() will try to show in-app if possible.");
        if (!InAppController.getInstance().isModuleEnabled(context)) {
            Logger.verbose("InApp_4.2.03_MoEInAppHelper showInApp() : InApp Module is disabled. Cannot show in-app.");
            return;
        }
        // This API requires the opt-out; without it the call is refused with an error log and,
        // unlike the next check, no pending flag is set.
        if (!SdkConfig.getConfig().isLifecycleInAppOptedOut) {
            Logger.error("InApp_4.2.03_MoEInAppHelper showInApp() : Hasn't opted out of lifecycle campaign. Cannot show campaigns using this method. Opt out of default display in the MoEngage.Builder to use this API");
            return;
        }
        if (!InAppController.getInstance().canShowInApp()) {
            Logger.verbose("InApp_4.2.03_MoEInAppHelper showInApp() : Either campaign sync is pending or campaign cannot be shown because of global delay.");
            InAppController.getInstance().setShowInAppPending(true);
            return;
        }
        Logger.verbose("InApp_4.2.03_MoEInAppHelper showInApp() : Will try to show in-app");
        InAppController.getInstance().showInApp(context);
    }
}
