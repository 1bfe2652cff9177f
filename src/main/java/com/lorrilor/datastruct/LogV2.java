/*
 * Holds one record made of an id, a start time, an IP string, whether a ping succeeded, a lamp id,
 * an RTC reading, an error message and a UTS value, and passes it through an Android Parcel. Every
 * field is public and also has a getter and setter, so callers may use either path. The no-arg
 * constructor leaves the strings null and the numbers zero or false until they are set.
 */
package com.lorrilor.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

public class LogV2 implements Parcelable {

    public long id;
    public long startTime;
    public String ip;
    public boolean pingSuccess;
    public String LampID;

    public String getReadRTC() {
        return readRTC;
    }

    public void setReadRTC(String readRTC) {
        this.readRTC = readRTC;
    }

    /**
     * Declared after its getter and setter, which makes no difference in Java; in parcel order it
     * sits between LampID and erromMsg.
     */
    public String readRTC;


    public String erromMsg;
    public long UTS;

    /**
     * Must read in the order writeToParcel writes; pingSuccess travels as one byte, and any
     * non-zero byte reads back as true.
     */
    protected LogV2(Parcel in) {
        id = in.readLong();
        startTime = in.readLong();
        ip = in.readString();
        pingSuccess = in.readByte() != 0;
        LampID = in.readString();
        readRTC = in.readString();
        erromMsg = in.readString();
        UTS = in.readLong();
    }

    public static final Creator<LogV2> CREATOR = new Creator<LogV2>() {
        @Override
        public LogV2 createFromParcel(Parcel in) {
            return new LogV2(in);
        }

        @Override
        public LogV2[] newArray(int size) {
            return new LogV2[size];
        }
    };

    public LogV2() {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean isPingSuccess() {
        return pingSuccess;
    }

    public void setPingSuccess(boolean pingSuccess) {
        this.pingSuccess = pingSuccess;
    }

    public String getLampID() {
        return LampID;
    }

    public void setLampID(String lampID) {
        LampID = lampID;
    }

    public String getErromMsg() {
        return erromMsg;
    }

    public void setErromMsg(String erromMsg) {
        this.erromMsg = erromMsg;
    }

    public long getUTS() {
        return UTS;
    }

    public void setUTS(long UTS) {
        this.UTS = UTS;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(startTime);
        dest.writeString(ip);
        dest.writeByte((byte) (pingSuccess ? 1 : 0));
        dest.writeString(LampID);
        dest.writeString(readRTC);
        dest.writeString(erromMsg);
        dest.writeLong(UTS);
    }
}
