// Stand-in for the MoEngage SDK's shared time holder: the time it was created.
package com.moengage.core;

public class TimeConfig {
    private static TimeConfig instance;

    public long currentTime = System.currentTimeMillis();

    public static synchronized TimeConfig getInstance() {
        if (instance == null) instance = new TimeConfig();
        return instance;
    }
}
