// Stand-in for the MoEngage push-amp module's sync result: success and the campaign payloads fetched.
package com.moengage.pushamp.internal.sync.request;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SyncResult {
    public final boolean isSuccess;
    public final List<Map<String, String>> campaigns;

    public SyncResult(boolean isSuccess) {
        this(isSuccess, Collections.<Map<String, String>>emptyList());
    }

    public SyncResult(boolean isSuccess, List<Map<String, String>> campaigns) {
        this.isSuccess = isSuccess;
        this.campaigns = campaigns;
    }
}
