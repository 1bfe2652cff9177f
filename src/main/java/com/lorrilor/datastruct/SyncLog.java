/*
 * Holds one log record of two longs, three strings, an int mode and one more string, copied
 * through an Android Parcel. The Parcel constructor reads in the order writeToParcel writes: id,
 * curr_time, lamp_id, read_rtc, mode, ip, desc. Unlike the id fields of ProgramPoint, SaveColor
 * and Sync, this id has no -1 default, so an empty object starts at 0.
 */
package com.lorrilor.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

public class SyncLog implements Parcelable {

    private long id;
    private long curr_time;
    /**
     * All four String fields start null with the empty constructor; Parcel writeString and
     * readString carry a null through as null.
     */
    private String lamp_id;
    private String read_rtc;
    private int mode;
    private String ip;
    private String desc;

    /**
     * Must follow writeToParcel's order; reading mode before read_rtc, for example, would take
     * bytes that were written for the string.
     */
    protected SyncLog(Parcel in) {
        id = in.readLong();
        curr_time = in.readLong();
        lamp_id = in.readString();
        read_rtc = in.readString();
        mode = in.readInt();
        ip = in.readString();
        desc = in.readString();
    }

    public SyncLog() {
    }

    public static final Creator<SyncLog> CREATOR = new Creator<SyncLog>() {
        @Override
        public SyncLog createFromParcel(Parcel in) {
            return new SyncLog(in);
        }

        @Override
        public SyncLog[] newArray(int size) {
            return new SyncLog[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCurr_time() {
        return curr_time;
    }

    public void setCurr_time(long curr_time) {
        this.curr_time = curr_time;
    }

    public String getLamp_id() {
        return lamp_id;
    }

    public void setLamp_id(String lamp_id) {
        this.lamp_id = lamp_id;
    }

    public String getRead_rtc() {
        return read_rtc;
    }

    public void setRead_rtc(String read_rtc) {
        this.read_rtc = read_rtc;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeLong(curr_time);
        parcel.writeString(lamp_id);
        parcel.writeString(read_rtc);
        parcel.writeInt(mode);
        parcel.writeString(ip);
        parcel.writeString(desc);

    }
}
