// Twitter Kit 3 stand-in: the login button. A click signs in a local user (a session with a
// fresh token and secret, no network) and hands it to the callback; before Twitter.initialize
// it reports a failure, as the real kit cannot sign in then.
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterLoginButton extends Button {
    public static final String LOCAL_USER = "local_user";
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    /**
     * Empty in this stub; the real button passes the result to its auth client to finish sign-in.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void signIn() {
        if (callback == null)
            return;
        TwitterCore core;
        try {
            core = TwitterCore.getInstance();
        } catch (IllegalStateException e) {
            callback.failure(new TwitterException(e.getMessage()));
            return;
        }
        TwitterAuthToken token = new TwitterAuthToken(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        TwitterSession session = new TwitterSession(token, Math.abs((long) LOCAL_USER.hashCode()), LOCAL_USER);
        core.setActiveSession(session);
        callback.success(new Result<TwitterSession>(session));
    }
}
