/*
 * Hands a BackResponse to a subclass through its single completion method.
 */
package com.lorrilor.custom_callback;

import com.lorrilor.datastruct.backup.BackResponse;

public abstract class Backup_Call_back {
    public abstract void onRequestComplete(BackResponse backResponse);
}
