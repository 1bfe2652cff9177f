// Twitter Kit 3 stand-in: initialisation. Until initialize runs, sign-in fails as the real kit
// does when it is used uninitialised.
package com.twitter.sdk.android.core;

public class Twitter {
    static volatile TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
        twitterConfig.logger.d("Twitter Kit initialized");
    }
}
