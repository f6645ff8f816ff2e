/*
 * Holds two mutable long values, lastUpdatedOn and delay, each with a getter and setter; both
 * start at zero.
 */
package com.app.nobrokerhood.models;

public class ReviewNode {
    private long lastUpdatedOn;
    private long delay;

    public long getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    public void setLastUpdatedOn(long lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
