/*
 * Carries three single-byte values, SecIndex, EncIndex and ASC, through an Android Parcel, written
 * and read one byte each in that order. The no-arg constructor leaves all three at zero until the
 * public fields are assigned.
 */
package com.lorrilor.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

public class PasswordOPcode implements Parcelable {

    public byte SecIndex;
    public byte EncIndex;
    public byte ASC;

    /**
     * The read order here must match writeToParcel.
     */
    protected PasswordOPcode(Parcel in) {
        SecIndex = in.readByte();
        EncIndex = in.readByte();
        ASC = in.readByte();
    }

    public static final Creator<PasswordOPcode> CREATOR = new Creator<PasswordOPcode>() {
        @Override
        public PasswordOPcode createFromParcel(Parcel in) {
            return new PasswordOPcode(in);
        }

        @Override
        public PasswordOPcode[] newArray(int size) {
            return new PasswordOPcode[size];
        }
    };

    public PasswordOPcode() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(SecIndex);
        dest.writeByte(EncIndex);
        dest.writeByte(ASC);
    }
}
