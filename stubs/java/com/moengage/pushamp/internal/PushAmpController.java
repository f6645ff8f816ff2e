// Stand-in for the MoEngage push-amp module's controller: runs an inbox sync and hands each fetched
// campaign to the push handler, as a push payload would be.
package com.moengage.pushamp.internal;

import android.content.Context;

import com.moengage.push.PushManager;
import com.moengage.pushamp.internal.sync.PushAmpSyncManager;
import com.moengage.pushamp.internal.sync.local.LocalRepository;
import com.moengage.pushamp.internal.sync.remote.RemoteRepository;
import com.moengage.pushamp.internal.sync.request.SyncRequest;
import com.moengage.pushamp.internal.sync.request.SyncResult;

import java.util.Map;

public class PushAmpController {
    public final PushAmpSyncManager syncManager;

    PushAmpController(Context context) {
        syncManager = new PushAmpSyncManager(new LocalRepository(context), new RemoteRepository());
    }

    public boolean isEnabled() {
        return syncManager.isSyncEnabled();
    }

    public void syncCampaigns(Context context, SyncRequest request) {
        SyncResult result = syncManager.syncCampaigns(request);
        if (!result.isSuccess) return;
        for (Map<String, String> campaign : result.campaigns)
            PushManager.getInstance().getPushHandler().handlePushPayload(context, campaign);
    }
}
