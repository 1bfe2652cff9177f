/*
 * Delivers a list of LogV2 entries to a subclass on request completion.
 */
package com.lorrilor.custom_callback;

import com.lorrilor.datastruct.LogV2;

import java.util.List;

public abstract class logCallBack {
    public abstract void onRequestComplete(List<LogV2> source);
}
