package com.lorrilor.datastruct.backup;

import android.os.Parcel;

/**
 * The login reply is Register_Response; Gson fills the inherited fields.
 */
public class RegServerResponse extends Register_Response {
    /**
     * Used only for the parcel path; Gson does not call this constructor.
     */
    protected RegServerResponse(Parcel in) {
        super(in);
    }
}
