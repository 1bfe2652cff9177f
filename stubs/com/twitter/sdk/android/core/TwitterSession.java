// Twitter Kit 3 stand-in: a signed-in user's session (id, name and OAuth token).
package com.twitter.sdk.android.core;

/**
 * Immutable holder of a session's token, user id and name.
 */
public class TwitterSession {
    private final long id;
    private final String userName;
    private final TwitterAuthToken authToken;

    public TwitterSession(TwitterAuthToken authToken, long id, String userName) {
        this.authToken = authToken;
        this.id = id;
        this.userName = userName;
    }

    public long getId() {
        return id;
    }

    public long getUserId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
