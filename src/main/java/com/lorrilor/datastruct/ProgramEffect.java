/*
 * Holds one effect entry tied to a program id, with its own id, a minute_of_day value, an effect
 * type and an effect time, plus UI state in isClick, index and an attached View. Everything except
 * the View is passed through an Android Parcel, so an instance rebuilt by CREATOR has effectView
 * null.
 */
package com.lorrilor.datastruct;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class ProgramEffect implements Parcelable {

    /**
     * Starts at -1 for the no-arg constructor; the full constructor sets it from its argument.
     */
    private long id = -1;
    private int program_id;
    private int minute_of_day;
    private int effect_type;
    private int effect_time;
    private boolean isClick = false;
    private int index = 0 ;
    /**
     * Held only as a reference set through setEffectView, and never parcelled.
     */
    private View effectView;

    public ProgramEffect() {
    }


    /**
     * Leaves isClick false, index 0 and effectView null.
     */
    public ProgramEffect(int effect_time, int effect_type, long id, int minute_of_day, int program_id) {
        this.effect_time = effect_time;
        this.effect_type = effect_type;
        this.id = id;
        this.minute_of_day = minute_of_day;
        this.program_id = program_id;
    }

    /**
     * Reads in the same order writeToParcel writes, ending with isClick as one byte and then
     * index.
     */
    protected ProgramEffect(Parcel in) {
        id = in.readLong();
        program_id = in.readInt();
        minute_of_day = in.readInt();
        effect_type = in.readInt();
        effect_time = in.readInt();
        isClick = in.readByte() != 0;
        index = in.readInt();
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

    public boolean isClick() {
        return isClick;
    }

    public void setIsClick(boolean click) {
        isClick = click;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public View getEffectView() {
        return effectView;
    }

    public void setEffectView(View effectView) {
        this.effectView = effectView;
    }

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

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(program_id);
        dest.writeInt(minute_of_day);
        dest.writeInt(effect_type);
        dest.writeInt(effect_time);
        dest.writeByte((byte) (isClick ? 1 : 0));
        dest.writeInt(index);
    }
}
