/*
 * Background task that runs one push-amp server sync. execute() gets the controller and stops
 * early if push-amp is disabled. Otherwise it builds a SyncRequest from the sync manager's base
 * payload, stored last sync time and the app-open flag, then passes it to the controller. The job
 * callback is notified only if syncCampaigns returns without throwing; a disabled controller or an
 * exception means it is never called.
 */
package com.moengage.pushamp.internal.sync.remote;

import android.content.Context;

import com.moengage.core.Logger;
import com.moengage.core.executor.Task;
import com.moengage.core.executor.TaskResult;
import com.moengage.core.model.JobCallback;
import com.moengage.pushamp.internal.PushAmpController;
import com.moengage.pushamp.internal.PushAmpManager;
import com.moengage.pushamp.internal.sync.PushAmpSyncManager;
import com.moengage.pushamp.internal.sync.request.SyncRequest;

public class PushAmpServerSyncTask extends Task {
    /**
     * Becomes SyncRequest.isAppOpen, which CampaignApi sends as the on_app_open query param.
     */
    private boolean appOpen;
    private JobCallback jobCallback;

    public PushAmpServerSyncTask(Context context, boolean appOpen,
                                 JobCallback jobCallback) {
        super(context);
        this.appOpen = appOpen;
        this.jobCallback = jobCallback;
    }

    @Override
    public TaskResult execute() {
        try {
            Logger.info("PushAmp_2.1.02_PushAmpServerSyncTask execute() : Executing task");
            PushAmpController controller =
                    PushAmpManager.getInstance().getController(context);

            // Returns before building a request, so neither the sync nor the job callback runs.
            if(!controller.isEnabled())
                return taskResult;

            PushAmpSyncManager syncManager = controller.syncManager;
            // getSyncPayload can throw JSONException, which the catch below logs, skipping the
            // sync and the callback.
            SyncRequest syncRequest = new SyncRequest(syncManager.getSyncPayload(),
                    syncManager.getLastSyncTime(), appOpen);

            controller.syncCampaigns(context, syncRequest);
            if(jobCallback != null)
                jobCallback.listener.jobComplete(jobCallback);
            Logger.info("PushAmp_2.1.02_PushAmpServerSyncTask execute() : Task Complete");
        } catch (Exception e) {
            Logger.error("PushAmp_2.1.02_PushAmpServerSyncTask execute() : Exception: ", e);
        }
        return taskResult;
    }

    @Override
    public boolean isSyncTask() {
        return true;
    }

    @Override
    public String getTaskTag() {
        return "PUSH_AMP_SERVER_SYNC_TASK";
    }
}
