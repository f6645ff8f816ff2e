/*
 * A Response subclass that carries one TicketComments value as its data. It is made Parcelable by
 * writing and reading only that nested object.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class AddCommentWrapper extends Response implements Parcelable {
  private TicketComments data;

  public AddCommentWrapper() {

  }

  public TicketComments getData() {
    return data;
  }

  public void setData(TicketComments data) {
    this.data = data;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The Parcel constructor reads this back with TicketComments' class loader; a null data is
    // written as null and read back as null.
    dest.writeParcelable(this.data, flags);
  }

  protected AddCommentWrapper(Parcel in) {
    this.data = in.readParcelable(TicketComments.class.getClassLoader());
  }

  public static final Parcelable.Creator<AddCommentWrapper> CREATOR = new Parcelable.Creator<AddCommentWrapper>() {
    @Override
    public AddCommentWrapper createFromParcel(Parcel source) {
      return new AddCommentWrapper(source);
    }

    @Override
    public AddCommentWrapper[] newArray(int size) {
      return new AddCommentWrapper[size];
    }
  };
}
