/*
 * Signals request completion to a subclass without passing any data.
 */
package com.lorrilor.custom_callback;

public abstract class Search_Call_back {
    public abstract void onRequestComplete();
}
