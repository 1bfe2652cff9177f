/*
 * Carries a named region bounded by a high and a low angle, plus three channel indexes labelled
 * high, mid and low, and flattens it into an Android parcel. All six fields are public, so callers
 * read and write them directly.
 */
package com.lorrilor.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

public class ColorRegion_DataStruct implements Parcelable {
    public double High_angles;
    public double Low_angles;

    public int channel_index_High;
    public int channel_index_mid;
    public int channel_index_Low;
    public String name;

    /**
     * Takes the name third, between the angles and the indexes, which matches the parcel layout.
     */
    public ColorRegion_DataStruct(double high_angles, double low_angles, String name, int channel_index_high, int channel_index_mid, int channel_index_low) {
        High_angles = high_angles;
        Low_angles = low_angles;
        this.name = name;
        this.channel_index_High = channel_index_high;
        this.channel_index_mid = channel_index_mid;
        this.channel_index_Low = channel_index_low;

    }

    /**
     * Reads the six values in the order writeToParcel emits them: both angles, then the name, then
     * the high, mid and low indexes. Reordering either side shifts every later field.
     */
    public ColorRegion_DataStruct(Parcel in) {
        High_angles = in.readDouble();
        Low_angles = in.readDouble();
        name = in.readString();
        channel_index_High = in.readInt();
        channel_index_mid = in.readInt();
        channel_index_Low = in.readInt();
    }

    public static final Creator<ColorRegion_DataStruct> CREATOR = new Creator<ColorRegion_DataStruct>() {
        @Override
        public ColorRegion_DataStruct createFromParcel(Parcel in) {
            return new ColorRegion_DataStruct(in);
        }

        @Override
        public ColorRegion_DataStruct[] newArray(int size) {
            return new ColorRegion_DataStruct[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(High_angles);
        dest.writeDouble(Low_angles);
        dest.writeString(name);
        dest.writeInt(channel_index_High);
        dest.writeInt(channel_index_mid);
        dest.writeInt(channel_index_Low);
    }
}
