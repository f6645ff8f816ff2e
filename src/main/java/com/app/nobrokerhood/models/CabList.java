/*
 * A Response subclass that carries a list of Cab records as its data; the getter returns the
 * stored list reference itself.
 */
package com.app.nobrokerhood.models;

import java.util.ArrayList;
import java.util.List;

public class CabList extends Response {
  private List<Cab> data;

  public CabList(List<Cab> data) {
    this.data = new ArrayList<Cab>();
    this.data = data;
  }

  public List<Cab> getData() {
    return data;
  }

  public void setData(List<Cab> data) {
    this.data = data;
  }
}
