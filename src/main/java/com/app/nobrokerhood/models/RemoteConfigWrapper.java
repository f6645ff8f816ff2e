package com.app.nobrokerhood.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list of NotifyGateRemoteConfig entries behind one object, with a toString for logging.
 */
public class RemoteConfigWrapper {
    private List<NotifyGateRemoteConfig> array = new ArrayList<>();

    /**
     * The field's empty ArrayList is overwritten here; a null argument yields a null list.
     */
    public RemoteConfigWrapper(List<NotifyGateRemoteConfig> array) {
        this.array = array;
    }

    public List<NotifyGateRemoteConfig> getArray() {
        return array;
    }

    public void setArray(List<NotifyGateRemoteConfig> array) {
        this.array = array;
    }

    @Override
    public String toString() {
        return "RemoteConfigWrapper{" +
                "array=" + array +
                '}';
    }
}
