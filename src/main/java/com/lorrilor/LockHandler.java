/*
 * Writes one info log line for messages whose what equals MOBILE_QUERY and ignores every other
 * message.
 */
package com.lorrilor;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class LockHandler extends Handler{
    final int MOBILE_QUERY = 0x1010;

    @Override
    public void handleMessage(Message msg){
        if (msg.what == MOBILE_QUERY)
            Log.i("lock", "run**********************");
    }
}
