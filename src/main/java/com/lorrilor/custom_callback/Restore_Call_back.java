/*
 * Delivers a BackUp object to a subclass on request completion.
 */
package com.lorrilor.custom_callback;

import com.lorrilor.datastruct.backup.BackUp;

public abstract class Restore_Call_back {
    public abstract void onRequestComplete(BackUp backUp);
}
