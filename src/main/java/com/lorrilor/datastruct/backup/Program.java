/*
 * Describes one lighting program: an array of timed points, an array of timed effects, and
 * settings such as dawn and dusk times, lunar options, acclimation and a start percent. Both
 * arrays are written first, then the scalar fields, and the Parcel constructor reads them back in
 * that same order. Dawn and dusk are kept as whole minutes and turned into "HH:mm" text on
 * request.
 */
package com.lorrilor.datastruct.backup;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class Program implements Parcelable {


    /**
     * Starts as an empty array, not null, so a new program can be looped over at once; a Parcel
     * that held a null array gives null back instead.
     */
    public ProgramPoint[] programPoint = new ProgramPoint[0];
    public ProgramEffect[] programEffects = new  ProgramEffect[0];
    private int program_id ;
    private String program_name;
    private int empty;
    private String image;
    private int acclimation;
    private int lunarcycle;
    private int period_day;
    private int start_percent;
    private int dusk_time;
    private int dawn_time;
    private int lunar_color;
    private int lunar_phase;
    private long  time;

    /**
     * A new program gets id -1; name and image stay null and the other numbers 0.
     */
    public Program() {
        program_id=-1;
    }

    protected Program(Parcel in) {
        programPoint = in.createTypedArray(ProgramPoint.CREATOR);
        programEffects = in.createTypedArray(ProgramEffect.CREATOR);
        program_id = in.readInt();
        program_name = in.readString();
        empty = in.readInt();
        image = in.readString();
        acclimation = in.readInt();
        lunarcycle = in.readInt();
        period_day = in.readInt();
        start_percent = in.readInt();
        dusk_time = in.readInt();
        dawn_time = in.readInt();
        lunar_color = in.readInt();
        lunar_phase = in.readInt();
        time = in.readLong();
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

    /**
     * Splits the minute count into hours and minutes, e.g. 390 gives 6 and 30, formatted as
     * "06:30"; there is no wrap at 24 hours, so 1500 gives "25:00". The default locale chooses the
     * digits.
     */
    public String getDawn_timeStr() {
        int hour = dawn_time / 60;
        int minute = dawn_time % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
    }



    public int getDusk_time() {
        return dusk_time;
    }

    public void setDusk_time(int dusk_time) {
        this.dusk_time = dusk_time;
    }
    /**
     * Same conversion as getDawn_timeStr, applied to dusk_time, e.g. 1215 gives "20:15".
     */
    public String getDusk_timeStr() {
        int hour = dusk_time / 60;
        int minute = dusk_time % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
    }

    public int getEmpty() {
        return empty;
    }

    public void setEmpty(int empty) {
        this.empty = empty;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getLunarcycle() {
        return lunarcycle;
    }

    public void setLunarcycle(int lunarcycle) {
        this.lunarcycle = lunarcycle;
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

    /**
     * Never returns null: a program with no name, such as a new one, yields "".
     */
    public String getProgram_name() {
        return program_name==null?"":program_name;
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each array entry is written with a presence marker, so null points or effects come back as
     * null entries, and a null array comes back as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedArray(programPoint, i);
        parcel.writeTypedArray(programEffects, i);
        parcel.writeInt(program_id);
        parcel.writeString(program_name);
        parcel.writeInt(empty);
        parcel.writeString(image);
        parcel.writeInt(acclimation);
        parcel.writeInt(lunarcycle);
        parcel.writeInt(period_day);
        parcel.writeInt(start_percent);
        parcel.writeInt(dusk_time);
        parcel.writeInt(dawn_time);
        parcel.writeInt(lunar_color);
        parcel.writeInt(lunar_phase);
        parcel.writeLong(time);
    }

    /**
     * Android finds this public static field by the name CREATOR to unparcel a Program, including
     * each one nested inside a backup's program array.
     */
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



}
