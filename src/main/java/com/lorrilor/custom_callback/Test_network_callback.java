/*
 * Reports a boolean result to a subclass on request completion.
 */
package com.lorrilor.custom_callback;

public abstract class Test_network_callback {
    public abstract void onRequestComplete(boolean result);
}
