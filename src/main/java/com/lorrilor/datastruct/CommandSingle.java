/*
 * Wraps one byte-array frame with the same read flag, callback, retry count and read timeout that
 * CommandPackage carries for a list. Device creates these in sentSingleCmdRead with retry 3 and an
 * empty callback, then puts them on its QueueSOcket.
 */
package com.lorrilor.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrilor.custom_callback.PackageCallback;

public class CommandSingle implements Parcelable {
    private byte[] data;
    private boolean isRead;
    private PackageCallback packageCallback;
    private int retry = 1;
    /**
     * readTimeout is set only by this initializer, the parcel constructor or setReadTimeout. The
     * four-argument constructor leaves it alone, so it stays 2000.
     */
    private int readTimeout = 2000;

    public CommandSingle(Parcel in) {
        // createByteArray pairs with writeByteArray in writeToParcel, and a null frame written
        // there reads back as null here.
        data = in.createByteArray();
        isRead = in.readByte() == 1;
        packageCallback = in.readParcelable(PackageCallback.class.getClassLoader());
        retry = in.readInt();
        readTimeout = in.readInt();
    }

    public CommandSingle(byte[] data, boolean isRead, PackageCallback packageCallback, int retry) {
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

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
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


    public int getRetry() {
        return retry;
    }

    public void setRetry(int retry) {
        this.retry = retry;
    }


    public static final Creator<CommandSingle> CREATOR = new Creator<CommandSingle>() {
        @Override
        public CommandSingle createFromParcel(Parcel in) {
            return new CommandSingle(in);
        }

        @Override
        public CommandSingle[] newArray(int size) {
            return new CommandSingle[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the parcel constructor: frame, read byte, callback, retry,
     * timeout.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeParcelable(packageCallback, flags);
        dest.writeInt(retry);
        dest.writeInt(readTimeout);
    }
}
