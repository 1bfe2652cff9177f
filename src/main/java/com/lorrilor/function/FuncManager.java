/*
 * Process-wide holder for one shared Func. initializeInstance must run before getInstance, which
 * throws otherwise, and only the first initialization sets the Func; later calls are ignored.
 */
package com.lorrilor.function;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

public class FuncManager {
    private static FuncManager instance;
    private static Func mFunc;
    private AtomicInteger mUseCounter = new AtomicInteger();

    public static synchronized void initializeInstance(Func func) {
        if (instance == null) {
            instance = new FuncManager();
            mFunc = func;
        }
    }

    public static synchronized FuncManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(FuncManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    /**
     * Returns the shared Func; the context argument is not used.
     */
    public synchronized Func getFunc(Context context) {
        return mFunc;
    }

    public synchronized void closeFunc() {
        // Clears the shared Func when the decremented use count reaches exactly zero.
        if (mUseCounter.decrementAndGet() == 0) {
            mFunc = null;
        }
    }
}
