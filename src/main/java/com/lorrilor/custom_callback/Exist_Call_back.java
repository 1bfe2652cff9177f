/*
 * Delivers an Exist object to a subclass on request completion.
 */
package com.lorrilor.custom_callback;

import com.lorrilor.datastruct.backup.Exist;

public abstract class Exist_Call_back {
    public abstract void onRequestComplete(Exist exist);
}
