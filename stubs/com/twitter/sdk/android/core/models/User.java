// Twitter Kit 3 stand-in: the profile verifyCredentials answers. The local user has no photo
// or banner, so both URLs stay null.
package com.twitter.sdk.android.core.models;

public class User {
    public final long id;
    public final String screenName;
    public final String profileImageUrl = null;
    public final String profileBannerUrl = null;

    public User(long id, String screenName) {
        this.id = id;
        this.screenName = screenName;
    }
}
