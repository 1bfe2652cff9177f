/*
 * Holds nine String fields and one int, Siganl, for a Wi-Fi network entry and copies them through
 * an Android Parcel. The Parcel constructor reads them in the order writeToParcel writes them: Ch,
 * SSID, BSSID, Security, Siganl, W_mode, ExtCh, NT, WPS, DPID. Getters and setters only store and
 * return values with no checks, so any string may hold null or an empty value. WiFi_Adapter nests
 * an instance of this class through writeParcelable.
 */
package com.lorrilor.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

public class Wi_Fi_list implements Parcelable {
    /**
     * Every string starts null with the empty constructor, and the Parcel carries null strings
     * through unchanged.
     */
    private String Ch;
    private String SSID;
    private String BSSID;
    private String Security;
    /**
     * The only int field; it is written with writeInt between Security and W_mode, so both Parcel
     * methods must keep it at that position.
     */
    private int Siganl;
    private String W_mode;
    private String ExtCh;
    private String NT;
    private String WPS;
    private String DPID;

    /**
     * The Parcel stores no field names, so reading one field out of place shifts each later value
     * into the wrong field.
     */
    protected Wi_Fi_list(Parcel in) {
        Ch = in.readString();
        SSID = in.readString();
        BSSID = in.readString();
        Security = in.readString();
        Siganl = in.readInt();
        W_mode = in.readString();
        ExtCh = in.readString();
        NT = in.readString();
        WPS = in.readString();
        DPID = in.readString();
    }

    public Wi_Fi_list() {
    }

    public static final Creator<Wi_Fi_list> CREATOR = new Creator<Wi_Fi_list>() {
        @Override
        public Wi_Fi_list createFromParcel(Parcel in) {
            return new Wi_Fi_list(in);
        }

        @Override
        public Wi_Fi_list[] newArray(int size) {
            return new Wi_Fi_list[size];
        }
    };

    public String getBSSID() {
        return BSSID;
    }

    public void setBSSID(String BSSID) {
        this.BSSID = BSSID;
    }

    public String getCh() {
        return Ch;
    }

    public void setCh(String ch) {
        Ch = ch;
    }

    public String getDPID() {
        return DPID;
    }

    public void setDPID(String DPID) {
        this.DPID = DPID;
    }

    public String getExtCh() {
        return ExtCh;
    }

    public void setExtCh(String extCh) {
        ExtCh = extCh;
    }

    public String getNT() {
        return NT;
    }

    public void setNT(String NT) {
        this.NT = NT;
    }

    public String getSecurity() {
        return Security;
    }

    public void setSecurity(String security) {
        Security = security;
    }

    public int getSiganl() {
        return Siganl;
    }

    public void setSiganl(int siganl) {
        Siganl = siganl;
    }

    public String getSSID() {
        return SSID;
    }

    public void setSSID(String SSID) {
        this.SSID = SSID;
    }

    public String getW_mode() {
        return W_mode;
    }

    public void setW_mode(String w_mode) {
        W_mode = w_mode;
    }

    public String getWPS() {
        return WPS;
    }

    public void setWPS(String WPS) {
        this.WPS = WPS;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(Ch);
        parcel.writeString(SSID);
        parcel.writeString(BSSID);
        parcel.writeString(Security);
        parcel.writeInt(Siganl);
        parcel.writeString(W_mode);
        parcel.writeString(ExtCh);
        parcel.writeString(NT);
        parcel.writeString(WPS);
        parcel.writeString(DPID);
    }
}
