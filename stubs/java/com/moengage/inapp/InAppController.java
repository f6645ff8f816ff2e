// Stand-in for the MoEngage in-app module's controller. No campaign server is reached here, so no
// campaign is ever synced: the module is on, but nothing can be shown and show requests stay pending.
package com.moengage.inapp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.moengage.inapp.model.InAppCampaign;

public class InAppController {
    private static InAppController instance;

    public final Handler handler = new Handler(Looper.getMainLooper());
    private String currentActivityName;
    private boolean showInAppPending;
    private boolean selfHandledPending;

    public static synchronized InAppController getInstance() {
        if (instance == null) instance = new InAppController();
        return instance;
    }

    public String getCurrentActivityName() {
        return currentActivityName;
    }

    public boolean isModuleEnabled(Context context) {
        return true;
    }

    /** True once campaigns are synced, which never happens without a campaign server. */
    public boolean canShowInApp() {
        return false;
    }

    public void setShowInAppPending(boolean pending) {
        showInAppPending = pending;
    }

    public void setSelfHandledPending(boolean pending) {
        selfHandledPending = pending;
    }

    public void showInApp(Context context) {
        showInAppPending = false;
    }

    public void fetchSelfHandledInApp(Context context) {
        selfHandledPending = false;
    }

    public void dismissInApp(InAppCampaign campaign, Context context, View view) {
        if (view != null && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    public void removeCampaign(InAppCampaign campaign) {
    }
}
