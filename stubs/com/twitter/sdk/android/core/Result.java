// Twitter Kit 3 stand-in: the value a call hands to Callback.success.
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
