/*
 * Parcelable holder for the cover's id, offset_y and source. The Parcel constructor reads the
 * fields in the same order that writeToParcel writes them. Only source has a getter.
 */
package com.lorrilor.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The "cover" object inside FB_Cover; source is the image url.
 */
public class Cover implements Parcelable {
    private String id;
    private int offset_y;
    private String source;

    /**
     * The reads must stay in step with writeToParcel (string, int, string) or the fields get mixed
     * up.
     */
    protected Cover(Parcel in) {
        id = in.readString();
        offset_y = in.readInt();
        source = in.readString();
    }

    public String getSource() {
        return source;
    }

    public static final Creator<Cover> CREATOR = new Creator<Cover>() {
        @Override
        public Cover createFromParcel(Parcel in) {
            return new Cover(in);
        }

        @Override
        public Cover[] newArray(int size) {
            return new Cover[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(offset_y);
        dest.writeString(source);
    }
}
