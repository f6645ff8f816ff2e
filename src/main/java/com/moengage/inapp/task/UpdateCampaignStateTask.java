/*
 * Records that an in-app campaign was shown or clicked by rewriting its stored impression count,
 * last-shown time and clicked flag. execute() loads the campaign from the local repository and can
 * skip campaigns that are not self-handled. It then builds a new CampaignState from the old one
 * and writes it back under the payload's campaign id. Success is set only when that write updates
 * at least one row; any exception is logged and the result is returned unchanged.
 */
package com.moengage.inapp.task;

import android.content.Context;

import com.moengage.core.Logger;
import com.moengage.core.CoreUtils;
import com.moengage.core.executor.Task;
import com.moengage.core.executor.TaskResult;
import com.moengage.inapp.InAppRepositoryProvider;
import com.moengage.inapp.model.enums.CampaignAction;
import com.moengage.inapp.model.meta.Campaign;
import com.moengage.inapp.model.meta.CampaignState;
import com.moengage.inapp.repository.InAppRepository;

public class UpdateCampaignStateTask extends Task {

    private String campaignId;
    private CampaignAction state;
    /**
     * When true, only campaigns whose template type is exactly "SELF_HANDLED" are updated; the
     * three-argument constructor sets it false.
     */
    private boolean selfHandledOnly;

    public UpdateCampaignStateTask(Context context, CampaignAction state, String campaignId) {
        this(context, campaignId, state, false);
    }

    public UpdateCampaignStateTask(Context context, String campaignId, CampaignAction state,
                                   boolean selfHandledOnly) {
        super(context);
        this.campaignId = campaignId;
        this.state = state;
        this.selfHandledOnly = selfHandledOnly;
    }

    @Override public TaskResult execute() {

        try {
            Logger.info("InApp_4.2.03_UpdateCampaignStateTask execute() : Will log updated in-app" +
                    " state " + state + " for campaign id " + campaignId);
            // Read once, so in the SHOWN case the campaign's lastShownTime and the repository-wide
            // last shown time get the same value.
            long currentTime = CoreUtils.getCurrentTimeMillis();
            InAppRepository controller =
                    InAppRepositoryProvider.getInstance().getRepository(context);

            Campaign campaign = controller.localRepository.getCampaign(campaignId);
            if (campaign == null) {
                Logger.info("InApp_4.2.03_UpdateCampaignStateTask execute() : Campaign not found." +
                        " Cannot update stats.");
                // The result is returned without success set, so the caller sees a failed task.
                return taskResult;
            }

            if (selfHandledOnly && !campaign.payload.templateType.equals("SELF_HANDLED")) {
                Logger.info("InApp_4.2.03_UpdateCampaignStateTask execute() : Expected template " +
                        "type was self-handled. Not a self handled campaign will ignore update.");
                return taskResult;
            }
            // This local shadows the field; the switch below reads this.state for the action and
            // this local for the stored counters.
            CampaignState state = campaign.state;
            CampaignState updatedState = null;
            switch (this.state) {
                case SHOWN:
                    // New count = old count + 1 with the current time, and clicked is kept; e.g.
                    // count 2, clicked false becomes count 3, currentTime, false.
                    updatedState = new CampaignState(state.impressionCount + 1, currentTime,
                            state.clicked);
                    controller.localRepository.updateLastShownTime(currentTime);
                    break;
                case CLICKED:
                    // A click keeps the impression count and last shown time and sets clicked to
                    // true.
                    updatedState =
                            new CampaignState(state.impressionCount, state.lastShownTime, true);
                    break;
            }
            int updatedCount =
                    controller.localRepository.updateCampaignState(updatedState,
                            campaign.payload.campaignId);
            controller.close();
            // The update returns a row count, and only a positive count marks the task successful.
            if (updatedCount > 0) {
                taskResult.setSuccess(true);
            }
            Logger.info("InApp_4.2.03_UpdateCampaignStateTask execute() : Updated in-app state for" +
                    " campaign id: " + campaignId + "updated campaign: " + updatedCount);
        } catch (Exception e) {
            Logger.error("InApp_4.2.03_UpdateCampaignStateTask execute() : ", e);
        }
        return taskResult;
    }

    @Override public boolean isSyncTask() {
        return false;
    }

    @Override public String getTaskTag() {
        return "UPDATE_CAMPAIGN_STATE_TASK";
    }
}
