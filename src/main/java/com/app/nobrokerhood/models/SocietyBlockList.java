/*
 * Response that carries a list of SocietyBlock entries under data.
 */
package com.app.nobrokerhood.models;

import java.util.ArrayList;
import java.util.List;

public class SocietyBlockList extends Response {

    private List<SocietyBlock> data = new ArrayList<>();

    /**
     * The list given here replaces the empty default, including when it is null.
     */
    public SocietyBlockList(List<SocietyBlock> data) {
        this.data = data;
    }

    public List<SocietyBlock> getData() {
        return data;
    }

    public void setData(List<SocietyBlock> data) {
        this.data = data;
    }
}
