/*
 * Parcelable description of one registered device: serial, MAC, IP, firmware, registration time
 * and group id, written as four strings then two longs and read back in the same order.
 */
package com.lorrilor.datastruct.backup;

import android.os.Parcel;
import android.os.Parcelable;

public class Device implements Parcelable {
    public String sn;
    public String mac;
    public String ip;
    public String firmware;
    public long register_day;
    public long groupid;
    // not written to or read from the parcel
    public Calibration[] calibrations;
    /**
     * A new device gets 66 empty calibration slots, while one rebuilt from a Parcel has
     * calibrations null, so code that walks the array must handle both.
     */
    public Device() {
        calibrations = new Calibration [66];
    }
    protected Device(Parcel in) {
        sn = in.readString();
        mac = in.readString();
        ip = in.readString();
        firmware = in.readString();
        register_day = in.readLong();
        groupid = in.readLong();
    }
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            return new Device(in);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(sn);
        parcel.writeString(mac);
        parcel.writeString(ip);
        parcel.writeString(firmware);
        parcel.writeLong(register_day);
        parcel.writeLong(groupid);
    }
}
