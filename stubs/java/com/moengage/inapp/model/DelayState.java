// Stand-in for the MoEngage in-app module's global delay state (all times in milliseconds).
package com.moengage.inapp.model;

public class DelayState {
    public final long globalDelay;
    public final long lastShowTime;
    public final long currentTime;

    public DelayState(long globalDelay, long lastShowTime, long currentTime) {
        this.globalDelay = globalDelay;
        this.lastShowTime = lastShowTime;
        this.currentTime = currentTime;
    }
}
