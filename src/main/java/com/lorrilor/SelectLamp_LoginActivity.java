/*
 * Runs a login screen offering Facebook, Google and Twitter sign-in. Each button checks
 * connectivity through Func, confirms the host with a HostAvailabilityTask, sets loginType and
 * starts that provider's flow. Results come back through SDK callbacks or onActivityResult, which
 * passes them to the Facebook CallbackManager or the Twitter button depending on loginType. Each
 * successful flow builds an Account, stores it through AccountDAO and runs a photo task; the
 * screen finishes only when that task reports true. A SaveDialogFragment or a ProgressDialog from
 * Func covers each wait, and an account-picker and GetUsernameTask path with handleException forms
 * a separate retry loop.
 */
package com.lorrilor;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorrilor.custom_callback.Login_Call_back;
import com.lorrilor.custom_callback.Test_network_callback;
import com.lorrilor.custom_enum.AccountType;
import com.lorrilor.custom_enum.WebPageType;
import com.lorrilor.database.AccountDAO;
import com.lorrilor.datastruct.Account;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;
import com.lorrilor.network.FBPhotoTask;
import com.lorrilor.network.GetUsernameTask;
import com.lorrilor.network.GooglePhotoTask2;
import com.lorrilor.network.HostAvailabilityTask;
import com.lorrilor.network.TwitterPhotoTask;
import com.zaldarel.fragment.SaveDialogFragment;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;

import org.json.JSONObject;

/**
 * Login activity; loginType, mEmail and the dialog fields are shared state between the click
 * listeners, the SDK callbacks and onActivityResult, so the order in which they are set matters.
 */
public class SelectLamp_LoginActivity extends AppCompatActivity {

    /**
     * Created in onCreate before initFB registers the Facebook callback on it; onActivityResult
     * forwards results to it only while loginType is Facebook.
     */
    private CallbackManager callbackManager;
    /**
     * Hidden SDK button that the visible Facebook button clicks through performClick.
     */
    private LoginButton loginButton;
    /**
     * Hidden Twitter SDK button clicked programmatically; it is also the anchor view for most
     * failure snackbars in this class.
     */
    private TwitterLoginButton twitterLoginButton;
    /**
     * Created in init, which runs from onCreate, so posting to it runs the provider flow on the UI
     * thread whatever thread the host check calls back on.
     */
    private Handler mHandler;
    /**
     * Defaults to Facebook and is overwritten just before each flow starts; it decides which SDK
     * onActivityResult feeds.
     */
    private int loginType = AccountType.FaceBook.getValue();
    private CoordinatorLayout rootview;

    /**
     * The request codes are distinct, so onActivityResult can tell the picker, recovery, Twitter
     * and Google sign-in results apart.
     */
    static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
    static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1001;
    static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1002;
    static final int TWITTER_REQUEST_CODE = 1003;
    static final int RC_SIGN_IN = 1004;
    /**
     * Scope string passed to GetUsernameTask together with mEmail.
     */
    private String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
    private String mEmail; // Received from newChooseAccountIntent() or Google sign-in
    /**
     * Assigned in init; init also declares a local of the same name, which its click listeners
     * capture, while the other methods use this field.
     */
    private Func mFunc;
    /**
     * Rebuilt on every Google sign-in attempt; the previous one is released in googleSignIn first.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Holds only the most recently shown loading dialog; showDialog replaces the reference and
     * closeDialog dismisses that one.
     */
    private SaveDialogFragment saveDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // init must run before initToolbar, because initToolbar uses the mFunc field that init
        // assigns; the callbackManager must exist before initFB registers with it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_lamp__login);
        callbackManager = CallbackManager.Factory.create();
        init();
        initToolbar();
        initFB();
        initTwitter();
    }

    @Override
    protected void onPostResume() {
        MyApp myapp = (MyApp) getApplication();

        // When MyApp's checkNeedRebot returns true the app is restarted through Func before the
        // resume finishes; onResume repeats the same check.
        if (myapp.checkNeedRebot(this))
            mFunc.restartAPP(this);
        super.onPostResume();
    }

    private void init() {
        // btnCancle is a field declared near the end of the class.
        btnCancle = (Button) findViewById(R.id.cancel);
        mFunc = FuncManager.getInstance().getFunc(this);
        mHandler = new Handler();
        TextView terms = (TextView) findViewById(R.id.terms);
        TextView privacy = (TextView) findViewById(R.id.privacy);
        TextView and = (TextView) findViewById(R.id.and);
        TextView acceptText = (TextView) findViewById(R.id.accept_text);
        final Button btnFB = (Button) findViewById(R.id.fb_login);
        final Button btnGoogle = (Button) findViewById(R.id.googlelogin);
        final Button twitterButton = (Button) findViewById(R.id.twitterlogin);
        rootview = (CoordinatorLayout) findViewById(R.id.rootview);
        // This local shadows the mFunc field and is what every listener below uses.
        final Func mFunc = FuncManager.getInstance().getFunc(this);
        mFunc.setTextFontFamily(btnFB, true);
        mFunc.setTextFontFamily(btnGoogle, true);
        mFunc.setTextFontFamily(twitterButton, true);
        mFunc.setTextFontFamily(terms, true);
        mFunc.setTextFontFamily(privacy, true);
        mFunc.setTextFontFamily(and, false);
        mFunc.setTextFontFamily(acceptText, false);

        // Terms and privacy open the same activity and differ only in the "type" extra taken from
        // WebPageType.
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SelectLamp_LoginActivity.this, TERMS_OF_SERVICE_Activity.class).
                        putExtra("type", WebPageType.TermsOfService.getValue()));
            }
        });

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SelectLamp_LoginActivity.this, TERMS_OF_SERVICE_Activity.class).
                        putExtra("type", WebPageType.Privacy_context.getValue()));
            }
        });

        // Example: with a network and a reachable host, the sequence is loading dialog, then host
        // check true, then loginType set to Facebook, then the hidden LoginButton clicked. If the
        // host is unreachable, a no-internet snackbar is shown instead.
        btnFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two checks: isNetworkAvailable rejects an offline device at once, and
                // HostAvailabilityTask then tests real reachability asynchronously.
                if (mFunc.isNetworkAvailable()) {
                    showDialog();
                    new HostAvailabilityTask(getApplicationContext(), new Test_network_callback() {
                        @Override
                        public void onRequestComplete(boolean result) {
                            if (result) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // loginType has to be set before the click so that
                                        // onActivityResult later forwards the Facebook result to
                                        // callbackManager.
                                        loginType = AccountType.FaceBook.getValue();
                                        loginButton.performClick();
                                    }
                                });
                            } else {
                                mFunc.showSnackBarTextCenter(btnFB, getString(R.string.no_internet), Snackbar.LENGTH_LONG);
                            }
                            // Runs in both branches, right after the post is queued, so the
                            // loading dialog closes whether or not the flow starts.
                            closeDialog();
                        }
                    }).execute("");
                } else {
                    mFunc.showSnackBarTextCenter(btnFB, getString(R.string.no_internet), Snackbar.LENGTH_LONG);
                }
            }
        });

        // Same pattern as Facebook, but success calls googleSignIn, whose result is handled
        // directly in onActivityResult under RC_SIGN_IN.
        btnGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFunc.isNetworkAvailable()) {
                    showDialog();
                    new HostAvailabilityTask(getApplicationContext(), new Test_network_callback() {
                        @Override
                        public void onRequestComplete(boolean result) {
                            if (result) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loginType = AccountType.Google.getValue();
                                        googleSignIn();
                                    }
                                });
                            } else {
                                mFunc.showSnackBarTextCenter(btnGoogle, getString(R.string.no_internet), Snackbar.LENGTH_LONG);
                            }
                            closeDialog();
                        }
                    }).execute("");
                } else {
                    mFunc.showSnackBarTextCenter(btnGoogle, getString(R.string.no_internet), Snackbar.LENGTH_LONG);
                }
            }
        });

        // Same pattern for Twitter; its snackbars are anchored to rootview instead of the button.
        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFunc.isNetworkAvailable()) {
                    showDialog();
                    new HostAvailabilityTask(getApplicationContext(), new Test_network_callback() {
                        @Override
                        public void onRequestComplete(boolean result) {
                            if (result) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loginType = AccountType.Twitter.getValue();
                                        twitterLoginButton.performClick();
                                    }
                                });
                            } else {
                                mFunc.showSnackBarTextCenter(rootview, getString(R.string.no_internet), Snackbar.LENGTH_LONG);
                            }
                            closeDialog();
                        }
                    }).execute("");
                } else {
                    mFunc.showSnackBarTextCenter(rootview, getString(R.string.no_internet), Snackbar.LENGTH_LONG);
                }
            }
        });
        
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the screen without logging in.
                finish();
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.login));
        setSupportActionBar(toolbar);
        // Relies on the mFunc field assigned in init.
        mFunc.changleToolbarTitleTextStyle(toolbar);
    }

    private void initFB() {
        loginButton = (LoginButton) findViewById(R.id.login_button);
        loginButton.setReadPermissions("public_profile");
        loginButton.setReadPermissions("email");
        loginButton.setReadPermissions("user_birthday");
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // This dialog covers the whole success path and is dismissed either on an empty
                // token or when the photo task reports back.
                final ProgressDialog mDialog =
                        mFunc.showRungDownDialog(SelectLamp_LoginActivity.this);

                final AccessToken accessToken = loginResult.getAccessToken();

                // Rejects a missing token, a null token string or a zero-length one before any
                // Graph request or database write.
                if (accessToken == null || accessToken.getToken() == null || accessToken.getToken().length() <= 0) {
                    if (mDialog != null && mDialog.isShowing())
                        mDialog.dismiss();
                    mFunc.showSnackBar(twitterLoginButton, getString(R.string.connection_failed), Snackbar.LENGTH_LONG);
                    return;
                }

                final GraphRequest request;
                // The Graph "me" request runs asynchronously; optString yields an empty string
                // when name or id is absent, so the account is still saved with empty fields.
                request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject fbresult, GraphResponse response) {
                        Log.v("LoginActivity", response.toString());
                        String name = fbresult.optString("name");
                        String account_id = fbresult.optString("id");
                        // The account is inserted before the photo task runs, so the stored row
                        // remains even when that task reports failure.
                        AccountDAO mDao = new AccountDAO(SelectLamp_LoginActivity.this);
                        Account mAccount = new Account();
                        mAccount.setAccess_token(accessToken.getToken());
                        mAccount.setAccount_id(account_id);
                        mAccount.setAccount_type(AccountType.FaceBook.getValue());
                        mAccount.setName(name);
                        mDao.insert(mAccount);
                        mDao.close();

                        // FBPhotoTask reports through Login_Call_back: true finishes the screen,
                        // false shows a snackbar and leaves the user here to retry.
                        new FBPhotoTask(SelectLamp_LoginActivity.this, mAccount, new Login_Call_back() {
                            @Override
                            public void onRequestComplete(boolean bResult) {
                                if (mDialog != null && mDialog.isShowing()) {
                                    // Any exception from dismiss is swallowed, so a dismiss after
                                    // the window is gone does not crash the callback.
                                    try {
                                        mDialog.dismiss();
                                    } catch (Exception e) {
                                    }
                                }

                                if (!bResult)
                                    mFunc.showSnackBar(twitterLoginButton, getString(R.string.connection_failed), Snackbar.LENGTH_LONG);
                                else {
                                    finish();
                                    return;
                                }
                                return;
                            }
                        }).execute();
                    }
                });
                // Starts the request built above; everything after the token check continues in
                // onCompleted.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Cancel and error both show the same connection-failed message and save nothing.
                mFunc.showSnackBar(twitterLoginButton, getString(R.string.connection_failed), Snackbar.LENGTH_LONG);
            }

            @Override
            public void onError(FacebookException error) {
                mFunc.showSnackBar(twitterLoginButton, getString(R.string.connection_failed), Snackbar.LENGTH_LONG);
            }

        });
    }

    @Override
    protected void onResume() {
        MyApp myapp = (MyApp) getApplication();

        if (myapp.checkNeedRebot(this))
            mFunc.restartAPP(this);
        super.onResume();
    }

    private void initTwitter() {

        twitterLoginButton = (TwitterLoginButton) findViewById(R.id.twitter_login_button);
        twitterLoginButton.setCallback(new com.twitter.sdk.android.core.Callback<TwitterSession>() {
            @Override
            public void success(final Result<TwitterSession> result) {
                // The Twitter session supplies the user name, the numeric id (stored as text) and
                // the auth token for the Account.
                final TwitterSession session = result.data;
                final Account account = new Account();
                account.setName(session.getUserName());
                account.setAccount_id(String.valueOf(session.getId()));
                account.setAccount_type(AccountType.Twitter.getValue());
                account.setAccess_token(session.getAuthToken().token);

                AccountDAO mDao = new AccountDAO(SelectLamp_LoginActivity.this);
                mDao.insert(account);
                mDao.close();

                // The token goes into the Account, but the token secret is kept separately through
                // Func.
                mFunc.setTwittersecret(session.getAuthToken().secret);
                final ProgressDialog mDialog = mFunc.showRungDownDialog(SelectLamp_LoginActivity.this);
                // verifyCredentials fetches the User data that TwitterPhotoTask needs; the
                // progress dialog shown just before stays up until that task reports back.
                TwitterCore.getInstance().getApiClient().getAccountService()
                        .verifyCredentials(false, false, false).enqueue(new com.twitter.sdk.android.core.Callback<User>() {
                    @Override
                    public void success(Result<User> userResult) {
                        final User data = userResult.data;
                        new TwitterPhotoTask(SelectLamp_LoginActivity.this, account, userResult, new Login_Call_back() {
                            @Override
                            public void onRequestComplete(boolean bResult) {
                                // Unlike the Facebook path, this dismiss is not guarded by
                                // isShowing or a try block.
                                if (mDialog != null)
                                    mDialog.dismiss();
                                if (!bResult) {
                                    mFunc.showSnackBar(twitterLoginButton, getString(R.string.connection_failed), Snackbar.LENGTH_LONG);
                                } else {
                                    finish();
                                    return;
                                }
                                return;
                            }
                        }).execute();
                    }

                    @Override
                    public void failure(TwitterException exception) {

                    }
                });
            }

            @Override
            public void failure(TwitterException exception) {
                // Failure of the Twitter login itself shows the connection-failed snackbar and
                // stores nothing.
                mFunc.showSnackBar(twitterLoginButton, getString(R.string.connection_failed), Snackbar.LENGTH_LONG);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        // Account-picker result: OK stores the chosen name in mEmail and calls getUsername, which
        // now takes its non-null branch; cancel shows a snackbar.
        if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            // Receiving a result from the AccountPicker
            if (resultCode == RESULT_OK) {
                mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                // With the account name acquired, go get the auth token
                getUsername();
            } else if (resultCode == RESULT_CANCELED) {
                // The account picker dialog closed without selecting an account.
                mFunc.showSnackBar(twitterLoginButton, getString(R.string.connection_failed), Snackbar.LENGTH_LONG);
            }
        } else if ((requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR ||
                requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR)
                && resultCode == RESULT_OK) {
            // Receiving a result that follows a recoverable error, try again
            getUsername();
        }
        // A separate if rather than else-if, so the SDK forwarding below is still checked for
        // every request code.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // An unsuccessful Google result shows no message, and with loginType set to Google
            // nothing is forwarded below either.
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                mEmail = acct.getEmail();
                final Account account = new Account();

                // The loading fragment stays up until GooglePhotoTask2 reports back.
                showDialog();
                account.setName(acct.getDisplayName());
                // The access-token field holds the Google ID token here, not an OAuth access
                // token.
                account.setAccess_token(acct.getIdToken());
                account.setAccount_id(acct.getId());
                account.setMail(mEmail);
                account.setAccount_type(AccountType.Google.getValue());
                AccountDAO mDao = new AccountDAO(this);
                // Only this Google path clears the account table before inserting; the Facebook
                // and Twitter paths insert without clearing.
                mDao.clearTable();
                mDao.insert(account);
                mDao.close();

                // True finishes the screen; false closes the dialog and shows a snackbar so the
                // user can try again.
                new GooglePhotoTask2(SelectLamp_LoginActivity.this, account,acct, new Login_Call_back() {
                    @Override
                    public void onRequestComplete(boolean bResult) {
                        closeDialog();
                        if (!bResult) {
                            mFunc.showSnackBar(twitterLoginButton, getString(R.string.connection_failed), Snackbar.LENGTH_LONG);
                        } else {
                            finish();
                            return;
                        }
                        return;
                    }
                }).execute();
            }
        }

        // Results go to at most one SDK, chosen by the loginType set when the flow started; Google
        // results reach neither.
        if (loginType == AccountType.FaceBook.getValue())
            callbackManager.onActivityResult(requestCode, resultCode, data);

        if (loginType == AccountType.Twitter.getValue())
            twitterLoginButton.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        // Closes only the fragment dialog; ProgressDialogs returned by Func are not touched here.
        closeDialog();
        super.onPause();
    }

    private void googleSignIn() {

        // Releases auto-management of the previous client, because the library does not allow a
        // second auto-managed client on the same activity when the button is tapped again.
        if (mGoogleApiClient != null)
            mGoogleApiClient.stopAutoManage(this);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, mFunc.getGoogleSignInOptions())
                .build();
        // The client is also stored on MyApp so that code outside this activity can reach it.
        MyApp myapp = (MyApp) getApplication();
        myapp.setGoogleApiClient(mGoogleApiClient);
        // The sign-in result comes back through onActivityResult with RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Starts an activity in Google Play Services so the user can pick an account
     */
    private void pickUserAccount() {
        // Restricts the picker to Google accounts; the false flag means it need not prompt when
        // only one account exists.
        String[] accountTypes = new String[]{"com.google"};
        Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                accountTypes, false, null, null, null, null);
        startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
    }


    /**
     * Picks an account if none is known yet, otherwise fetches the user name
     * for mEmail and closes this screen.
     */
    private void getUsername() {
        // A null mEmail triggers the picker, and its result returns through onActivityResult,
        // which sets mEmail and calls this method again.
        if (mEmail == null) {
            pickUserAccount();
        } else {
            if (mFunc.isNetworkAvailable()) {
                final ProgressDialog progressDialog = mFunc.showRungDownDialog(this);
                new GetUsernameTask(SelectLamp_LoginActivity.this,
                        mEmail, SCOPE, new Login_Call_back() {
                    @Override
                    public void onRequestComplete(boolean bResult) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // Finishes regardless of bResult, unlike the provider flows, which stay
                        // open on failure.
                        finish();
                    }
                }).execute();
            } else {
                // Offline: the user is told, and nothing is retried automatically.
                mFunc.showSnackBar(rootview, getString(R.string.no_internet), Snackbar.LENGTH_LONG);
            }
        }
    }

    /**
     * This method is a hook for background threads and async tasks that need to
     * provide the user a response UI when an exception occurs.
     */
    public void handleException(final Exception e) {
        // The caller may be on a background thread, so the following
        // code is executed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only these two exception types get a UI response; any other exception passed in
                // is ignored.
                if (e instanceof GooglePlayServicesAvailabilityException) {
                    // The Google Play services APK is old, disabled, or not present.
                    // Show a dialog created by Google Play services that allows
                    // the user to update the APK
                    int statusCode = ((GooglePlayServicesAvailabilityException) e)
                            .getConnectionStatusCode();
                    // The dialog reports back with the play-services recovery code, which
                    // onActivityResult answers with another getUsername call on RESULT_OK.
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, SelectLamp_LoginActivity.this,
                            REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                    dialog.show();
                } else if (e instanceof UserRecoverableAuthException) {
                    // Unable to authenticate, but the user can fix this.
                    // Forward the user to an activity in Google Play services.
                    Intent intent = ((UserRecoverableAuthException) e).getIntent();
                    // Started with the play-services code rather than the auth-error code;
                    // onActivityResult treats both the same, so success still retries getUsername.
                    startActivityForResult(intent,
                            REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                }
            }
        });
    }

    /**
     * The cancel button, assigned in init.
     */
    private Button btnCancle;

    private void showDialog(){
        // Builds a new fragment on every call, tagged with the loading string; an earlier instance
        // is no longer referenced once replaced.
        saveDialogFragment = SaveDialogFragment.newInstance(getString(R.string.loading));
        saveDialogFragment.show(getSupportFragmentManager(),getString(R.string.loading));
    }

    private void closeDialog(){
        try{
            // Dismisses only when a fragment exists and is in dialog mode, and swallows any
            // exception, so calls from onPause or task callbacks cannot crash the screen.
            if(saveDialogFragment!=null&& saveDialogFragment.getShowsDialog()){
                saveDialogFragment.dismiss();
            }
        }catch (Exception e){

        }
    }
}
