package com.app.nobrokerhood.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list of HomeTileNames behind one object, with a toString for logging.
 */
public class RemoteConfigTileWrapper {
    private List<HomeTileNames> array = new ArrayList<>();

    /**
     * Replaces the empty default list, so passing null leaves the wrapper holding null.
     */
    public RemoteConfigTileWrapper(List<HomeTileNames> array) {
        this.array = array;
    }

    public List<HomeTileNames> getArray() {
        return array;
    }

    public void setArray(List<HomeTileNames> array) {
        this.array = array;
    }

    @Override
    public String toString() {
        return "RemoteConfigTileWrapper{" +
                "array=" + array +
                '}';
    }
}
