/*
 * Hands an int value and a save flag to a subclass on request completion.
 */
package com.lorrilor.custom_callback;

public abstract class Angle_Callback {
    public abstract void onRequestComplete(int value, boolean isSave);
}
