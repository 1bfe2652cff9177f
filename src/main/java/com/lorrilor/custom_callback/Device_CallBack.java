/*
 * Delivers a single Device to a subclass on request completion.
 */
package com.lorrilor.custom_callback;

import com.lorrilor.datastruct.Device;

public abstract class Device_CallBack {
    public abstract void onRequestComplete(Device device);
}
