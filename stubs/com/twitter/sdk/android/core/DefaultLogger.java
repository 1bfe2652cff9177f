// Twitter Kit 3 stand-in: the kit's logger, writing to android.util.Log at a minimum level.
package com.twitter.sdk.android.core;

import android.util.Log;

public class DefaultLogger {
    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }

    void d(String message) {
        if (logLevel <= Log.DEBUG)
            Log.d("Twitter", message);
    }
}
