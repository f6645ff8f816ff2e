/*
 * Coordinates push-amp campaign sync between the remote and local repositories. syncCampaigns
 * fetches campaigns from the server and, only when that succeeds, stores the current time as the
 * last sync time. The other methods pass straight through to the local repository for the base
 * payload, last sync time, time config and sync-enabled flag.
 */
package com.moengage.pushamp.internal.sync;

import com.moengage.core.CoreUtils;
import com.moengage.core.TimeConfig;
import com.moengage.core.model.RequestParams;
import com.moengage.pushamp.internal.sync.local.LocalRepository;
import com.moengage.pushamp.internal.sync.remote.RemoteRepository;
import com.moengage.pushamp.internal.sync.request.SyncRequest;
import com.moengage.pushamp.internal.sync.request.SyncResult;

import org.json.JSONException;

public class PushAmpSyncManager {

    private LocalRepository localRepository;
    private RemoteRepository remoteRepository;

    public PushAmpSyncManager(LocalRepository localRepository, RemoteRepository remoteRepository) {
        this.localRepository = localRepository;
        this.remoteRepository = remoteRepository;
    }

    public SyncResult syncCampaigns(SyncRequest request) {
        // The parser returns a non-null SyncResult on every path, failures included, so isSuccess
        // can be read without a null check.
        SyncResult result = remoteRepository.fetchCampaigns(request);
        if(result.isSuccess) {
            // A failed sync leaves the old timestamp in place, so the next SyncRequest built from
            // getLastSyncTime sends it again as last_updated.
            localRepository.setLastSyncTime(CoreUtils.getCurrentTimeMillis());
        }
        return result;
    }

    public RequestParams getSyncPayload() throws JSONException {
        return localRepository.getSyncPayload();
    }

    public long getLastSyncTime() {
        return localRepository.getLastSyncTime();
    }

    public long getCurrentTime() {
        return localRepository.getCurrentTime();
    }

    public TimeConfig getTimeConfig() {
        return localRepository.getTimeConfig();
    }

    public boolean isSyncEnabled() {
        return localRepository.isSyncEnabled();
    }
}
