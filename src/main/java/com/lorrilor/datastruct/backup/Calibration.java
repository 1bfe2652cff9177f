/*
 * Parcelable record of one calibration entry: a pattern number, a text value and an int, written
 * and read back in that same order.
 */
package com.lorrilor.datastruct.backup;

import android.os.Parcel;
import android.os.Parcelable;

public class Calibration implements Parcelable {
    public int pattern_number; // ^DV1^/n ((Turn On)/(Turn Off))
    public String calibration; //^DV2^名字-0.4-5.5/n
    public int get;
    protected Calibration(Parcel in) {
        pattern_number = in.readInt();
        calibration = in.readString();
        get = in.readInt();
    }
    public static final Creator<Calibration> CREATOR = new Creator<Calibration>() {
        @Override
        public Calibration createFromParcel(Parcel in) {
            return new Calibration(in);
        }

        @Override
        public Calibration[] newArray(int size) {
            return new Calibration[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(pattern_number);
        parcel.writeString(calibration);
        parcel.writeInt(get);
    }

    /**
     * Leaves calibration null and both ints 0; a null string goes through writeString and
     * readString and comes back as null.
     */
    public Calibration() {
    }
}
