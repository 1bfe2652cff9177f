/*
 * Parcelable light group with its name, mode, power, intensity, angle, red and green levels,
 * creation time, lock flag and id; the Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them.
 */
package com.lorrilor.datastruct.backup;

import android.os.Parcel;
import android.os.Parcelable;

public class Group implements Parcelable {
    public String group_name;
    public int mode;
    public int power;
    public int intensity;
    public int angle;
    public int red;
    public int green;
    public long create_time;
    public int lock;//0 false ,1 true
    public long id ;
    /**
     * A new group starts with power 1, lock -1 rather than 0 or 1, and id 0; mode, intensity,
     * angle and both colors stay 0, and group_name stays null.
     */
    public Group (){
        power =1;
        lock=-1;
        id = 0L;
    }


    protected Group(Parcel in) {
        group_name = in.readString();
        mode = in.readInt();
        power = in.readInt();
        intensity = in.readInt();
        angle = in.readInt();
        red = in.readInt();
        green = in.readInt();
        create_time = in.readLong();
        lock = in.readInt();
        id = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(group_name);
        parcel.writeInt(mode);
        parcel.writeInt(power);
        parcel.writeInt(intensity);
        parcel.writeInt(angle);
        parcel.writeInt(red);
        parcel.writeInt(green);
        parcel.writeLong(create_time);
        parcel.writeInt(lock);
        parcel.writeLong(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
