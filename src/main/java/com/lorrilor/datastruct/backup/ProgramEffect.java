/*
 * Records one timed effect in a program: the owning program id, the minute of the day, an effect
 * type and an effect time, each held as an int. It is parceled as four ints in the order
 * program_id, minute_of_day, effect_type, effect_time, and read back in that order.
 */
package com.lorrilor.datastruct.backup;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgramEffect implements Parcelable {
    private int program_id;
    private int minute_of_day;
    private int effect_type;
    private int effect_time;
    /**
     * Parameters run in reverse of the field and parcel order, e.g. new ProgramEffect(5, 2, 390,
     * 1) sets effect_time 5, effect_type 2, minute_of_day 390 and program_id 1; because all four
     * are int, swapped arguments still compile.
     */
    public ProgramEffect( int effect_time, int effect_type, int minute_of_day, int program_id) {
        this.effect_time = effect_time;
        this.effect_type = effect_type;
        this.minute_of_day = minute_of_day;
        this.program_id = program_id;
    }
    /**
     * Leaves all four ints at 0, so a blank effect has program_id 0, minute 0 and type 0.
     */
    public ProgramEffect() {

    }
    protected ProgramEffect(Parcel in) {
        program_id = in.readInt();
        minute_of_day = in.readInt();
        effect_type = in.readInt();
        effect_time = in.readInt();
    }
    public static final Creator<ProgramEffect> CREATOR = new Creator<ProgramEffect>() {
        @Override
        public ProgramEffect createFromParcel(Parcel in) {
            return new ProgramEffect(in);
        }

        @Override
        public ProgramEffect[] newArray(int size) {
            return new ProgramEffect[size];
        }
    };

    public int getEffect_time() {
        return effect_time;
    }

    public void setEffect_time(int effect_time) {
        this.effect_time = effect_time;
    }

    public int getEffect_type() {
        return effect_type;
    }

    public void setEffect_type(int effect_type) {
        this.effect_type = effect_type;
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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must match the read order in the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(program_id);
        parcel.writeInt(minute_of_day);
        parcel.writeInt(effect_type);
        parcel.writeInt(effect_time);
    }
}
