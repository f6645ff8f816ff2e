/*
 * Response that carries a list of Society entries under data.
 */
package com.app.nobrokerhood.models;

import java.util.ArrayList;
import java.util.List;

public class SocietyList extends Response {

    private List<Society> data = new ArrayList<>();

    /**
     * Overrides the empty default list; a null argument leaves data null.
     */
    public SocietyList(List<Society> data) {
        this.data = data;
    }

    public List<Society> getData() {
        return data;
    }

    public void setData(List<Society> data) {
        this.data = data;
    }
}
