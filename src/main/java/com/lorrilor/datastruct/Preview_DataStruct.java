/*
 * Holds three ints, minuteOfDay, angles and intesity, and passes them through an Android Parcel in
 * that order.
 */
package com.lorrilor.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

public class Preview_DataStruct implements Parcelable {

    public int minuteOfDay;
    public int angles;
    public int intesity;


    /**
     * The only constructor reads from a parcel, so outside this package and its subclasses
     * instances come from CREATOR; it reads the three ints in the order writeToParcel writes them.
     */
    protected Preview_DataStruct(Parcel in) {
        minuteOfDay = in.readInt();
        angles = in.readInt();
        intesity = in.readInt();
    }

    public static final Creator<Preview_DataStruct> CREATOR = new Creator<Preview_DataStruct>() {
        @Override
        public Preview_DataStruct createFromParcel(Parcel in) {
            return new Preview_DataStruct(in);
        }

        @Override
        public Preview_DataStruct[] newArray(int size) {
            return new Preview_DataStruct[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(minuteOfDay);
        dest.writeInt(angles);
        dest.writeInt(intesity);
    }
}
