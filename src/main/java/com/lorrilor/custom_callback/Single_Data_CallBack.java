/*
 * Delivers an id string and a byte array on request completion.
 */
package com.lorrilor.custom_callback;

public abstract class Single_Data_CallBack {
    public abstract void onRequestComplete(String id, byte[] bytes);
}
