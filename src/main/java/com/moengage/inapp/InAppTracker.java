/*
 * Singleton that receives in-app evaluation events. InAppEvaluator calls onEvaluationStarted with
 * the whole priority list, onCampaignRejected for each campaign that fails a check, and
 * onCampaignDropped for each lower-priority campaign after the one chosen.
 */
package com.moengage.inapp;

import android.content.Context;

import com.moengage.inapp.model.enums.EvaluationResult;
import com.moengage.inapp.model.campaign.Campaign;

import java.util.HashMap;
import java.util.List;

public class InAppTracker {

    private static InAppTracker instance;

    static {
        new HashMap<>();
        new HashMap<>();
    }

    private InAppTracker(){
        new HashMap<>();
    }

    public static InAppTracker getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists.
        if (instance == null){
            synchronized (InAppTracker.class){
                if (instance == null){
                    instance  = new InAppTracker();
                }
            }
        }
        return instance;
    }

    public void onContextAvailable(Context context){

    }

    public void onEvaluationStarted(List<Campaign> allCampaigns) {

    }

    public void onEvaluationFinished(List<Campaign> eligibleCampaigns) {

    }

    public void onCampaignSkipped(Campaign campaign, EvaluationResult evaluationResult) {

    }

    /**
     * Receives the specific check that failed, such as GLOBAL_DELAY or MAX_COUNT.
     */
    public void onCampaignRejected(Campaign campaign, EvaluationResult evaluationResult) {

    }

    /**
     * Receives a campaign id rather than a Campaign, a timestamp string shared by one evaluation's
     * drops, and a reason code.
     */
    public void onCampaignDropped(String id, String time, String reason) {

    }

}
