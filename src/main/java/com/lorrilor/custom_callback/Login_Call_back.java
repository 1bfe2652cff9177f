/*
 * Reports a boolean result to a subclass on request completion.
 */
package com.lorrilor.custom_callback;

public abstract class Login_Call_back {
    public abstract void onRequestComplete(boolean result);
}
