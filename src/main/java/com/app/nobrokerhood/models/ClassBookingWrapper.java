/*
 * A Gson model that pairs a bookable Class with a flag saying whether the booking is upcoming.
 */
package com.app.nobrokerhood.models;

import com.google.gson.annotations.SerializedName;

public class ClassBookingWrapper {
  /**
   * The JSON key is spelled classs, and this annotation binds it to classDetails.
   */
  @SerializedName("classs")
  private Class classDetails;
  private boolean upcoming;

  public Class getClassDetails() {
    return classDetails;
  }

  public boolean isUpcoming() {
    return upcoming;
  }

  public void setClassDetails(Class classDetails) {
    this.classDetails = classDetails;
  }

  public void setUpcoming(boolean upcoming) {
    this.upcoming = upcoming;
  }
}
