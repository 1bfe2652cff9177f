package com.lorrilor.datastruct.backup;

/**
 * Server reply to a backup upload, filled by Gson. code 0 means success.
 */
public class BackResponse {
    private int code;
    /**
     * This stays 0 when the reply leaves it out.
     */
    private long backup_time;

    public int getCode() {
        return code;
    }

    public long getBackup_time() {
        return backup_time;
    }
}
