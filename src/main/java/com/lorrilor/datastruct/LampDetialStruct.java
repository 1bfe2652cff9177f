/*
 * Holds one lamp's serial string with its angle, intensity, red, green and mode values, and passes
 * them through an Android Parcel. The class has only getters, so values set by the public
 * constructor or read from a parcel do not change afterwards.
 */
package com.lorrilor.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

public class LampDetialStruct implements Parcelable {

    /**
     * May be null; writeString and readString carry a null string through the parcel.
     */
    private String device_sn;
    private int angle;
    private int intensity;
    private int red;
    private int green;
    private int mode;

    public LampDetialStruct(String device_sn, int angle, int intensity, int red, int green, int mode) {
        this.device_sn = device_sn;
        this.angle = angle;
        this.intensity = intensity;
        this.red = red;
        this.green = green;
        this.mode = mode;
    }

    public String getDevice_sn() {
        return device_sn;
    }

    public int getAngle() {
        return angle;
    }

    public int getIntensity() {
        return intensity;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Reads the serial first and then the five ints in the order writeToParcel writes them, so the
     * two methods must change together.
     */
    protected LampDetialStruct(Parcel in) {
        device_sn = in.readString();
        angle = in.readInt();
        intensity = in.readInt();
        red = in.readInt();
        green = in.readInt();
        mode = in.readInt();
    }

    public static final Creator<LampDetialStruct> CREATOR = new Creator<LampDetialStruct>() {
        @Override
        public LampDetialStruct createFromParcel(Parcel in) {
            return new LampDetialStruct(in);
        }

        @Override
        public LampDetialStruct[] newArray(int size) {
            return new LampDetialStruct[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(device_sn);
        dest.writeInt(angle);
        dest.writeInt(intensity);
        dest.writeInt(red);
        dest.writeInt(green);
        dest.writeInt(mode);
    }
}
