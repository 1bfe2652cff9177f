/*
 * Parcelable holder of the network's ssid, secury, connection type and password. writeToParcel and
 * the Parcel constructor both use the order ssid, secury, type, password, and a change to one must
 * be made to the other. The no-argument constructor builds an empty Master that is filled field by
 * field through the setters.
 */
package com.lorrilor.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The network the lamps join: the home router, or the lamp's own AP for a direct connection.
 */
public class Master implements Parcelable {
    private String ssid;
    private String secury; // Gson JSON of PasswordOPcode
    private int type; // a ConnectType value
    private String password;

    /**
     * Builds an empty Master; type starts at 0 until it is set.
     */
    public Master() {
    }

    /**
     * The reads follow the order writeToParcel writes: string, string, int, string.
     */
    protected Master(Parcel in) {
        ssid = in.readString();
        secury = in.readString();
        type = in.readInt();
        password = in.readString();
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getSecury() {
        return secury;
    }

    public void setSecury(String secury) {
        this.secury = secury;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public static final Creator<Master> CREATOR = new Creator<Master>() {
        @Override
        public Master createFromParcel(Parcel in) {
            return new Master(in);
        }

        @Override
        public Master[] newArray(int size) {
            return new Master[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(secury);
        dest.writeInt(type);
        dest.writeString(password);
    }
}
