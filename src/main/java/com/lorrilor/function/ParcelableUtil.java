/*
 * Flattens a Parcelable to bytes through a pooled Parcel, and turns such bytes back into a Parcel
 * ready for reading.
 */
package com.lorrilor.function;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableUtil {

    public static byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        // The parcel is recycled only after marshall() has returned its bytes.
        parcel.recycle();
        return bytes;
    }

    /**
     * The returned parcel is rewound, ready for a CREATOR to read.
     */
    public static Parcel unmarshall(byte[] bytes) {
        // This parcel is not recycled here, so the caller that reads it is responsible for
        // recycling it.
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        return parcel;
    }
}
