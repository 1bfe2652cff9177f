/*
 * Delivers a list of Wi_Fi_list entries to a subclass on completion.
 */
package com.lorrilor.custom_callback;

import com.lorrilor.datastruct.Wi_Fi_list;

import java.util.List;

public abstract class Wifi_Scan_callback {
    public abstract void onRequestComplete(List<Wi_Fi_list> l);
}
