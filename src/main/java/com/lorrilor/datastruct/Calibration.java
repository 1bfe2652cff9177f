/*
 * Holds one calibration entry as JSON text of integers, together with a pattern number, a serial
 * string and the integer flag get, and carries it through Android parcels. Device fills a list of
 * these with defaults, then overwrites the JSON through its setters and sets get to 1.
 * getCalibrationIntArray turns the text back into an int array on demand.
 */
package com.lorrilor.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class Calibration implements Parcelable {
    private String calibration;
    private int get;
    private int pattern_number;
    private String sn;

    public Calibration(String calibration, int get, int pattern_number, String sn) {
        this.calibration = calibration;
        this.get = get;
        this.pattern_number = pattern_number;
        this.sn = sn;
    }

    public Calibration() {

    }

    /**
     * Reads the fields in the order sn, pattern_number, calibration, get. This order must stay
     * identical to writeToParcel, or values land in the wrong fields.
     */
    public Calibration(Parcel in) {
        sn = in.readString();
        pattern_number = in.readInt();
        calibration = in.readString();
        get = in.readInt();
    }

    public String getCalibration() {
        return calibration;
    }

    public void setCalibration(String calibration) {
        this.calibration = calibration;
    }
    /**
     * Parses the stored text with Gson on every call. A null text yields null, and text that is
     * not a JSON int array makes Gson throw.
     */
    public int[] getCalibrationIntArray()
    {
        return new Gson().fromJson(calibration, int[].class);
    }
    public int getGet() {
        return get;
    }

    public void setGet(int get) {
        this.get = get;
    }

    public int getPattern_number() {
        return pattern_number;
    }

    public void setPattern_number(int pattern_number) {
        this.pattern_number = pattern_number;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }


    public static final Creator<Calibration> CREATOR = new Creator<Calibration>() {
        @Override
        public Calibration createFromParcel(Parcel in) {
            return new Calibration(in);
        }

        @Override
        public Calibration[] newArray(int size) {
            return new Calibration[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sn);
        dest.writeInt(pattern_number);
        dest.writeString(calibration);
        dest.writeInt(get);
    }
}
