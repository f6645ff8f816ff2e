/*
 * Forwards each event to AppUtils analytics under a tag fixed at construction, with an empty
 * parameter map.
 */
package com.app.nobrokerhood.analytics;

import com.app.nobrokerhood.utilities.AppUtils;

import java.util.HashMap;

public class TaggedEventSink implements EventSink {

    private String tag;

    public TaggedEventSink(String tag){
        this.tag = tag;
    }

    public TaggedEventSink(){
        tag = "AppPayments";
    }

    @Override
    public void log(String event) {
        AppUtils.getInstance().logAnalyticsEvent(tag, event, new HashMap<>());
    }
}
