/*
 * Response subtype that wraps a list of DailyHelps; its only constructor replaces the default
 * empty list with its argument, which may be null.
 */
package com.app.nobrokerhood.models;

import java.util.ArrayList;
import java.util.List;

public class DailyHelpsWrapper extends Response {

    private List<DailyHelps> data = new ArrayList<DailyHelps>();

    public DailyHelpsWrapper(List<DailyHelps> data) {
        this.data = data;
    }

    public List<DailyHelps> getData() {
        return data;
    }

    public void setData(List<DailyHelps> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "DailyHelpsWrapper{" +
                "data=" + data +
                '}';
    }
}
