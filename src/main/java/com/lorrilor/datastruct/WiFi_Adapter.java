/*
 * Pairs an int type with one Wi_Fi_list entry and sends both through a Parcel, the nested entry
 * first and the type after. Only the constructors set the fields, since there are no setters.
 */
package com.lorrilor.datastruct;

import android.os.Parcel;
import android.os.Parcelable;

public class WiFi_Adapter implements Parcelable {

    /**
     * Package-private and may be null; writeParcelable and readParcelable pass a null entry
     * through as null.
     */
    Wi_Fi_list wi_fi_list;
    int type = 0;

    public WiFi_Adapter(int type, Wi_Fi_list wi_fi_list) {
        this.type = type;
        this.wi_fi_list = wi_fi_list;
    }

    protected WiFi_Adapter(Parcel in) {

        // Uses Wi_Fi_list's class loader so readParcelable can find its CREATOR; the entry must be
        // read before type because writeToParcel writes it first.
        wi_fi_list = in.readParcelable(Wi_Fi_list.class.getClassLoader());
        type = in.readInt();
    }

    public static final Creator<WiFi_Adapter> CREATOR = new Creator<WiFi_Adapter>() {
        @Override
        public WiFi_Adapter createFromParcel(Parcel in) {
            return new WiFi_Adapter(in);
        }

        @Override
        public WiFi_Adapter[] newArray(int size) {
            return new WiFi_Adapter[size];
        }
    };

    public Wi_Fi_list getWi_fi_list() {
        return wi_fi_list;
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeParcelable(wi_fi_list, i);
        parcel.writeInt(type);
    }

}
