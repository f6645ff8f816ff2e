/*
 * Decides whether in-app campaigns may be displayed by running each one through a fixed chain of
 * checks that returns the first failing reason or SUCCESS. getFirstEligibleCampaign walks a
 * priority-ordered list and stops at the first campaign that passes. It reports each campaign that
 * failed to InAppTracker, and each campaign after the winner as dropped. The checks read the
 * blocked-screen list from SdkConfig, the current activity name from InAppController, and all
 * timing from the DelayState passed in.
 */
package com.moengage.inapp;

import com.moengage.core.Logger;
import com.moengage.core.CoreUtils;
import com.moengage.core.SdkConfig;
import com.moengage.inapp.model.DelayState;
import com.moengage.inapp.model.enums.EvaluationResult;
import com.moengage.inapp.model.campaign.Campaign;
import com.moengage.inapp.model.campaign.CampaignMeta;
import com.moengage.inapp.model.campaign.CampaignState;

import java.util.List;
import java.util.Set;

public class InAppEvaluator {

    /**
     * A null blocked list allows every screen; only a non-null list that contains currentScreen
     * returns false.
     */
    public boolean canShowOnScreen(String currentScreen, List<String> blockedScreens) {
        if (blockedScreens != null && blockedScreens.contains(currentScreen)) {
            Logger.info("InApp_4.2.03_InAppEvaluator canShowInAppOnActivity() : reason: " +
                    "in-app blocked on screen. Screen Name: " + currentScreen);
            return false;
        }
        return true;
    }

    /**
     * Returns the first campaign in the priority list that is eligible for display, or null if none is.
     *
     * @return eligible campaign or null
     */
    public Campaign getFirstEligibleCampaign(List<Campaign> priorityList, DelayState delayState, List<String> currentContextList) {
        InAppTracker.getInstance().onEvaluationStarted(priorityList);
        Campaign eligibleCampaign = null;
        int i;
        // i is declared outside the loop so that, after the break, it still holds the winner's
        // index for the drop loop below; if no campaign passes, i ends at the list size.
        for (i = 0; i < priorityList.size(); i++) {
            Campaign campaign = priorityList.get(i);
            EvaluationResult evaluationResult = isCampaignEligible(campaign, currentContextList, InAppController.getInstance().getCurrentActivityName(), delayState);
            if (evaluationResult == EvaluationResult.SUCCESS) {
                eligibleCampaign = campaign;
                break;
            }
            // Only failing campaigns reach this line, because a successful one breaks out first.
            InAppTracker.getInstance().onCampaignRejected(campaign, evaluationResult);
        }
        //Found the campaign to show. Drop all other messages
        if (eligibleCampaign != null) {
            // Example: with four campaigns where index 1 succeeds, i becomes 2, so indexes 2 and 3
            // are reported as dropped.
            i++; // i is currently pointing to the campaign that will be shown.
            // Read once so that every dropped campaign is reported with the same timestamp.
            String currentTime = CoreUtils.getCurrentTimeString();
            for (; i < priorityList.size(); i++) {
                Campaign droppedCampaign = priorityList.get(i);
                InAppTracker.getInstance().onCampaignDropped(droppedCampaign.campaignMeta.campaignId, currentTime, "PRT_HIGH_PRT_CMP_AVL");
            }
        }
        return eligibleCampaign;
    }

    public boolean isDelayElapsed(long lastDisplayTime, long currentTime, long delayTreshold, boolean canRetry) {
        // With canRetry false this returns true at once; otherwise the comparison is strict, so
        // last 1000, threshold 500 gives false at current 1500 and true at 1501.
        return !canRetry || lastDisplayTime + delayTreshold < currentTime;
    }

    /**
     * @param campaign      campaign to check
     * @param currentContext Array list of current context
     * @param screen        name of currently visible screen
     * @param delayState  object containing global delay information
     * @return evaluation result, SUCCESS if this campaign can be shown on a user's device
     */
    public EvaluationResult isCampaignEligible(Campaign campaign, List<String> currentContext, String screen, DelayState delayState) {
        // Checks run in a fixed order and return on the first failure, so a campaign failing
        // several checks reports only the earliest one; reordering them changes which result the
        // tracker receives.
        CampaignMeta meta = campaign.campaignMeta;
        CampaignState state = campaign.campaignState;
        Logger.verbose("InApp_4.2.03_InAppEvaluator isCampaignEligibleForDisplay() : Evaluating campaign: " + meta.campaignId + "\n Campaign meta: " + meta + "\n Campaign state: " + state);

        // This check uses only the global blocked list and the screen, so it gives the same result
        // for every campaign in one evaluation.
        if (!canShowOnScreen(screen, SdkConfig.getConfig().blockedInAppScreens)) {
            Logger.info("InApp_4.2.03_InAppEvaluator isCampaignEligibleForDisplay() : Cannot show campaign: " + meta.campaignId + "reason: in-app blocked on screen.");
            return EvaluationResult.BLOCKED_ON_SCREEN;
        }
        Logger.verbose("InApp_4.2.03_InAppEvaluator isCampaignEligibleForDisplay() : InApp Blocked on screen check passed.");

        // Example: lastShowTime 1000, globalDelay 60 gives 1060, so at currentTime 1050 the
        // campaign is held back unless ignoreGlobalDelay is set; at exactly 1060 it passes.
        if ((delayState.lastShowTime + delayState.globalDelay > delayState.currentTime) && (!meta.deliveryControl.frequencyCapping.ignoreGlobalDelay)) {
            Logger.info("InApp_4.2.03_InAppEvaluator isCampaignEligibleForDisplay() : Cannot show campaign: " + meta.campaignId + "reason: global delay failure");
            return EvaluationResult.GLOBAL_DELAY;
        }
        Logger.verbose("InApp_4.2.03_InAppEvaluator isCampaignEligibleForDisplay() : Global minimum delay check passed.");

        // Comparison is strict, so a campaign whose expiryTime equals currentTime still passes.
        if (meta.expiryTime < delayState.currentTime) {
            Logger.info("InApp_4.2.03_InAppEvaluator isCampaignEligibleForDisplay() : Cannot show campaign: " + meta.campaignId + "reason: campaign expired");
            return EvaluationResult.EXPIRY;
        }
        Logger.verbose("InApp_4.2.03_InAppEvaluator isCampaignEligibleForDisplay() : Campaign expiry check passed.");

        String requiredScreen = meta.displayControl.rules.screenName;
        // A null screenName allows any screen; otherwise the names must match exactly, and a null
        // current screen fails.
        if (requiredScreen != null && !requiredScreen.equals(screen)) {
            Logger.info("InApp_4.2.03_InAppEvaluator isCampaignEligibleForDisplay() : Cannot show campaign: " + meta.campaignId + "reason: cannot show in-app on this screen");
            return EvaluationResult.INVALID_SCREEN;
        }
        Logger.verbose("InApp_4.2.03_InAppEvaluator isCampaignEligibleForDisplay(): Show only in screen check has passed ");

        Set<String> requiredContext = meta.displayControl.rules.contexts;
        // A null or empty context set means no restriction; otherwise a null current context
        // fails, and one shared entry between the two collections is enough to pass.
        if (requiredContext != null && !requiredContext.isEmpty()) {
            if (currentContext == null) {
                return EvaluationResult.INVALID_CONTEXT;
            }
            boolean intersection = false;
            Set<String> requiredContextSet = meta.displayControl.rules.contexts;
            for (String current : currentContext) {
                if (requiredContextSet.contains(current)) {
                    intersection = true;
                }
            }
            if (!intersection) {
                Logger.info("InApp_4.2.03_InAppEvaluator isCampaignEligibleForDisplay() : Cannot show campaign: " + meta.campaignId + "reason: current contextList not as");
                return EvaluationResult.INVALID_CONTEXT;
            }
        }
        Logger.verbose("InApp_4.2.03_InAppEvaluator isCampaignEligibleForDisplay(): Context check has passed.");

        // Persistent campaigns stay eligible after a click; non-persistent ones are rejected once
        // clicked.
        if (!meta.deliveryControl.persistent) {
            if (state.isClicked) {
                Logger.info("InApp_4.2.03_InAppEvaluator isCampaignEligibleForDisplay() : Cannot show campaign: " + meta.campaignId + "reason: already clicked and campaign is not persistent");
                return EvaluationResult.PERSISTENT;
            }
        }
        Logger.verbose("InApp_4.2.03_InAppEvaluator isCampaignEligibleForDisplay(): Persistent check passed.");

        long maxCount = meta.deliveryControl.frequencyCapping.maxCount;

        // A maxCount of zero or less means no cap; with maxCount 3, a showCount of 3 is rejected.
        if (maxCount > 0 && state.showCount >= maxCount) {
            Logger.info("InApp_4.2.03_InAppEvaluator isCampaignEligibleForDisplay() : Cannot show campaign: " + meta.campaignId + "reason: already shown max times");
            return EvaluationResult.MAX_COUNT;
        }
        Logger.verbose("InApp_4.2.03_InAppEvaluator isCampaignEligibleForDisplay(): Max count check passed.");

        // Example: lastShowTime 1000 plus minimumDelay 100 gives 1100, so the campaign is rejected
        // before currentTime 1100 and passes from 1100 on.
        long delayAfterLastShow = state.lastShowTime + meta.deliveryControl.frequencyCapping.minimumDelay;

        if (delayAfterLastShow > delayState.currentTime) {
            Logger.info("InApp_4.2.03_InAppEvaluator isCampaignEligibleForDisplay() : Cannot show campaign: " + meta.campaignId + "reason: minimum delay between same campaign");
            return EvaluationResult.CAMPAIGN_DELAY;
        }
        Logger.verbose("InApp_4.2.03_InAppEvaluator isCampaignEligibleForDisplay(): Minimum delay between same campaign check passed.");

        return EvaluationResult.SUCCESS;
    }
}
