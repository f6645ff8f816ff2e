package com.app.nobrokerhood.models;

/**
 * A feature of the society and whether it is on.
 */
public class SocietyFeature {
    private String featureType;
    /**
     * Primitive: reads false, never null, unless set.
     */
    private boolean enable;

    public String getFeatureType() {
        return featureType;
    }

    public boolean isEnable() {
        return enable;
    }
}
