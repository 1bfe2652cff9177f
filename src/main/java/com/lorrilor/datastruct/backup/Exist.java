/*
 * Answers a backup existence check: whether a backup exists, what kind it is, its backup and
 * upload times, and whether the upload came from this phone. The values sit in private fields
 * behind getters and setters. The only constructor reads a Parcel, so outside this package and its
 * subclasses an instance comes only through CREATOR, laid out as two ints, two longs, then one
 * int.
 */
package com.lorrilor.datastruct.backup;

import android.os.Parcel;
import android.os.Parcelable;

public class Exist implements Parcelable {
    private int code;               //0  already exist       1 not exists
    private int backuptype;        //0  Only backup program  1   All data backup
    private long backuptime;       //Back up time
    private long edittime;       //upload time
    private int editfrom;       //upload Whether it comes from this phone 0  no  1  yes

    protected Exist(Parcel in) {
        code = in.readInt();
        backuptype = in.readInt();
        backuptime = in.readLong();
        edittime = in.readLong();
        editfrom = in.readInt();
    }

    public int getBackuptype() {
        return backuptype;
    }

    public void setBackuptype(int backuptype) {
        this.backuptype = backuptype;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public long getBackuptime() {
        return backuptime;
    }

    public void setBackuptime(long backuptime) {
        this.backuptime = backuptime;
    }

    public int getEditfrom() {
        return editfrom;
    }

    public void setEditfrom(int editfrom) {
        this.editfrom = editfrom;
    }


    public long getEdittime() {
        return edittime;
    }

    public void setEdittime(long edittime) {
        this.edittime = edittime;
    }

    public static final Creator<Exist> CREATOR = new Creator<Exist>() {
        @Override
        public Exist createFromParcel(Parcel in) {
            return new Exist(in);
        }

        @Override
        public Exist[] newArray(int size) {
            return new Exist[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same order as the Parcel constructor, field for field; code and backuptype are not checked,
     * so any int, not just 0 or 1, passes through unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeInt(backuptype);
        dest.writeLong(backuptime);
        dest.writeLong(edittime);
        dest.writeInt(editfrom);
    }

}
