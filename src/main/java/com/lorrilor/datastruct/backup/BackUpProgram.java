/*
 * Carries a program-only backup: user id, version, backup time, phone model, the program array,
 * master and serial, packed into a Parcel in a fixed field order that the Parcel constructor
 * mirrors. MODEL and the eight-slot program array are set by field initializers, so they run for
 * both constructors, and the Parcel constructor then overwrites them with what was stored.
 */
package com.lorrilor.datastruct.backup;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorrilor.datastruct.Master;

public class BackUpProgram implements Parcelable {
    public int os_type;     // 0 android 1 ios
    public String id;      // user backup id
    public int version;     //backup Version
    public long backupdate; //  System.currentTimeMillis()
    public String MODEL= Build.BRAND+" "+Build.MODEL;
    public Program[] program = new Program [8] ;
    public Master master;

    public String sn;
    public BackUpProgram() {
    }

    protected BackUpProgram(Parcel in) {
        os_type = in.readInt();
        id = in.readString();
        version = in.readInt();
        backupdate = in.readLong();
        MODEL = in.readString();
        program = in.createTypedArray(Program.CREATOR);
        master = in.readParcelable(Master.class.getClassLoader());
        sn = in.readString();
    }

    public static final Creator<BackUpProgram> CREATOR = new Creator<BackUpProgram>() {
        @Override
        public BackUpProgram createFromParcel(Parcel in) {
            return new BackUpProgram(in);
        }

        @Override
        public BackUpProgram[] newArray(int size) {
            return new BackUpProgram[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ints and strings come first, then the program array, master and sn; changing the order on
     * one side alone misaligns every field after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(os_type);
        dest.writeString(id);
        dest.writeInt(version);
        dest.writeLong(backupdate);
        dest.writeString(MODEL);
        dest.writeTypedArray(program, flags);
        dest.writeParcelable(master, flags);
        dest.writeString(sn);
    }
}
