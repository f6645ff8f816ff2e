/*
 * Executes the actions attached to an in-app campaign when the user interacts with it.
 * performAction dispatches on the action type to one private handler per type. Each handler checks
 * that the action object has the matching subclass and validates its fields. It then starts an
 * intent, writes to the clipboard, tracks data or notifies the app. Condition and user-input
 * actions read a rating widget from the shown view and pass nested actions back into
 * performAction, so actions can nest. Invalid input is logged and the action skipped, and
 * exceptions stop at performAction.
 */
package com.moengage.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.moe.pushlibrary.MoEHelper;
import com.moe.pushlibrary.activities.MoEActivity;
import com.moe.pushlibrary.utils.ClipboardUtils;
import com.moengage.core.BaseActionManager;
import com.moengage.core.CoreUtils;
import com.moengage.core.Logger;
import com.moengage.core.MoEProperties;
import com.moengage.evaluator.ConditionEvaluator;
import com.moengage.inapp.model.ActionEvent;
import com.moengage.inapp.model.InAppCampaign;
import com.moengage.inapp.model.actions.Action;
import com.moengage.inapp.model.actions.CallAction;
import com.moengage.inapp.model.actions.ConditionAction;
import com.moengage.inapp.model.actions.ConditionBranch;
import com.moengage.inapp.model.actions.CopyAction;
import com.moengage.inapp.model.actions.CustomAction;
import com.moengage.inapp.model.actions.NavigationAction;
import com.moengage.inapp.model.actions.ShareAction;
import com.moengage.inapp.model.actions.SmsAction;
import com.moengage.inapp.model.actions.TrackDataAction;
import com.moengage.inapp.model.actions.UserInputAction;
import com.moengage.inapp.model.enums.ActionType;
import com.moengage.inapp.model.enums.NavigationType;
import com.moengage.inapp.store.InAppStateStore;
import com.moengage.widgets.MoERatingBar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseActionManager, whose phone validation and call and share intent helpers the handlers
 * here call.
 */
public class ActionManager extends BaseActionManager {

    /**
     * Returns the URL as parsed when there are no query params. Otherwise it appends each entry
     * with its value converted to a string, e.g. params {a: 1, b: true} add a=1 and b=true in the
     * map's iteration order.
     */
    private Uri buildNavigationUri(NavigationAction navigationAction) {
        Uri uri = Uri.parse(navigationAction.url);
        if (null == navigationAction.queryParams) {
            return uri;
        }
        Uri.Builder uriBuilder = uri.buildUpon();
        for (Map.Entry<String, Object> keyValPair : navigationAction.queryParams.entrySet()) {
            uriBuilder.appendQueryParameter(keyValPair.getKey(), String.valueOf(keyValPair.getValue()));
        }
        return uriBuilder.build();
    }

    private void callAction(Context context, Action action, String campaignId) {
        Logger.info("InApp_4.2.03_ActionManager callAction() : will try to trigger call intent");
        if (!(action instanceof CallAction)) {
            Logger.info("InApp_4.2.03_ActionManager callAction() : Not a valid call action. Campaign-id: " + campaignId);
            return;
        }
        CallAction callAction = (CallAction) action;
        Logger.info("InApp_4.2.03_ActionManager callAction() : Call Action: " + callAction);
        // Requires a non-empty number that also passes the base class's isValidPhoneNumber check
        // before anything is handed to startCallIntent.
        if (CoreUtils.isEmpty(callAction.phoneNumber) || !isValidPhoneNumber(callAction.phoneNumber)) {
            Logger.info("InApp_4.2.03_ActionManager callAction() : Phone number is empty, aborting action. Campaign-id: " + campaignId);
            return;
        }
        startCallIntent(context, callAction.phoneNumber);
    }

    /**
     * Reads the current rating from the referenced rating widget, then evaluates every branch
     * against {"rating": value}. All branches whose condition holds run their actions, not just
     * the first match.
     */
    private void conditionAction(Activity activity, View view, Action action, final InAppCampaign campaign) {
        try {
            Logger.info("InApp_4.2.03_ActionManager conditionAction() : Will try to perform actionType based on condition.");
            if (!(action instanceof ConditionAction)) {
                Logger.info("InApp_4.2.03_ActionManager conditionAction() : Not a valid Condition actionType. Will return. Campaign-id: " + campaign.campaignId);
                return;
            }
            ConditionAction conditionAction = (ConditionAction) action;
            Logger.info("InApp_4.2.03_ActionManager conditionAction() : Condition Action: " + conditionAction);
            // widget ids are offset by 30000 when the views are generated
            View compView = view.findViewById(conditionAction.viewId + 30000);

            // With viewId 5 the lookup above searched for 30005; a missing or non-rating view ends
            // the action without running any branch.
            if (compView == null) {
                Logger.info("InApp_4.2.03_ActionManager userInputAction() : Did not find widget with the given id.");
                return;
            }

            if (!(compView instanceof MoERatingBar)) {
                Logger.info("InApp_4.2.03_ActionManager userInputAction() : Given view is not a rating widget.");
                return;
            }
            // Only the rating is exposed to the conditions; no other widget state is read.
            float rating = ((MoERatingBar) compView).getRating();
            JSONObject conditionInput = new JSONObject();
            conditionInput.put("rating", rating);
            for (ConditionBranch branch : conditionAction.branches) {
                // buildFilterJson wraps the single branch condition in an "and" filter group, the
                // shape ConditionEvaluator is given together with the rating input.
                if (new ConditionEvaluator(buildFilterJson(branch.condition), conditionInput).evaluate()) {
                    for (Action branchAction : branch.actions) {
                        // Each nested performAction catches its own exceptions, so a failing
                        // branch action does not stop the remaining ones.
                        performAction(activity, view, branchAction, campaign);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("InApp_4.2.03_ActionManager conditionAction() : ", e);
        }
    }

    /**
     * Copies only non-empty text; the label is passed through to ClipboardUtils unchanged.
     */
    private void copyAction(Context context, Action action, String campaignId) {
        Logger.info("InApp_4.2.03_ActionManager copyAction() : will try to copy text on clipboard");
        if (!(action instanceof CopyAction)) {
            Logger.info("InApp_4.2.03_ActionManager copyAction() : Not a valid copy action. Campaign-id: " + campaignId);
            return;
        }
        CopyAction copyAction = (CopyAction) action;
        Logger.info("InApp_4.2.03_ActionManager copyAction() : Copy Action: " + copyAction);
        if (CoreUtils.isEmpty(copyAction.text)) {
            Logger.info("InApp_4.2.03_ActionManager copyAction() : Text to copy is empty, aborting action. Campaign id: " + campaignId);
            return;
        }
        ClipboardUtils.copyToClipboard(context, copyAction.text, copyAction.label);
    }

    /**
     * The callback is posted to the in-app controller's handler, so notifyCustomAction runs on
     * that handler's thread rather than inside this call. The values the anonymous Runnable
     * captures are final for that reason.
     */
    private void customAction(Action action, final InAppCampaign campaign) {
        Logger.info("InApp_4.2.03_ActionManager customAction() : will try to trigger a custom action callback");
        if (!(action instanceof CustomAction)) {
            Logger.info("InApp_4.2.03_ActionManager customAction() : Not a valid custom action. Camapaign-id: " + campaign.campaignId);
            return;
        }
        final CustomAction customAction = (CustomAction) action;

        final InAppStateStore stateStore = InAppHelper.getInstance().getDataStore();
        InAppController.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                stateStore.notifyCustomAction(new ActionEvent(campaign.campaignId, campaign.campaignName, customAction));
            }
        });
    }

    private void dismissAction(Activity activity, Action action, View view, InAppCampaign campaign) {
        Logger.info("InApp_4.2.03_ActionManager dismissAction() : Will try to dismiss in-app");
        InAppController.getInstance().dismissInApp(campaign, activity.getApplicationContext(), view);
        InAppController.getInstance().removeCampaign(campaign);
    }

    /**
     * For every navigation type except rich landing, the app gets the first chance through
     * handleNavigation; if that returns true, nothing is started here. Otherwise the type picks
     * the intent: SCREEN treats the URL as an activity class name and passes query params as
     * string extras, RICH_LANDING opens MoEActivity with the full URL, and DEEP_LINKING fires
     * ACTION_VIEW on it. A ClassNotFoundException from an unknown class name propagates to
     * performAction, which logs it.
     */
    private void navigateAction(Activity activity, Action action, InAppCampaign campaign) throws ClassNotFoundException {
        Logger.info("InApp_4.2.03_ActionManager navigateAction() : Will try to navigate user");
        if (!(action instanceof NavigationAction)) {
            Logger.info("InApp_4.2.03_ActionManager navigateAction() : Not a valid navigation action. Campaign-id: " + campaign.campaignId);
            return;
        }
        NavigationAction navigationAction = (NavigationAction) action;
        Logger.info("InApp_4.2.03_ActionManager navigateAction() : Navigation Action: " + navigationAction.toString());
        if (CoreUtils.isEmpty(navigationAction.url)) {
            Logger.info("InApp_4.2.03_ActionManager navigateAction() : Navigation url empty, aborting action. Campaign id: " + campaign.campaignId);
            return;
        }

        InAppStateStore stateStore = InAppHelper.getInstance().getDataStore();
        if (navigationAction.navigationType != NavigationType.RICH_LANDING && stateStore.handleNavigation(new ActionEvent(campaign.campaignId, campaign.campaignName, navigationAction))) {
            Logger.info("InApp_4.2.03_ActionManager navigateAction() : Navigation handled by the app, SDK need not take any action");
            return;
        }

        Intent packageIntent = null;
        switch (navigationAction.navigationType) {
            case SCREEN:
                // Class.forName needs the fully qualified class name, and the resolved class is
                // used as the intent's target component.
                packageIntent = new Intent(activity, Class.forName(navigationAction.url));
                Bundle bundle = new Bundle();
                if (navigationAction.queryParams != null) {
                    for (Map.Entry<String, Object> keyValPair : navigationAction.queryParams.entrySet()) {
                        bundle.putString(keyValPair.getKey(), String.valueOf(keyValPair.getValue()));
                    }
                    if (!bundle.isEmpty()) {
                        packageIntent.putExtras(bundle);
                    }
                }
                break;
            case RICH_LANDING:
                packageIntent = new Intent(activity, MoEActivity.class);
                // The URL passed here includes the query params added by buildNavigationUri, and
                // isEmbeddedWebView is set alongside it.
                packageIntent.putExtra("gcm_webUrl", buildNavigationUri(navigationAction).toString());
                packageIntent.putExtra("isEmbeddedWebView", true);
                break;
            case DEEP_LINKING:
                packageIntent = new Intent(Intent.ACTION_VIEW, buildNavigationUri(navigationAction));
                break;
        }
        // A null intent means the navigation type matched none of the cases, so nothing is
        // started.
        if (packageIntent != null)
            activity.startActivity(packageIntent);
    }

    /**
     * Empty share text aborts the action; otherwise the base class's startShareIntent builds the
     * share intent from the text.
     */
    private void shareAction(Context context, Action action, String campaignId) {
        Logger.info("InApp_4.2.03_ActionManager shareAction() : will try to share text");
        if (!(action instanceof ShareAction)) {
            Logger.info("InApp_4.2.03_ActionManager shareAction() : Not a valid share action. Campaign-id: " + campaignId);
            return;
        }

        ShareAction shareAction = (ShareAction) action;
        Logger.info("InApp_4.2.03_ActionManager shareAction() : Share Action: " + shareAction);
        if (CoreUtils.isEmpty(shareAction.text)) {
            Logger.info("InApp_4.2.03_ActionManager shareAction() : Text to share is empty, aborting action. Campaign id: " + campaignId);
            return;
        }
        startShareIntent(context, shareAction.text);
    }

    private void smsAction(Context context, Action action, String campaignId) {
        Logger.info("InApp_4.2.03_ActionManager smsAction() : will try to trigger sms intent");
        if (!(action instanceof SmsAction)) {
            Logger.info("InApp_4.2.03_ActionManager smsAction() : Not a valid sms action returning. Campaign-id: " + campaignId);
            return;
        }
        SmsAction smsAction = (SmsAction) action;
        Logger.info("InApp_4.2.03_ActionManager smsAction() : Sms Action: " + smsAction);
        // Both the number and the body are required; the number forms an smsto: URI and the body
        // goes in the sms_body extra.
        if (CoreUtils.isEmpty(smsAction.phoneNumber) || CoreUtils.isEmpty(smsAction.body)) {
            Logger.info("InApp_4.2.03_ActionManager smsAction() : Either number or body is null Campaign id: " + campaignId);
            return;
        }
        Uri smsUri = Uri.parse("smsto:" + smsAction.phoneNumber);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
        intent.putExtra("sms_body", smsAction.body);
        context.startActivity(intent);
    }

    private void trackAction(Context context, Action action, String campaignId) {
        Logger.info("InApp_4.2.03_ActionManager trackAction() : Will try to track data.");
        if (!(action instanceof TrackDataAction)) {
            Logger.info("InApp_4.2.03_ActionManager trackAction() : Not a valid track action. Campaign-id: " + campaignId);
            return;
        }
        TrackDataAction trackDataAction = (TrackDataAction) action;
        // Track types other than EVENT and USER_ATTRIBUTE are ignored.
        switch (trackDataAction.trackType) {
            case EVENT:
                trackEvent(context, trackDataAction, campaignId);
                break;
            case USER_ATTRIBUTE:
                trackUserAttribute(context, trackDataAction, campaignId);
                break;
        }
    }

    private void trackEvent(Context context, TrackDataAction trackDataAction, String campaignId) {
        Logger.info("InApp_4.2.03_ActionManager trackEvent() : Will try to track event");
        // The name is trimmed, so a whitespace-only name is rejected and the trimmed name is what
        // gets tracked.
        if (CoreUtils.isEmpty(trackDataAction.name.trim())) {
            Logger.info("InApp_4.2.03_ActionManager trackEvent() : Event name is empty cannot track event. Campaign id: " + campaignId);
            return;
        }

        // Each property is copied as-is; a null properties map produces an event with an empty
        // property set.
        MoEProperties properties = new MoEProperties();
        if (trackDataAction.properties != null) {
            for (Map.Entry<String, Object> keyValPair : trackDataAction.properties.entrySet()) {
                properties.addProperty(keyValPair.getKey(), keyValPair.getValue());
            }
        }
        MoEHelper.getInstance(context).trackEvent(trackDataAction.name.trim(), properties);
    }

    private void trackUserAttribute(Context context, TrackDataAction trackDataAction, String campaignId) {
        Logger.info("InApp_4.2.03_ActionManager trackUserAttribute() : Will try to track user attribute");
        if (CoreUtils.isEmpty(trackDataAction.name.trim())) {
            Logger.info("InApp_4.2.03_ActionManager trackUserAttribute() : Cannot track user attribute with empty name. Campaign id: " + campaignId);
            return;
        }
        // Unlike the rating path in userInputAction, this stores the action's own configured
        // value.
        MoEHelper.getInstance(context).setUserAttribute(trackDataAction.name.trim(), trackDataAction.value);
    }

    /**
     * Example: a condition C becomes {"filter_operator": "and", "filters": [C]}.
     */
    private JSONObject buildFilterJson(JSONObject filterData) throws JSONException {
        JSONObject finalCondition = new JSONObject();
        finalCondition.put("filter_operator", "and");
        JSONArray filters = new JSONArray();
        filters.put(filterData);
        finalCondition.put("filters", filters);
        return finalCondition;
    }

    /**
     * Only the RATING input type is handled: it reads the rating widget and applies the nested
     * actions with that rating. TRACK_DATA children are handled here so the rating can be
     * injected; all other children go through performAction.
     */
    private void userInputAction(Activity activity, View view, Action action, InAppCampaign campaign) {
        Logger.info("InApp_4.2.03_ActionManager userInputAction() : Will try to capture user input.");
        if (!(action instanceof UserInputAction)) {
            Logger.info("InApp_4.2.03_ActionManager userInputAction() : Not a valid User-Input action returning. Campaign-id:" + campaign);
            return;
        }
        UserInputAction userInputAction = (UserInputAction) action;
        Logger.info("InApp_4.2.03_ActionManager userInputAction() : User Input Action: " + userInputAction);
        switch (userInputAction.inputType) {
            case RATING:
                // widget ids are offset by 30000 when the views are generated
                View compView = view.findViewById(userInputAction.viewId + 30000);

                if (compView == null) {
                    Logger.info("InApp_4.2.03_ActionManager userInputAction() : Did not find widget with the given id.");
                    return;
                }

                if (!(compView instanceof MoERatingBar)) {
                    Logger.info("InApp_4.2.03_ActionManager userInputAction() : Given view is not a rating widget.");
                    return;
                }
                float rating = ((MoERatingBar) compView).getRating();

                // Children run in list order, and each sees the same rating value.
                for (Action uiAction : userInputAction.actions) {
                    if (uiAction.type == ActionType.TRACK_DATA) {
                        // The cast assumes any action typed TRACK_DATA is a TrackDataAction.
                        // Otherwise the exception reaches performAction's catch, and the remaining
                        // child actions are skipped.
                        TrackDataAction trackDataAction = (TrackDataAction) uiAction;
                        switch (trackDataAction.trackType) {
                            case EVENT:
                                if (trackDataAction.properties == null) {
                                    trackDataAction.properties = new HashMap<String, Object>();
                                }
                                // The rating is written into the action's own properties map, so
                                // it stays on that object and is overwritten on the next run. E.g.
                                // a rating of 4.0 tracks the event with rating=4.0 alongside its
                                // other properties.
                                trackDataAction.properties.put("rating", rating);
                                trackEvent(activity, trackDataAction, campaign.campaignId);
                                break;
                            case USER_ATTRIBUTE:
                                // For user attributes, the rating replaces the action's configured
                                // value and is stored as a numeric attribute under the trimmed
                                // name.
                                MoEHelper.getInstance(activity).setNumericUserAttribute(trackDataAction.name.trim(), rating);
                                break;
                        }
                    } else {
                        performAction(activity, view, uiAction, campaign);
                    }
                }
                break;
        }
    }


    /**
     * Entry point for every action, including nested ones from condition and user-input actions.
     * Every exception raised by a handler is caught and logged here, so a failing action never
     * reaches the caller, and sibling actions dispatched through here keep running. Types outside
     * the listed cases are only logged.
     */
    void performAction(Activity activity, View view, Action action, final InAppCampaign campaign) {
        try {
            switch (action.type) {
                case SMS:
                    // The Activity is passed where a Context is needed, so the intents that
                    // handlers start are launched from the current activity.
                    smsAction(activity, action, campaign.campaignId);
                    break;
                case CALL:
                    callAction(activity, action, campaign.campaignId);
                    break;
                case SHARE:
                    shareAction(activity, action, campaign.campaignId);
                    break;
                case NAVIGATE:
                    navigateAction(activity, action, campaign);
                    break;
                case DISMISS:
                    dismissAction(activity, action, view, campaign);
                    break;
                case TRACK_DATA:
                    trackAction(activity, action, campaign.campaignId);
                    break;
                case COPY_TEXT:
                    copyAction(activity, action, campaign.campaignId);
                    break;
                case CONDITION_ACTION:
                    conditionAction(activity, view, action, campaign);
                    break;
                case CUSTOM_ACTION:
                    customAction(action, campaign);
                    break;
                case USER_INPUT:
                    userInputAction(activity, view, action, campaign);
                    break;
                default:
                    Logger.info("InApp_4.2.03_ActionManager onActionPerformed() : Not a valid action.");
            }
        } catch (Exception e) {
            Logger.error("InApp_4.2.03_ActionManager onActionPerformed() : ", e);
        }


    }

}
