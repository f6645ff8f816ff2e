// Stand-in for the MoEngage in-app module's campaign meta: id, expiry and the display and delivery rules.
package com.moengage.inapp.model.campaign;

import java.util.Set;

/**
 * Campaign id and expiry plus nested rules: display control carries screen name and contexts, and
 * delivery control carries persistence and frequency capping (global-delay override, max count,
 * minimum delay); toString shows only id and expiry.
 */
public class CampaignMeta {
    public static class Rules {
        public final String screenName;
        public final Set<String> contexts;

        public Rules(String screenName, Set<String> contexts) {
            this.screenName = screenName;
            this.contexts = contexts;
        }
    }

    public static class DisplayControl {
        public final Rules rules;

        public DisplayControl(Rules rules) {
            this.rules = rules;
        }
    }

    public static class FrequencyCapping {
        public final boolean ignoreGlobalDelay;
        public final long maxCount;
        public final long minimumDelay;

        public FrequencyCapping(boolean ignoreGlobalDelay, long maxCount, long minimumDelay) {
            this.ignoreGlobalDelay = ignoreGlobalDelay;
            this.maxCount = maxCount;
            this.minimumDelay = minimumDelay;
        }
    }

    public static class DeliveryControl {
        public final boolean persistent;
        public final FrequencyCapping frequencyCapping;

        public DeliveryControl(boolean persistent, FrequencyCapping frequencyCapping) {
            this.persistent = persistent;
            this.frequencyCapping = frequencyCapping;
        }
    }

    public final String campaignId;
    public final long expiryTime;
    public final DisplayControl displayControl;
    public final DeliveryControl deliveryControl;

    public CampaignMeta(String campaignId, long expiryTime, DisplayControl displayControl, DeliveryControl deliveryControl) {
        this.campaignId = campaignId;
        this.expiryTime = expiryTime;
        this.displayControl = displayControl;
        this.deliveryControl = deliveryControl;
    }

    @Override
    public String toString() {
        return "(campaignId=" + campaignId + ", expiryTime=" + expiryTime + ")";
    }
}
