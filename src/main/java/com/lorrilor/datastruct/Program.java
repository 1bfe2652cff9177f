/*
 * Describes one program: its id and name, dawn and dusk times held as minute counts, lunar color,
 * lnunarcycle and lunar phase, acclimation, period, start percent, an image byte array, a
 * timestamp and an isCheck flag. Besides getters and setters, it formats the dawn and dusk minutes
 * as HH:MM strings and returns an empty name in place of null. The whole object goes through an
 * Android Parcel in an order that differs from the field declaration order, so writeToParcel and
 * the parcel constructor must be edited together.
 */
package com.lorrilor.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class Program implements Parcelable {
    private int acclimation;
    private int lunar_color;
    private int dawn_time;
    private int dusk_time;
    private int empty;
    private byte image[];
    private int lnunarcycle;
    private int period_day;
    /**
     * Starts at -1 for an object built with the no-arg constructor; the full constructor
     * overwrites it with the given id.
     */
    private int program_id = -1;
    private int lunar_phase;
    private String program_name;

    public Program() {
    }

    /**
     * Sets every field except lunar_phase and isCheck, which keep their defaults of 0 and false;
     * the timestamp argument goes into time.
     */
    public Program(int acclimation, int lunar_color, int dawn_time, int dusk_time, int empty, byte[] image, int lnunarcycle, int period_day, int program_id, String program_name, int start_percent, long timestamp) {
        this.acclimation = acclimation;
        this.lunar_color = lunar_color;
        this.dawn_time = dawn_time;
        this.dusk_time = dusk_time;
        this.empty = empty;
        this.image = image;
        this.lnunarcycle = lnunarcycle;
        this.period_day = period_day;
        this.program_id = program_id;
        this.program_name = program_name;
        this.start_percent = start_percent;
        this.time = timestamp;
    }

    private int start_percent;
    private boolean isCheck = false;
    private long time;

    /**
     * Reads in the same order writeToParcel writes, which is not the declaration order; moving one
     * read without its matching write shifts every later value.
     */
    protected Program(Parcel in) {
        program_id = in.readInt();
        program_name = in.readString();
        empty = in.readInt();
        // createByteArray returns null when the writer passed a null array, so image can come back
        // null.
        image = in.createByteArray();
        acclimation = in.readInt();
        lnunarcycle = in.readInt();
        period_day = in.readInt();
        start_percent = in.readInt();
        dusk_time = in.readInt();
        dawn_time = in.readInt();
        lunar_color = in.readInt();
        isCheck = in.readByte() != 0;
        lunar_phase = in.readInt();
        time = in.readLong();
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean check) {
        this.isCheck = check;
    }

    public int getLunar_phase() {
        return lunar_phase;
    }

    public void setLunar_phase(int lunar_phase) {
        this.lunar_phase = lunar_phase;
    }

    public int getAcclimation() {
        return acclimation;
    }

    public void setAcclimation(int acclimation) {
        this.acclimation = acclimation;
    }

    public int getLunar_color() {
        return lunar_color;
    }

    public void setLunar_color(int lunar_color) {
        this.lunar_color = lunar_color;
    }

    public int getDawn_time() {
        return dawn_time;
    }

    public void setDawn_time(int dawn_time) {
        this.dawn_time = dawn_time;
    }

    public String getDawn_timeStr() {
        // Splits the minute count into hours and minutes, each padded to two digits: 390 gives
        // 390/60 = 6 and 390%60 = 30, so "06:30". Values of 1440 or more give hours of 24 and
        // above, for example 1500 gives "25:00".
        return String.format(Locale.getDefault(),"%02d:%02d", dawn_time/60, dawn_time%60);
    }

    public int getDusk_time() {
        return dusk_time;
    }

    public void setDusk_time(int dusk_time) {
        this.dusk_time = dusk_time;
    }


    public String getDusk_timeStr() {
        // Same formatting as getDawn_timeStr, applied to dusk_time.
        return String.format(Locale.getDefault(),"%02d:%02d", dusk_time/60, dusk_time%60);
    }


    public int getEmpty() {
        return empty;
    }

    public void setEmpty(int empty) {
        this.empty = empty;
    }

    /**
     * Returns the stored array itself, so changes made by the caller alter this program's image.
     */
    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public int getLnunarcycle() {
        return lnunarcycle;
    }

    public void setLnunarcycle(int lnunarcycle) {
        this.lnunarcycle = lnunarcycle;
    }

    public int getPeriod_day() {
        return period_day;
    }

    public void setPeriod_day(int period_day) {
        this.period_day = period_day;
    }

    public int getProgram_id() {
        return program_id;
    }

    public void setProgram_id(int program_id) {
        this.program_id = program_id;
    }

    public String getProgram_name() {

        // A missing name is reported as an empty string so callers can use the result without a
        // null check; the field itself stays null.
        if (program_name == null) {
            return "";
        }
        return program_name;
    }

    public void setProgram_name(String program_name) {
        this.program_name = program_name;
    }

    public int getStart_percent() {
        return start_percent;
    }

    public void setStart_percent(int start_percent) {
        this.start_percent = start_percent;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public static final Creator<Program> CREATOR = new Creator<Program>() {
        @Override
        public Program createFromParcel(Parcel in) {
            return new Program(in);
        }

        @Override
        public Program[] newArray(int size) {
            return new Program[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(program_id);
        dest.writeString(program_name);
        dest.writeInt(empty);
        dest.writeByteArray(image);
        dest.writeInt(acclimation);
        dest.writeInt(lnunarcycle);
        dest.writeInt(period_day);
        dest.writeInt(start_percent);
        dest.writeInt(dusk_time);
        dest.writeInt(dawn_time);
        dest.writeInt(lunar_color);
        dest.writeByte((byte) (isCheck ? 1 : 0));
        dest.writeInt(lunar_phase);
        dest.writeLong(time);
    }
}
