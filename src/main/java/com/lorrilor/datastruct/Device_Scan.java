/*
 * Records what a network scan found for one lamp: its ip, serial, mode and clock byte arrays, scan
 * time, description, a time string and firmware text. The record travels through Android parcels.
 * Setters guard two of the fields against null, and the two constructors differ in which initial
 * values survive.
 */
package com.lorrilor.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

public class Device_Scan implements Parcelable {
    private String ip;
    /**
     * The no-argument constructor keeps these initial values, an empty serial and V21 firmware.
     * The parcel constructor overwrites both with whatever was written.
     */
    private String LampSN = "";
    private byte[] mode;
    private byte[] rtc;
    private long scantime;
    private String desc;
    private String nowTime;
    private String FW = "V21";

    public Device_Scan(Parcel in) {
        ip = in.readString();
        LampSN = in.readString();
        mode = in.createByteArray();
        rtc = in.createByteArray();
        scantime = in.readLong();
        desc = in.readString();
        nowTime = in.readString();
        FW = in.readString();
    }

    public Device_Scan() {
    }

    public String getFW() {
        return FW;
    }

    public void setFW(String FW) {
        // A null firmware is ignored and the previous value is kept, so this setter never makes
        // the field null.
        if (FW != null) {
            this.FW = FW;
        }
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getNowTime() {
        return nowTime;
    }

    public void setNowTime(String nowTime) {
        this.nowTime = nowTime;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        // Null becomes an empty string, so this setter never stores a null ip.
        if (ip == null) {
            ip = "";
        }
        this.ip = ip;
    }

    public String getLampSN() {
        return LampSN;
    }

    /**
     * Unlike setIp and setFW, this setter has no null guard, so the serial can become null.
     */
    public void setLampSN(String lampSN) {
        this.LampSN = lampSN;
    }

    public byte[] getMode() {
        return mode;
    }

    public void setMode(byte[] mode) {
        this.mode = mode;
    }

    public byte[] getRtc() {
        return rtc;
    }

    public void setRtc(byte[] rtc) {
        this.rtc = rtc;
    }

    public long getScantime() {
        return scantime;
    }

    public void setScantime(long scantime) {
        this.scantime = scantime;
    }


    public static final Creator<Device_Scan> CREATOR = new Creator<Device_Scan>() {
        @Override
        public Device_Scan createFromParcel(Parcel in) {
            return new Device_Scan(in);
        }

        @Override
        public Device_Scan[] newArray(int size) {
            return new Device_Scan[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must mirror the parcel constructor. Each byte array is written by
     * writeByteArray and read back by createByteArray.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ip);
        dest.writeString(LampSN);
        dest.writeByteArray(mode);
        dest.writeByteArray(rtc);
        dest.writeLong(scantime);
        dest.writeString(desc);
        dest.writeString(nowTime);
        dest.writeString(FW);
    }
}
