/*
 * Delivers a list of Device objects to a subclass on request completion.
 */
package com.lorrilor.custom_callback;

import com.lorrilor.datastruct.Device;

import java.util.List;

public abstract class DeviceList_CallBack {
    public abstract void onRequestComplete(List<Device> source);
}
