// Twitter Kit 3 stand-in (not served by any registry; a sign-in service): the callback the
// app's sign-in code subclasses.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
