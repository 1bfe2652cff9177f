/*
 * Holds a color record (angle, intensity, red, green) with an id, a time stamp and a deleteChick
 * flag, and copies it through an Android Parcel. The five-value constructor fills time from
 * FuncManager's current time stamp, while the empty constructor leaves time at 0 and id at -1. The
 * Parcel constructor and writeToParcel share one field order: id, angle, intensity, red, green,
 * time, deleteChick.
 */
package com.lorrilor.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrilor.function.FuncManager;

public class SaveColor implements Parcelable {
    /**
     * Stays -1 until the five-value constructor or setId assigns it.
     */
    private long id = -1;
    private long time;
    private int angle;
    private int intensity;
    private int red;
    private int green;
    /**
     * Neither public constructor sets this flag, so it starts false; it crosses the Parcel as one
     * byte, 1 for true and 0 for false.
     */
    private boolean deleteChick = false;
    public SaveColor() {
    }
    public SaveColor(int angle, int green, long id, int intensity, int red) {
        this.angle = angle;
        this.green = green;
        this.id = id;
        this.intensity = intensity;
        this.red = red;
        // Asks the FuncManager singleton for getFunc(null) on every call, so each object made here
        // is stamped at its own creation; copies rebuilt from a Parcel keep the written time
        // instead.
        this.time =FuncManager.getInstance().getFunc(null).getCurrentTimeStamp();
    }

    /**
     * Time is read after green, not next to id, so this order must match writeToParcel exactly or
     * the longs and ints land in the wrong fields.
     */
    protected SaveColor(Parcel in) {
        id = in.readLong();
        angle = in.readInt();
        intensity = in.readInt();
        red = in.readInt();
        green = in.readInt();
        time = in.readLong();
        deleteChick=in.readByte()!=0;

    }

    public static final Creator<SaveColor> CREATOR = new Creator<SaveColor>() {
        @Override
        public SaveColor createFromParcel(Parcel in) {
            return new SaveColor(in);
        }

        @Override
        public SaveColor[] newArray(int size) {
            return new SaveColor[size];
        }
    };

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getIntensity() {
        return intensity;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isDeleteChick() {
        return deleteChick;
    }

    public void setDeleteChick(boolean deleteChick) {
        this.deleteChick = deleteChick;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeLong(id);
        parcel.writeInt(angle);
        parcel.writeInt(intensity);
        parcel.writeInt(red);
        parcel.writeInt(green);
        parcel.writeLong(time);
        parcel.writeByte((byte) (deleteChick ? 1 : 0));

    }
}
