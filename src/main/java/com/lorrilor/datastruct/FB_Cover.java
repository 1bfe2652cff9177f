/*
 * Holds an id string and a Cover object and passes them through Android parcels. The only declared
 * constructor takes a parcel, so instances are built from one and then adjusted through the
 * setters.
 */
package com.lorrilor.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

public class FB_Cover implements Parcelable {
    private String id;

    private Cover cover;

    public FB_Cover(Parcel in) {
        id = in.readString();
        // Cover must be Parcelable. Its class loader is passed so that readParcelable can find its
        // Creator, and a null cover written by writeToParcel reads back as null.
        cover = in.readParcelable(Cover.class.getClassLoader());
    }

    public static final Creator<FB_Cover> CREATOR = new Creator<FB_Cover>() {
        @Override
        public FB_Cover createFromParcel(Parcel in) {
            return new FB_Cover(in);
        }

        @Override
        public FB_Cover[] newArray(int size) {
            return new FB_Cover[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Cover getCover() {
        return cover;
    }

    public void setCover(Cover cover) {
        this.cover = cover;
    }

    @Override
    public String toString() {
        return "ClassPojo [id = " + id + ", cover = " + cover + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(cover, flags);
    }
}
