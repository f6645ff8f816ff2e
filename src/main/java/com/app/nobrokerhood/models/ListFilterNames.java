/*
 * Holds a list of FilterNames; the empty default list is replaced by whatever the constructor or
 * setter is given, null included.
 */
package com.app.nobrokerhood.models;

import java.util.ArrayList;
import java.util.List;

public class ListFilterNames {

    private List<FilterNames> array = new ArrayList<>();

    public ListFilterNames(List<FilterNames> array) {
        this.array = array;
    }

    public List<FilterNames> getArray() {
        return array;
    }

    public void setArray(List<FilterNames> array) {
        this.array = array;
    }
}
