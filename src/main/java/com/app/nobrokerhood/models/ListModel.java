/*
 * Pairs a Person with its Attributes plus an int viewType, and can be passed through an Android
 * Parcel. writeToParcel and the Parcel constructor, reached through CREATOR, must handle the
 * fields in the same order: person, attributes, viewType.
 */
package com.app.nobrokerhood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ListModel implements Parcelable{


	private Person person;

	private Attributes attributes;
	/**
	 * Stays 0 when the object is built with the no-argument constructor and setViewType is never
	 * called.
	 */
	private int viewType = 0;
	public ListModel() {
		super();
	}

	public Attributes getAttributes() {
		return attributes;
	}



	public Person getPerson() {
		return person;
	}

	

	

	public int getViewType() {
		return viewType;
	}



	public void setAttributes(Attributes attributes) {
		this.attributes = attributes;
	}



	public void setPerson(Person person) {
		this.person = person;
	}
	
	
	

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}



	public static final Parcelable.Creator<ListModel> CREATOR = new Parcelable.Creator<ListModel>() {
        @Override
        public ListModel createFromParcel(Parcel source) {
            return new ListModel(source);
        }

        @Override
        public ListModel[] newArray(int size) {
            return new ListModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each object with its type, so readValue below can rebuild it, or null,
        // using the class loader it is given.
        dest.writeValue(this.person);
        dest.writeValue(this.attributes);
        dest.writeInt(this.viewType);
    }

    protected ListModel(Parcel in) {
        this.person = (Person) in.readValue(Person.class.getClassLoader());
        this.attributes = (Attributes) in.readValue(Attributes.class.getClassLoader());
        this.viewType = in.readInt();
    }
}
