/*
 * Delivers a list of Calibration objects to a subclass on request completion.
 */
package com.lorrilor.custom_callback;

import com.lorrilor.datastruct.Calibration;

import java.util.List;

public abstract class CalibrationList_CallBack {
    public abstract void onRequestComplete(List<Calibration> source);
}
