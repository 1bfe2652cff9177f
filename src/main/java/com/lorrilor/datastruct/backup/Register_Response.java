/*
 * Holds the reply to a registration request: a result code, a message, a data string, a token and
 * an id string, all read through getters. There are no setters and the only constructor reads a
 * Parcel, so outside this package and its subclasses an instance comes only through CREATOR, with
 * fields in the order code, msg, data, token, then the id.
 */
package com.lorrilor.datastruct.backup;

import android.os.Parcel;
import android.os.Parcelable;

public class Register_Response implements Parcelable {
    private int code;
    private String msg;
    private String data;
    private String token;
    private String kessilId;

    protected Register_Response(Parcel in) {
        code = in.readInt();
        msg = in.readString();
        data = in.readString();
        token = in.readString();
        kessilId = in.readString();
    }

    public int getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public String getKessilId() {
        return kessilId;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }

    public static final Creator<Register_Response> CREATOR = new Creator<Register_Response>() {
        @Override
        public Register_Response createFromParcel(Parcel in) {
            return new Register_Response(in);
        }

        @Override
        public Register_Response[] newArray(int size) {
            return new Register_Response[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor; a null msg, data, token or id comes back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(msg);
        dest.writeString(data);
        dest.writeString(token);
        dest.writeString(kessilId);
    }
}
