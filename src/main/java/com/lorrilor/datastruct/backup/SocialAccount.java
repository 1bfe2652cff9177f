/*
 * Carries only account_type, account_id, name and mail, with no id, image, cover or token as in
 * Account. The fields are public and have no accessors. The Parcel constructor and writeToParcel
 * use the same order: int, string, string, string.
 */
package com.lorrilor.datastruct.backup;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable backup copy of the signed-in social account.
 */
public class SocialAccount implements Parcelable {
    public int account_type;
    public String account_id;
    public String name;
    public String mail;

    /**
     * Builds an empty SocialAccount so the public fields can be set directly.
     */
    public SocialAccount() {
    }

    /**
     * The reads must match the write order in writeToParcel exactly.
     */
    protected SocialAccount(Parcel in) {
        account_type = in.readInt();
        account_id = in.readString();
        name = in.readString();
        mail = in.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(account_type);
        parcel.writeString(account_id);
        parcel.writeString(name);
        parcel.writeString(mail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SocialAccount> CREATOR = new Creator<SocialAccount>() {
        @Override
        public SocialAccount createFromParcel(Parcel in) {
            return new SocialAccount(in);
        }

        @Override
        public SocialAccount[] newArray(int size) {
            return new SocialAccount[size];
        }
    };
}
