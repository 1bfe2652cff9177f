/*
 * Holds an id and a sync time and passes them through an Android Parcel as two longs, id first,
 * then sync_time.
 */
package com.lorrilor.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrilor.function.FuncManager;

public class Sync implements Parcelable {

    /**
     * Stays -1 until setId assigns a value.
     */
    private long id = -1;
    private long sync_time;

    /**
     * Stamps sync_time from FuncManager's current time stamp at construction; the Parcel
     * constructor skips this and keeps the written value instead.
     */
    public Sync() {
        this.sync_time = FuncManager.getInstance().getFunc(null).getCurrentTimeStamp();
    }

    protected Sync(Parcel in) {
        id = in.readLong();
        sync_time = in.readLong();

    }

    public static final Creator<Sync> CREATOR = new Creator<Sync>() {
        @Override
        public Sync createFromParcel(Parcel in) {
            return new Sync(in);
        }

        @Override
        public Sync[] newArray(int size) {
            return new Sync[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSync_time() {
        return sync_time;
    }

    public void setSync_time(long sync_time) {
        this.sync_time = sync_time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeLong(id);
        parcel.writeLong(sync_time);

    }
}
