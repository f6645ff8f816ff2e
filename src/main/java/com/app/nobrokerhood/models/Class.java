/*
 * A Parcelable model of a bookable class. It holds descriptive texts, a photo, a day list,
 * subscription and past-booking flags, its Facility and Society, instructor names, and start and
 * end times as longs; it also implements ClassBookingView. Inside this package the simple name
 * Class means this type, not java.lang.Class, so code here that needs the reflection type must
 * write java.lang.Class in full.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Class implements Parcelable, ClassBookingView {
  private String id, name, info, rules, photo, daysList;
  private boolean subscribed, pastBooking;
  private Facility facility;
  private Society society;
  private List<String> instructors;
  private long startDate, endDate;

  public Class() {

  }

  public String getDaysList() {
    return daysList;
  }

  public long getEndDate() {
    return endDate;
  }

  public Facility getFacility() {
    return facility;
  }

  public String getId() {
    return id;
  }

  public String getInfo() {
    return info;
  }

  public List<String> getInstructors() {
    return instructors;
  }

  public String getName() {
    return name;
  }

  public String getPhoto() {
    return photo;
  }

  public String getRules() {
    return rules;
  }

  public Society getSociety() {
    return society;
  }

  public long getStartDate() {
    return startDate;
  }

  public boolean isPastBooking() {
    return pastBooking;
  }

  public boolean isSubscribed() {
    return subscribed;
  }

  public void setDaysList(String daysList) {
    this.daysList = daysList;
  }

  public void setFacility(Facility facility) {
    this.facility = facility;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setInfo(String info) {
    this.info = info;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPastBooking(boolean pastBooking) {
    this.pastBooking = pastBooking;
  }

  public void setPhoto(String photo) {
    this.photo = photo;
  }

  public void setRules(String rules) {
    this.rules = rules;
  }

  public void setSociety(Society society) {
    this.society = society;
  }

  public void setSubscribed(boolean subscribed) {
    this.subscribed = subscribed;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * The order is five strings, the subscribed and pastBooking flags as bytes, facility and society
   * as nested parcelables, instructors as a string list, daysList, then startDate and endDate as
   * longs. The Parcel constructor reads the same sequence, rebuilding the nested objects with the
   * Facility and Society class loaders.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.id);
    dest.writeString(this.name);
    dest.writeString(this.info);
    dest.writeString(this.rules);
    dest.writeString(this.photo);
    dest.writeByte((byte) (this.subscribed ? 1 : 0));
    dest.writeByte((byte) (this.pastBooking ? 1 : 0));
    dest.writeParcelable(this.facility, flags);
    dest.writeParcelable(this.society, flags);
    dest.writeStringList(this.instructors);
    dest.writeString(this.daysList);
    dest.writeLong(this.startDate);
    dest.writeLong(this.endDate);
  }

  protected Class(Parcel in) {
    this.id = in.readString();
    this.name = in.readString();
    this.info = in.readString();
    this.rules = in.readString();
    this.photo = in.readString();
    this.subscribed = in.readByte() != 0;
    this.pastBooking = in.readByte() != 0;
    this.facility = in.readParcelable(Facility.class.getClassLoader());
    this.society = in.readParcelable(Society.class.getClassLoader());
    // createStringArrayList gives null if a null list was written, so instructors can come back
    // null.
    this.instructors = in.createStringArrayList();
    this.daysList = in.readString();
    this.startDate = in.readLong();
    this.endDate = in.readLong();
  }

  public static final Parcelable.Creator<Class> CREATOR = new Parcelable.Creator<Class>() {
    @Override
    public Class createFromParcel(Parcel source) {
      return new Class(source);
    }

    @Override
    public Class[] newArray(int size) {
      return new Class[size];
    }
  };
}
