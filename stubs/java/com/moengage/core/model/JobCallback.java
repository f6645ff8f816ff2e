// Stand-in for the MoEngage SDK's job callback: tells the scheduled job's owner that the work is done.
package com.moengage.core.model;

public class JobCallback {
    public interface Listener {
        void jobComplete(JobCallback callback);
    }

    public final Listener listener;

    public JobCallback(Listener listener) {
        this.listener = listener;
    }
}
