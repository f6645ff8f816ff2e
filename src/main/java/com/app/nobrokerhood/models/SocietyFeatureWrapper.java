package com.app.nobrokerhood.models;

import java.util.List;

/**
 * The society's feature list; also stored as JSON.
 */
public class SocietyFeatureWrapper extends Response {
    /**
     * One SocietyFeature per entry; handle both null and empty.
     */
    private List<SocietyFeature> data;

    public List<SocietyFeature> getData() {
        return data;
    }
}
