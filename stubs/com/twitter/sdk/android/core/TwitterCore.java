// Twitter Kit 3 stand-in: holds the active session and the API client that answers for it.
// No network: the local user signed in by TwitterLoginButton is the only account it knows.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

import java.util.concurrent.Executors;

/**
 * Returns one shared core once Twitter.initialize has run, and throws before that. Unlike the real
 * kit, verifyCredentials ignores its three flags and makes no network request: it answers with the
 * active session's id and name, or fails when there is no session.
 */
public class TwitterCore {
    private static final TwitterCore INSTANCE = new TwitterCore();
    private volatile TwitterSession activeSession;

    public static TwitterCore getInstance() {
        if (Twitter.config == null)
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        return INSTANCE;
    }

    public void setActiveSession(TwitterSession session) {
        activeSession = session;
    }

    public TwitterApiClient getApiClient() {
        return new TwitterApiClient();
    }

    public class TwitterApiClient {
        public AccountService getAccountService() {
            return new AccountService();
        }
    }

    public class AccountService {
        public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
            return new Call<User>() {
                @Override
                User execute() {
                    TwitterSession session = activeSession;
                    if (session == null)
                        throw new TwitterException("No active session");
                    return new User(session.getId(), session.getUserName());
                }
            };
        }
    }

    /** A request run off the main thread; the callback is posted back to the main looper. */
    public abstract static class Call<T> {
        abstract T execute();

        public void enqueue(final Callback<T> callback) {
            final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final T value = execute();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.success(new Result<T>(value));
                            }
                        });
                    } catch (final TwitterException e) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.failure(e);
                            }
                        });
                    }
                }
            });
        }
    }
}
