/*
 * Carries two int angles, an int intensity and a double part between Android components through a
 * Parcel. The Parcel constructor reads the three ints and then the double in the order
 * writeToParcel writes them, so the two methods must change together.
 */
package com.lorrilor.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgramStatus implements Parcelable {

    private int LeftAngle;
    private int RightAngle;
    private int Intensity;
    /**
     * The only field written with writeDouble; an object from the empty constructor holds 0.0 here
     * until setPart is called.
     */
    private double part;

    /**
     * Order is LeftAngle, RightAngle, Intensity, part; swapping any two int reads would silently
     * exchange their values.
     */
    protected ProgramStatus(Parcel in) {
        LeftAngle = in.readInt();
        RightAngle = in.readInt();
        Intensity = in.readInt();
        part = in.readDouble();
    }

    public ProgramStatus() {
    }

    public double getPart() {
        return part;
    }

    public void setPart(double part) {
        this.part = part;
    }

    public static final Creator<ProgramStatus> CREATOR = new Creator<ProgramStatus>() {
        @Override
        public ProgramStatus createFromParcel(Parcel in) {
            return new ProgramStatus(in);
        }

        @Override
        public ProgramStatus[] newArray(int size) {
            return new ProgramStatus[size];
        }
    };

    public int getIntensity() {
        return Intensity;
    }

    public void setIntensity(int intensity) {
        Intensity = intensity;
    }

    public int getLeftAngle() {
        return LeftAngle;
    }

    public void setLeftAngle(int leftAngle) {
        LeftAngle = leftAngle;
    }

    public int getRightAngle() {
        return RightAngle;
    }

    public void setRightAngle(int rightAngle) {
        RightAngle = rightAngle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(LeftAngle);
        parcel.writeInt(RightAngle);
        parcel.writeInt(Intensity);
        parcel.writeDouble(part);
    }
}
