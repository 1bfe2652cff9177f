/*
 * Delivers a list of strings to a subclass on request completion.
 */
package com.lorrilor.custom_callback;

import java.util.List;

public abstract class PingCallBack {
    public abstract void onRequestComplete(List<String> source);
}
