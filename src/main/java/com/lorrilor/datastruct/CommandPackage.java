/*
 * Bundles a list of byte arrays with a read flag, an optional completion callback, a retry count
 * and a read timeout, so a socket queue can take several frames as one unit. Device builds these
 * with retry 1, either with a callback or with null, and puts them on its QueueSOcket. The parcel
 * methods let the whole bundle cross component boundaries.
 */
package com.lorrilor.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrilor.custom_callback.PackageCallback;

import java.util.ArrayList;
import java.util.List;

public class CommandPackage implements Parcelable {
    private List<byte[]> data;
    private boolean isRead;
    private PackageCallback packageCallback;
    /**
     * Both defaults come from these initializers. The four-argument constructor never sets
     * readTimeout, so it stays 2000 unless setReadTimeout is called.
     */
    private int retry = 1;
    private int readTimeout = 2000;

    public CommandPackage(Parcel in) {
        data = new ArrayList<>();
        // A null class loader is enough here because each element is a byte array, which the
        // parcel stores as a platform value type.
        in.readList(data, null);
        // The boolean travels as a single byte, 1 for true and 0 for false, mirroring
        // writeToParcel.
        isRead = in.readByte() == 1;
        // The callback must be Parcelable, since writeToParcel writes it with writeParcelable. A
        // null callback round-trips as null.
        packageCallback = in.readParcelable(PackageCallback.class.getClassLoader());
        retry = in.readInt();
        readTimeout = in.readInt();
    }

    public CommandPackage(List<byte[]> data, boolean isRead, PackageCallback packageCallback, int retry) {
        this.data = data;
        this.isRead = isRead;
        this.packageCallback = packageCallback;
        this.retry = retry;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public List<byte[]> getData() {
        return data;
    }

    public void setData(List<byte[]> data) {
        this.data = data;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public PackageCallback getPackageCallback() {
        return packageCallback;
    }

    public void setPackageCallback(PackageCallback packageCallback) {
        this.packageCallback = packageCallback;
    }

    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }


    public static final Creator<CommandPackage> CREATOR = new Creator<CommandPackage>() {
        @Override
        public CommandPackage createFromParcel(Parcel in) {
            return new CommandPackage(in);
        }

        @Override
        public CommandPackage[] newArray(int size) {
            return new CommandPackage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(data);
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeParcelable(packageCallback, flags);
        dest.writeInt(retry);
        dest.writeInt(readTimeout);
    }
}
