package com.moengage.pushamp.internal.sync.local;

import android.content.Context;

import com.moengage.core.RestUtils;
import com.moengage.core.SharedPrefs;
import com.moengage.core.TimeConfig;
import com.moengage.core.model.RequestParams;

import org.json.JSONException;

/**
 * Reads and writes sync state through SharedPrefs and the shared TimeConfig for the given context.
 */
public class LocalRepository {

    private Context context;

    public LocalRepository(Context context) {
        this.context = context;
    }

    /**
     * Returns the base request params used for syncing.
     *
     * @return {@link RequestParams}
     */
    public RequestParams getSyncPayload() throws JSONException {
        return RestUtils.getSyncPayload(context);
    }

    /**
     * Returns the last sync time from shared preferences
     *
     * @return long
     */
    public long getLastSyncTime() {
        return SharedPrefs.getInstance(context).getLastSyncTime();
    }

    /**
     * Returns the current time held by the time config
     * @return long
     */
    public long getCurrentTime() {
        // Reads the value held by the shared TimeConfig instance rather than the system clock.
        return TimeConfig.getInstance().currentTime;
    }

    /**
     * Returns the time config object
     * @return {@link TimeConfig}
     */
    public TimeConfig getTimeConfig() {
        return TimeConfig.getInstance();
    }

    /**
     * Checks whether the api fetch is enabled or not.
     * @return boolean
     */
    public boolean isSyncEnabled() {
        return SharedPrefs.getInstance(context).isSyncEnabled();
    }

    /**
     * Sets the last sync time to shared preferences
     * @param time of sync in long
     */
    public void setLastSyncTime(long time) {
        // Used by PushAmpSyncManager only after a successful sync; the value is sent back as
        // last_updated on the next request.
        SharedPrefs.getInstance(context).setLastSyncTime(time);
    }

}
