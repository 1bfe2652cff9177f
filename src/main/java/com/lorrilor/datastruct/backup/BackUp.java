/*
 * Holds one full backup snapshot (user, phone model, groups, devices, programs, master and saved
 * colors) as a Parcelable so it can travel between Android components. The no-arg constructor
 * prepares an empty record for filling in, and the Parcel constructor rebuilds a copy from what
 * writeToParcel wrote. Both must visit the fields in the same order with matching read and write
 * types, or every later field is read from the wrong place.
 */
package com.lorrilor.datastruct.backup;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.lorrilor.datastruct.Master;
import com.lorrilor.datastruct.SaveColor;

public class BackUp implements Parcelable {
    public int os_type; // 0 android 1 ios
    public String id; //user
    public int version; //backup Version
    public long backupdate; //backup date  System.currentTimeMillis()
    public long edittime; //edit date  System.currentTimeMillis()
    public SocialAccount socialAccount;
    public String MODEL;
    public Group[] group;
    public Device[] devices;
    public Program[] program;
    public Master master;
    public String sn;
    public SaveColor[] savecolor;
    /**
     * Leaves devices, master, sn and savecolor null; the parcel calls write a null marker for each
     * and read it back as null.
     */
    public BackUp() {
        socialAccount=new SocialAccount();
        // Eight slots, all null until filled; writeTypedArray stores each null slot as a marker,
        // so an untouched backup comes back with eight null entries rather than eight programs.
        program = new Program [8] ;
        group = new Group [0];
        // Brand and model joined by one space, e.g. brand "A" and model "B1" give "A B1".
        MODEL=Build.BRAND+" "+ Build.MODEL;
    }

    protected BackUp(Parcel in) {
        os_type = in.readInt();
        id = in.readString();
        version = in.readInt();
        backupdate = in.readLong();
        edittime = in.readLong();
        socialAccount = in.readParcelable(SocialAccount.class.getClassLoader());
        MODEL = in.readString();
        group = in.createTypedArray(Group.CREATOR);
        devices = in.createTypedArray(Device.CREATOR);
        program = in.createTypedArray(Program.CREATOR);
        master = in.readParcelable(Master.class.getClassLoader());
        sn = in.readString();
        savecolor = in.createTypedArray(SaveColor.CREATOR);
    }

    /**
     * This write order is the layout that the Parcel constructor reads back, so a new field must
     * go at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(os_type);
        parcel.writeString(id);
        parcel.writeInt(version);
        parcel.writeLong(backupdate);
        parcel.writeLong(edittime);
        parcel.writeParcelable(socialAccount, i);
        parcel.writeString(MODEL);
        parcel.writeTypedArray(group, i);
        parcel.writeTypedArray(devices, i);
        parcel.writeTypedArray(program, i);
        parcel.writeParcelable(master, i);
        parcel.writeString(sn);
        parcel.writeTypedArray(savecolor, i);
    }
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BackUp> CREATOR = new Creator<BackUp>() {
        @Override
        public BackUp createFromParcel(Parcel in) {
            return new BackUp(in);
        }
        @Override
        public BackUp[] newArray(int size) {
            return new BackUp[size];
        }
    };

}
