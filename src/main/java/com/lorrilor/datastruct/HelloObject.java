/*
 * A Parcelable that carries no data: writeToParcel writes nothing and the parcel constructor reads
 * nothing, so passing it through a Parcel just yields a new empty instance.
 */
package com.lorrilor.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

public class HelloObject implements Parcelable {


    public static final Creator<HelloObject> CREATOR = new Creator<HelloObject>() {
        @Override
        public HelloObject createFromParcel(Parcel in) {
            return new HelloObject(in);
        }

        @Override
        public HelloObject[] newArray(int size) {
            return new HelloObject[size];
        }
    };

    /**
     * Must stay empty as long as writeToParcel writes nothing.
     */
    protected HelloObject(Parcel in) {
    }

    public HelloObject() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
