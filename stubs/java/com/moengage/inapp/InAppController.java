// Stand-in for the MoEngage in-app module's controller. The app's start syncs the user's campaigns
// from the SDK's server (v3/campaigns/inapp/live, the backend stand-in). The controller watches the
// app's screens and on each one calls InAppHelper.showInApp; once the campaigns are synced, the one
// that InAppEvaluator picks for the screen shows its message over the screen, and a tap on it runs
// its actions (NAVIGATE, DISMISS) through ActionManager. Shows and taps are recorded in the in-app
// repository (UpdateCampaignStateTask), whose state the evaluator's rules read.
package com.moengage.inapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.moe.pushlibrary.MoEHelper;
import com.moengage.core.Logger;
import com.moengage.core.RestUtils;
import com.moengage.core.model.RequestParams;
import com.moengage.core.rest.NetworkRequest;
import com.moengage.core.rest.ResponseReader;
import com.moengage.inapp.model.InAppCampaign;
import com.moengage.inapp.model.actions.Action;
import com.moengage.inapp.model.actions.NavigationAction;
import com.moengage.inapp.model.campaign.Campaign;
import com.moengage.inapp.model.campaign.CampaignMeta;
import com.moengage.inapp.model.campaign.CampaignState;
import com.moengage.inapp.model.enums.ActionType;
import com.moengage.inapp.model.enums.CampaignAction;
import com.moengage.inapp.model.enums.NavigationType;
import com.moengage.inapp.repository.InAppRepository;
import com.moengage.inapp.task.UpdateCampaignStateTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InAppController implements Application.ActivityLifecycleCallbacks {
    private static InAppController instance;

    public final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, JSONObject> payloads = new HashMap<>();
    private Activity currentActivity;
    private View shownView;
    private boolean synced;
    private boolean showInAppPending;
    private boolean selfHandledPending;

    public static synchronized InAppController getInstance() {
        if (instance == null) instance = new InAppController();
        return instance;
    }

    public String getCurrentActivityName() {
        return currentActivity == null ? null : currentActivity.getClass().getName();
    }

    public boolean isModuleEnabled(Context context) {
        return true;
    }

    /** True once campaigns are synced. */
    public boolean canShowInApp() {
        return synced;
    }

    public void setShowInAppPending(boolean pending) {
        showInAppPending = pending;
    }

    public void setSelfHandledPending(boolean pending) {
        selfHandledPending = pending;
    }

    /** Fetches the campaigns off the main thread; a show asked for meanwhile waits for them. */
    public void syncCampaigns(final Context context) {
        synced = false;
        new Thread(() -> {
            try {
                RequestParams params = RestUtils.getRequestParams(context);
                NetworkRequest request = RestUtils.createRequest(RestUtils.getBaseUriBuilder()
                        .appendEncodedPath("v3/campaigns/inapp/live").build(), NetworkRequest.RequestMethod.POST, params);
                request.setBody(new JSONObject().put("query_params", params.queryParams.build()));
                JSONArray campaigns = new JSONObject(new ResponseReader(request.execute()).read().body).getJSONArray("campaigns");
                handler.post(() -> onSynced(context, campaigns));
            } catch (Exception e) {
                Logger.error("InAppController syncCampaigns() : ", e);
            }
        }).start();
    }

    private void onSynced(Context context, JSONArray campaigns) {
        InAppRepository repository = InAppRepositoryProvider.getInstance().getRepository(context);
        repository.memoryCache.campaigns.clear();
        try {
            for (int i = 0; i < campaigns.length(); i++) {
                JSONObject campaign = campaigns.getJSONObject(i);
                String id = campaign.getString("campaignId");
                Set<String> contexts = new HashSet<>();
                JSONArray contextList = campaign.optJSONArray("contexts");
                for (int j = 0; contextList != null && j < contextList.length(); j++) contexts.add(contextList.getString(j));
                repository.memoryCache.campaigns.add(new Campaign(new CampaignMeta(id, campaign.getLong("expiry"),
                        new CampaignMeta.DisplayControl(new CampaignMeta.Rules(campaign.optString("screenName", null), contexts)),
                        new CampaignMeta.DeliveryControl(campaign.optBoolean("persistent"), new CampaignMeta.FrequencyCapping(
                                campaign.optBoolean("ignoreGlobalDelay"), campaign.optLong("maxCount"), campaign.optLong("minimumDelay")))),
                        new CampaignState(0, 0, false)));
                repository.localRepository.addCampaign(new com.moengage.inapp.model.meta.Campaign(
                        new com.moengage.inapp.model.meta.Campaign.Payload(id, campaign.optString("templateType")),
                        new com.moengage.inapp.model.meta.CampaignState(0, 0, false)));
                payloads.put(id, campaign);
            }
        } catch (JSONException e) {
            Logger.error("InAppController onSynced() : ", e);
            return;
        }
        synced = true;
        if (showInAppPending) showInApp(context);
    }

    /** Shows on the current screen the first eligible campaign, with the state its shows and taps left. */
    public void showInApp(Context context) {
        showInAppPending = false;
        final Activity activity = currentActivity;
        // one in-app at a time on a screen
        if (activity == null || (shownView != null && shownView.getContext() == activity && shownView.getParent() != null)) return;
        InAppRepository repository = InAppRepositoryProvider.getInstance().getRepository(context);
        List<Campaign> campaigns = new ArrayList<>();
        for (Campaign campaign : repository.memoryCache.campaigns) {
            com.moengage.inapp.model.meta.CampaignState state = repository.localRepository.getCampaign(campaign.campaignMeta.campaignId).state;
            campaigns.add(new Campaign(campaign.campaignMeta, new CampaignState(state.impressionCount, state.lastShownTime, state.clicked)));
        }
        Campaign eligible = new InAppEvaluator().getFirstEligibleCampaign(campaigns,
                repository.localRepository.getDelayState(), MoEHelper.getInstance(context).getInAppContext());
        if (eligible == null) return;
        JSONObject payload = payloads.get(eligible.campaignMeta.campaignId);
        final InAppCampaign campaign = new InAppCampaign(eligible.campaignMeta.campaignId, payload.optString("campaignName"));
        final List<Action> actions = new ArrayList<>();
        try {
            JSONArray list = payload.optJSONArray("actions");
            for (int i = 0; list != null && i < list.length(); i++) actions.add(action(list.getJSONObject(i)));
        } catch (JSONException | IllegalArgumentException e) {
            Logger.error("InAppController showInApp() : ", e);
            return;
        }
        // The message is shown as a plain dark TextView, unlike the SDK, which builds the view
        // from the campaign's template.
        final TextView view = new TextView(activity);
        view.setText(payload.optString("message"));
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        view.setPadding(48, 48, 48, 48);
        view.setOnClickListener(v -> {
            new UpdateCampaignStateTask(activity, CampaignAction.CLICKED, campaign.campaignId).execute();
            for (Action action : actions) new ActionManager().performAction(activity, view, action, campaign);
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        shownView = view;
        new UpdateCampaignStateTask(context, CampaignAction.SHOWN, campaign.campaignId).execute();
    }

    private static Action action(JSONObject action) throws JSONException {
        ActionType type = ActionType.valueOf(action.getString("type"));
        if (type != ActionType.NAVIGATE) return new Action(type);
        return new NavigationAction(NavigationType.valueOf(action.getString("navigationType")), action.getString("url"), null);
    }

    /**
     * Only clears the pending flag; unlike the SDK, no self-handled campaign is fetched or handed
     * to the app.
     */
    public void fetchSelfHandledInApp(Context context) {
        selfHandledPending = false;
    }

    public void dismissInApp(InAppCampaign campaign, Context context, View view) {
        if (view != null && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    public void removeCampaign(InAppCampaign campaign) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        InAppHelper.getInstance().showInApp(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentActivity == activity) currentActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
