/*
 * Holds one program point as int fields plus a long id, and copies it through an Android Parcel.
 * An object is built empty, from the seven-value constructor, or by CREATOR from a Parcel. The
 * Parcel constructor and writeToParcel must use the same field order: id, program_id,
 * minute_of_day, angle, intensity, red, green, isClick, index. The attached View is never written
 * to the Parcel, so a copy rebuilt from a Parcel has a null pointView.
 */
package com.lorrilor.datastruct;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class ProgramPoint implements Parcelable {

    /**
     * Starts at -1 and stays there unless the seven-value constructor or setId assigns it; the
     * Parcel carries whatever value it holds.
     */
    private long id = -1;

    private int program_id;
    private int minute_of_day;
    private int angle;
    private int intensity;
    private int red;
    private int green;
    /**
     * Neither public constructor sets isClick or index, so they start as false and 0; both still
     * travel through the Parcel.
     */
    private boolean isClick = false;
    private int index = 0;
    /**
     * Kept only in memory: writeToParcel skips it, so the reference is lost whenever the object is
     * parceled.
     */
    private View pointView;
    public ProgramPoint() {
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isClick() {
        return isClick;
    }

    public void setIsClick(boolean click) {
        isClick = click;
    }

    public View getPointView() {
        return pointView;
    }

    public void setPointView(View pointView) {
        this.pointView = pointView;
    }

    public ProgramPoint(int angle, int green, long id, int intensity, int minute_of_day, int program_id, int red) {
        this.angle = angle;
        this.green = green;
        this.id = id;
        this.intensity = intensity;
        this.minute_of_day = minute_of_day;
        this.program_id = program_id;
        this.red = red;

    }

    /**
     * Reads in exactly the order writeToParcel writes; a field added to one method but not the
     * other shifts every later value into the wrong field.
     */
    protected ProgramPoint(Parcel in) {
        id = in.readLong();
        program_id = in.readInt();
        minute_of_day = in.readInt();
        angle = in.readInt();
        intensity = in.readInt();
        red = in.readInt();
        green = in.readInt();
        // The boolean travels as a byte, so any nonzero byte reads as true, which matches the 1 or
        // 0 that writeToParcel writes.
        isClick = in.readByte() != 0;
        index = in.readInt();

    }

    public static final Creator<ProgramPoint> CREATOR = new Creator<ProgramPoint>() {
        @Override
        public ProgramPoint createFromParcel(Parcel in) {
            return new ProgramPoint(in);
        }

        @Override
        public ProgramPoint[] newArray(int size) {
            return new ProgramPoint[size];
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

    public int getMinute_of_day() {
        return minute_of_day;
    }

    public void setMinute_of_day(int minute_of_day) {
        this.minute_of_day = minute_of_day;
    }

    public int getProgram_id() {
        return program_id;
    }

    public void setProgram_id(int program_id) {
        this.program_id = program_id;
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeInt(program_id);
        parcel.writeInt(minute_of_day);
        parcel.writeInt(angle);
        parcel.writeInt(intensity);
        parcel.writeInt(red);
        parcel.writeInt(green);
        parcel.writeByte((byte) (isClick ? 1 : 0));
        parcel.writeInt(index);

    }
}
