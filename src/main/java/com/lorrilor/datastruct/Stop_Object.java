/*
 * Carries no fields: an instance can be sent through a Parcel, where writeToParcel writes nothing
 * and the Parcel constructor reads nothing.
 */
package com.lorrilor.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

public class Stop_Object implements Parcelable {
    public Stop_Object() {
    }

    /**
     * Reads nothing, matching the empty writeToParcel.
     */
    protected Stop_Object(Parcel in) {

    }

    public static final Creator<Stop_Object> CREATOR = new Creator<Stop_Object>() {
        @Override
        public Stop_Object createFromParcel(Parcel in) {
            return new Stop_Object(in);
        }

        @Override
        public Stop_Object[] newArray(int size) {
            return new Stop_Object[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
}
