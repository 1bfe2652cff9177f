// Twitter Kit 3 stand-in: the error a call hands to Callback.failure.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
    public TwitterException(String detailMessage) {
        super(detailMessage);
    }
}
