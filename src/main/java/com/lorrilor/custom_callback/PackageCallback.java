/*
 * Reports an ssid and an info string on completion and implements Parcelable.
 */
package com.lorrilor.custom_callback;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class PackageCallback  implements Parcelable {
    public abstract void onRequestComplete(String ssid, String info);

    @Override
    public int describeContents() {
        // Zero means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
