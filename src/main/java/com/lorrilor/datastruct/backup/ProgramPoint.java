/*
 * Records one timed point in a program: at a minute of the day it holds angle, intensity, red and
 * green values plus the owning program id. The values are kept in six private ints with plain
 * getters and setters and parceled as six ints in the order program_id, minute_of_day, angle,
 * intensity, red, green.
 */
package com.lorrilor.datastruct.backup;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgramPoint  implements Parcelable {
    private int program_id;
    private int minute_of_day;
    private int angle;
    private int intensity;
    private int red;
    private int green;
    // id is accepted but not stored
    public ProgramPoint(int angle, int green, long id, int intensity, int minute_of_day, int program_id, int red) {
        // Arguments come in alphabetical name order, not parcel order: new ProgramPoint(30, 200,
        // 0L, 80, 390, 1, 150) stores angle 30, green 200, intensity 80, minute_of_day 390,
        // program_id 1 and red 150.
        this.angle = angle;
        this.green = green;
        this.intensity = intensity;
        this.minute_of_day = minute_of_day;
        this.program_id = program_id;
        this.red = red;
    }
    /**
     * Leaves every int 0, so a blank point sits at minute 0 with zero intensity and zero color.
     */
    public ProgramPoint() {

    }


    protected ProgramPoint(Parcel in) {
        program_id = in.readInt();
        minute_of_day = in.readInt();
        angle = in.readInt();
        intensity = in.readInt();
        red = in.readInt();
        green = in.readInt();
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

    /**
     * Must stay in step with the Parcel constructor; six ints make each point 24 bytes of parcel
     * data.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(program_id);
        parcel.writeInt(minute_of_day);
        parcel.writeInt(angle);
        parcel.writeInt(intensity);
        parcel.writeInt(red);
        parcel.writeInt(green);
    }
}
