/*
 * Shares one writable SQLiteDatabase among all DAOs and counts how many of them hold it open.
 * initializeInstance() has to run before getInstance(), or getInstance() throws. The first
 * openDatabase() obtains the database from the helper on a separate thread and waits for it. The
 * last closeDatabase() closes it. After that, the next open creates it again.
 */
package com.lorrilor.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

    private static DatabaseManager instance;
    /**
     * Set only by the first initializeInstance() call, because later calls find an instance
     * already present and change nothing.
     */
    private static SQLiteOpenHelper mDatabaseHelper;
    private SQLiteDatabase mDatabase;
    /**
     * While this is false, an open is still in progress, and openDatabase() waits until the worker
     * thread sets it back to true.
     */
    volatile boolean init = true;

    /**
     * Counts opens minus closes. For example, two DAOs make it 2, one close makes it 1 and leaves
     * the database open, and the second close makes it 0 and closes it.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
            mDatabaseHelper = helper;
        }
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public SQLiteDatabase openDatabase() {
        synchronized (this) {
            init = true;
            if (mOpenCounter.incrementAndGet() == 1) {
                // Opening new database on a worker thread and waiting for it below
                init = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mDatabase = mDatabaseHelper.getWritableDatabase();
                        init = true;
                    }
                }).start();
            }
            // Callers after the first one find init already true and return the existing database
            // at once.
            while (!init) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return mDatabase;
        }
    }

    /**
     * A close that does not bring the counter to zero only lowers the count and leaves the
     * database open for the other holders.
     */
    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            // Closing database
            mDatabase.close();

        }
    }

}
