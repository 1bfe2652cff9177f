/*
 * Runs the sign-in screen: one button each for Facebook, Google and Twitter, plus a skip button
 * that moves to the next screen. Before a provider button starts its login, a loading
 * SaveDialogFragment is shown and connectivity is checked with isNetworkAvailable and then a
 * HostAvailabilityTask. On success, the handler sets loginType and starts the provider's own login
 * button or the Google sign-in intent. Provider results come back through SDK callbacks or
 * onActivityResult, which stores an Account through AccountDAO and runs a photo task. When that
 * task succeeds, the skip button's click handler runs and picks SetUpWiFiActivity or
 * SelectLampActivity depending on whether any Master rows are stored. The single
 * networkcheckDialog field is replaced on every attempt and dismissed through closeDialog, which
 * posts to mHandler.
 */
package com.zaldarel;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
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
import com.lorrilor.MyApp;
import com.lorrilor.R;
import com.lorrilor.SelectLampActivity;
import com.lorrilor.TERMS_OF_SERVICE_Activity;
import com.lorrilor.custom_callback.Login_Call_back;
import com.lorrilor.custom_callback.Test_network_callback;
import com.lorrilor.custom_enum.AccountType;
import com.lorrilor.custom_enum.AddLampFromType;
import com.lorrilor.custom_enum.WebPageType;
import com.lorrilor.database.AccountDAO;
import com.lorrilor.database.MasterDAO;
import com.lorrilor.datastruct.Account;
import com.lorrilor.datastruct.Master;
import com.lorrilor.function.DataFunction;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;
import com.lorrilor.network.FBPhotoTask;
import com.lorrilor.network.GetUsernameTask;
import com.lorrilor.network.GooglePhotoTask2;
import com.lorrilor.network.HostAvailabilityTask;
import com.lorrilor.network.TwitterPhotoTask;
import com.lorrilor.value.Utils;
import com.zaldarel.fragment.SaveDialogFragment;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
     /**
      * Request codes 1000 to 1004, together with RC_SIGN_IN below, are all distinct, so
      * onActivityResult can tell which started activity is answering.
      */
     static final int REQUEST_CODE_PICK_ACCOUNT = 1000;
  static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1001;
  static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1002;

  static final int TWITTER_REQUEST_CODE = 1003;
    private String mEmail; // Account e-mail from the account picker or Google sign-in

    /**
     * Passed with mEmail to GetUsernameTask in getUsername.
     */
    private String SCOPE = "oauth2:https://www.googleapis.com/auth/userinfo.profile";
    private CallbackManager callbackManager;
    private Button btnSkip;
    private Func mFunc;

    private LoginButton loginButton;
    private TwitterLoginButton twitterLoginButton;
    /**
     * Starts as the Facebook value, so onActivityResult forwards results to callbackManager until
     * a provider button sets another type.
     */
    private int loginType = AccountType.FaceBook.getValue();
    private GoogleApiClient mGoogleApiClient;

    /**
     * Set to true when any provider flow starts. It is written to the saved state as a byte in
     * onSaveInstanceState and read back in onCreate.
     */
    private  boolean showPichAccountDialg = false;
    /**
     * Shared by every flow; each new attempt overwrites it, so closeDialog and the direct dismiss
     * calls act only on the most recent loading dialog.
     */
    private SaveDialogFragment networkcheckDialog;
    static final int RC_SIGN_IN = 1004;
    /**
     * Created in init during onCreate, so it is bound to the main thread's looper and the
     * Runnables posted to it run on the UI thread.
     */
    private Handler mHandler;


    @Override
    protected void onPause() {
        // The dismissal is posted to mHandler, so it runs after this pause completes rather than
        // inside it.
        closeDialog();
        super.onPause();
    }




    /**
     * Wires the Twitter widget. On success it stores an Account, fetches the user's profile and
     * hands both to TwitterPhotoTask, whose result either shows an error or continues through the
     * skip handler.
     */
    private void initTwitter() {
        twitterLoginButton = (TwitterLoginButton) findViewById(R.id.twitter_login_button);


        twitterLoginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // The session supplies the user name, id and token. The token secret is not put
                // into the Account; it goes to mFunc instead.
                TwitterSession session = result.data;
                String msg = "@" + session.getUserName() + " logged in! (#" + session.getUserId() + ")";
                Log.d("go",msg );
                Account account = new Account();
                account.setName(session.getUserName());
                account.setAccount_id(String.valueOf(session.getId()));
                account.setAccount_type(AccountType.Twitter.getValue());
                account.setAccess_token(session.getAuthToken().token);
                AccountDAO twAccountDAO = new AccountDAO(LoginActivity.this);
                twAccountDAO.insert(account);
                twAccountDAO.close();
                mFunc.setTwittersecret(session.getAuthToken().secret);

                // The loading dialog is shown only after the account row has already been
                // inserted, so a later failure still leaves that row stored.
                networkcheckDialog = SaveDialogFragment.newInstance(getString(R.string.loading));

                // show can throw when the activity's state has already been saved. The exception
                // is swallowed so the login still continues without the dialog.
                try {
                    networkcheckDialog.show(getSupportFragmentManager(), getString(R.string.loading));
                } catch (Exception e) {

                }
                // The profile lookup runs asynchronously. Its User result, together with the
                // stored Account, is what TwitterPhotoTask receives.
                TwitterCore.getInstance().getApiClient().getAccountService().verifyCredentials(false, false, false)
                        .enqueue(new Callback<User>() {
                            @Override
                            public void success(Result<User> result) {


                                TwitterPhotoTask twitterPhotoTask = new TwitterPhotoTask(LoginActivity.this, account, result, new Login_Call_back() {
                                    @Override
                                    public void onRequestComplete(boolean result) {

                                        // This path dismisses the dialog directly instead of going
                                        // through closeDialog, so it runs on whatever thread
                                        // invokes this callback.
                                        if (networkcheckDialog != null) {
                                            networkcheckDialog.dismiss();
                                        }


                                        if (!result) {
                                            mFunc.showSnackBar(twitterLoginButton, getString(R.string.connection_failed), Snackbar.LENGTH_LONG);
                                        } else {
                                            // A successful login reuses the skip button's handler
                                            // for navigation, including its Utils check and the
                                            // call to finish.
                                            btnSkip.performClick();
                                        }

                                    }

                            });
                                twitterPhotoTask.execute();
                            }


                            @Override
                            public void failure(TwitterException e) {

                            }
                        });


            }


            @Override
            public void failure(TwitterException e) {
                // A failed or cancelled Twitter login only shows a snackbar. No account row is
                // written and no loading dialog was opened on this path.
                mFunc.showSnackBar(twitterLoginButton, getString(R.string.connection_failed), Snackbar.LENGTH_LONG);



            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activation is done before the layout is set.
        AppEventsLogger.activateApp(getApplication());
        setContentView(R.layout.activity_login);

        // Keeps the screen on while this activity is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Restores the flag that onSaveInstanceState stored as 1 or 0. Any other byte value reads
        // as false.
        if (savedInstanceState != null) {
            byte save = savedInstanceState.getByte("pickaccutonDialog");
            showPichAccountDialg = save == 1;
        }

        // Must exist before initFB, because initFB registers the Facebook callback on it.
        callbackManager = CallbackManager.Factory.create();
        // init sets mFunc, mHandler and btnSkip, and the Facebook and Twitter callbacks depend on
        // all three.
        init();
        initFB();
        initTwitter();

    }

    @Override
    protected void onPostResume() {
        // When MyApp's checkNeedRebot returns true, the app is restarted through mFunc every time
        // the activity resumes.
        if (((MyApp)getApplication()).checkNeedRebot(LoginActivity.this)) {
            mFunc.restartAPP(LoginActivity.this);
        }
        super.onPostResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * Configures the Facebook widget's read permissions and callback. A non-empty token triggers a
     * Graph "me" request, whose name and id form the stored Account before FBPhotoTask runs.
     */
    private void initFB() {
        loginButton = (LoginButton) findViewById(R.id.login_button);
        List<String> permissions = new ArrayList<String>();
        permissions.add("public_profile");
        permissions.add("email");
        permissions.add("user_birthday");
        loginButton.setReadPermissions(permissions);
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {

                networkcheckDialog = SaveDialogFragment.newInstance(getString(R.string.loading));
                // Unlike the Twitter path, show is not wrapped in a try here.
                networkcheckDialog.show(getSupportFragmentManager(), getString(R.string.loading));

                final AccessToken accessToken = loginResult.getAccessToken();
                // Requires a non-null token string with at least one character; any other case
                // goes to the else branch, which closes the dialog and reports a connection
                // failure.
                if (accessToken != null && accessToken.getToken() != null && accessToken.getToken().length() > 0) {


                    GraphRequest FBrequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new
                            GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {

                            Log.v("LoginActivity", response.toString());


                            // optString does not throw when a key is missing, so absent fields do
                            // not stop the account from being built.
                            String name = object.optString("name");

                            String id = object.optString("id");


                            AccountDAO accountSetting = new AccountDAO(LoginActivity.this);
                            Account account = new Account();
                            account.setAccess_token(accessToken.getToken());
                            account.setAccount_id(id);
                            account.setAccount_type(AccountType.FaceBook.getValue());
                            account.setName(name);

                            // Unlike the Google path, the table is not cleared first, so earlier
                            // account rows stay alongside this one.
                            accountSetting.insert(account);
                            accountSetting.close();

                            FBPhotoTask fbPhotoTask = new FBPhotoTask(LoginActivity.this, account, new Login_Call_back() {
                               @Override
                               public void onRequestComplete(boolean result) {
                                   closeDialog();

                                   if (!result) {
                                       // twitterLoginButton serves only as the anchor view for the
                                       // snackbar, even on the Facebook path.
                                       mFunc.showSnackBar(twitterLoginButton, getString(R.string.connection_failed), Snackbar.LENGTH_LONG);
                                   } else {
                                       btnSkip.performClick();
                                   }
                               }
                           });

                           fbPhotoTask.execute();


                        }
                    });
                    // Runs the Graph request off the calling thread; the callback above receives
                    // its result.
                    FBrequest.executeAsync();

                } else {
                    closeDialog();

                    mFunc.showSnackBar(twitterLoginButton, getString(R.string.connection_failed), Snackbar.LENGTH_LONG);

                }

            }


            @Override
            public void onCancel() {

                // A cancelled login shows the same connection-failed message as an error.
                mFunc.showSnackBar(twitterLoginButton, getString(R.string.connection_failed), Snackbar.LENGTH_LONG);

            }

            @Override
            public void onError(FacebookException error) {

                mFunc.showSnackBar(twitterLoginButton, getString(R.string.connection_failed), Snackbar.LENGTH_LONG);

            }
        });


    }

    private void init() {
        // The field copy is used by the activity's other methods and callbacks.
        mFunc = FuncManager.getInstance().getFunc(this);
        mHandler = new Handler();


        btnSkip = (Button) findViewById(R.id.skip);

        TextView terms = (TextView) findViewById(R.id.terms);
        TextView privacy = (TextView) findViewById(R.id.privacy);


        Button fbLogin = (Button) findViewById(R.id.fb_login);
        Button googleLogin = (Button) findViewById(R.id.googlelogin);
        Button twitterLogin = (Button) findViewById(R.id.twitterlogin);





        // This local variable shadows the field within init, and the listeners below capture it.
        // Both come from the same getFunc call.
        final Func mFunc = FuncManager.getInstance().getFunc(this);
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {




                 // When this Utils check returns true, the click does nothing, and the activity is
                 // not finished.
                 if (Utils.islongin_skip_timeClick()) {
                    return;
                }
                MasterDAO masterDAO = new MasterDAO(LoginActivity.this);
                         List<Master> masters = masterDAO.getAll();
                           // A null or empty Master list both mean no stored Master records, which
                           // leads to Wi-Fi setup. Otherwise SelectLampActivity opens.
                           if (masters == null || masters.size() == 0) {

                               Intent intent = new Intent(LoginActivity.this, SetUpWiFiActivity.class);
                               DataFunction dataFunction = new DataFunction(LoginActivity.this);
                               // The Login origin is saved through DataFunction on this branch.
                               // The other branch passes the same value as the "fromType" extra
                               // instead.
                               dataFunction.saveFromType(AddLampFromType.Login.getValue());
                               startActivity(intent);
                  } else {

                       startActivity(new Intent(LoginActivity.this, SelectLampActivity.class).putExtra("fromType", AddLampFromType.Login.getValue()));
                   }

                // Finishing here keeps the login screen out of the back stack after either
                // navigation.
                finish();
            }
        });

        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Terms and privacy open the same activity; only the "type" extra chooses the
                // page.
                Intent intent = new Intent(LoginActivity.this, TERMS_OF_SERVICE_Activity.class).putExtra("type", WebPageType.TermsOfService.getValue());
                startActivity(intent);


            }
        });


        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, TERMS_OF_SERVICE_Activity.class).putExtra("type", WebPageType.Privacy_context.getValue());
                startActivity(intent);
            }
        });

        fbLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Two checks happen before login: a local connectivity check first, then
                // HostAvailabilityTask.
                if (mFunc.isNetworkAvailable()) {
                    networkcheckDialog = SaveDialogFragment.newInstance(getString(R.string.loading));
                    networkcheckDialog.show(getSupportFragmentManager(), getString(R.string.loading));
                    HostAvailabilityTask hostAvailabilityTask = new HostAvailabilityTask(getApplicationContext(), new Test_network_callback() {
                        @Override
                        public void onRequestComplete(boolean result) {
                            if (result) {
                                // Posting through mHandler makes loginType, the flag and the
                                // widget click run on the main thread, whatever thread delivers
                                // the task callback.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loginType = AccountType.FaceBook.getValue();
                                        showPichAccountDialg = true;
                                        // Clicking the hidden Facebook widget starts the SDK
                                        // login. Its result reaches the callback registered in
                                        // initFB by way of onActivityResult and callbackManager.
                                        loginButton.performClick();

                                    }
                                });
                            } else {
                                mFunc.showSnackBarTextCenter(btnSkip, getString(R.string.no_internet), Snackbar.LENGTH_LONG);
                            }

                            // Closes the loading dialog on both outcomes. Because it is posted,
                            // the dismissal is queued after the login Runnable.
                            closeDialog();
                        }
                    });
                    // The empty string is only the argument passed to execute.
                    hostAvailabilityTask.execute("");

                } else {
                    mFunc.showSnackBarTextCenter(btnSkip, getString(R.string.no_internet), Snackbar.LENGTH_LONG);
                }

            }
        });


        googleLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFunc.isNetworkAvailable()) {
                    networkcheckDialog = SaveDialogFragment.newInstance(getString(R.string.loading));
                    networkcheckDialog.show(getSupportFragmentManager(), getString(R.string.loading));
                    HostAvailabilityTask hostAvailabilityTask = new HostAvailabilityTask(getApplicationContext(), new Test_network_callback() {
                        @Override
                        public void onRequestComplete(boolean result) {
                            if (result) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Setting the Google type makes onActivityResult skip both
                                        // the Facebook and the Twitter forwarding for this flow.
                                        loginType = AccountType.Google.getValue();
                                        showPichAccountDialg = true;

                                        googleSignIn();


                                    }
                                });

                            } else {
                                mFunc.showSnackBarTextCenter(btnSkip, getString(R.string.no_internet), Snackbar.LENGTH_LONG);
                            }

                            closeDialog();
                        }
                    });
                    hostAvailabilityTask.execute("");
                } else {
                    mFunc.showSnackBarTextCenter(btnSkip, getString(R.string.no_internet), Snackbar.LENGTH_LONG);
                }


            }
        });

        twitterLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFunc.isNetworkAvailable()) {
                    networkcheckDialog = SaveDialogFragment.newInstance(getString(R.string.loading));
                    networkcheckDialog.show(getSupportFragmentManager(), getString(R.string.loading));
                    HostAvailabilityTask hostAvailabilityTask = new HostAvailabilityTask(getApplicationContext(), new Test_network_callback() {
                        @Override
                        public void onRequestComplete(boolean result) {
                            if (result) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        loginType = AccountType.Twitter.getValue();
                                        showPichAccountDialg = true;

                                        // The hidden Twitter widget starts the SDK login. Its
                                        // result comes back through onActivityResult, which passes
                                        // it to twitterLoginButton.
                                        twitterLoginButton.performClick();
                                    }
                                });

                            } else {
                                mFunc.showSnackBarTextCenter(btnSkip, getString(R.string.no_internet), Snackbar.LENGTH_LONG);
                            }

                            closeDialog();
                        }
                    });
                    hostAvailabilityTask.execute("");
                } else {
                    mFunc.showSnackBarTextCenter(btnSkip, getString(R.string.no_internet), Snackbar.LENGTH_LONG);
                }



            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An account-picker result stores the chosen name in mEmail and calls getUsername again;
        // with mEmail now set, that call starts GetUsernameTask instead of reopening the picker.
        if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            // Receiving a result from the AccountPicker
            if (resultCode == RESULT_OK) {
                mEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                // With the account name acquired, go get the auth token.
                getUsername();
            } else if (resultCode == RESULT_CANCELED) {
                // The account picker dialog closed without selecting an account.
                mFunc.showSnackBar(twitterLoginButton, getString(R.string.connection_failed), Snackbar.LENGTH_LONG);

            } else if ((requestCode == REQUEST_CODE_RECOVER_FROM_AUTH_ERROR ||
                    requestCode == REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR)
                    && resultCode == RESULT_OK) {
                // Receiving a result that follows a GoogleAuthException, try auth again
                getUsername();
            }

        }

        // Handles the intent started by googleSignIn. A failed result does nothing here.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                mEmail = acct.getEmail();
                final Account account = new Account();


                networkcheckDialog = SaveDialogFragment.newInstance(getString(R.string.loading));

                // As on the Twitter path, a failure to show the dialog is ignored so the sign-in
                // still continues.
                try {
                    networkcheckDialog.show(getSupportFragmentManager(), getString(R.string.loading));
                } catch (Exception e) {

                }


                account.setName(acct.getDisplayName());
                // The Google ID token is stored in the access-token field of the Account.
                account.setAccess_token(acct.getIdToken());
                account.setAccount_id(acct.getId());
                account.setAccount_type(AccountType.Google.getValue());
                account.setMail(mEmail);


                AccountDAO accountSetting = new AccountDAO(LoginActivity.this);
                // The table is cleared before the insert, so after a Google sign-in only this
                // account row remains.
                accountSetting.clearTable();
                accountSetting.insert(account);
                accountSetting.close();
                GooglePhotoTask2 googleTask = new GooglePhotoTask2(this, account, acct, new Login_Call_back() {
                    @Override
                    public void onRequestComplete(boolean result) {
                        closeDialog();
                        if (!result) {
                            mFunc.showSnackBar(twitterLoginButton, getString(R.string.connection_failed), Snackbar.LENGTH_LONG);
                        } else {
                            // On success, the flow continues through btnSkipper and the skip
                            // handler, the same as the other providers.
                            btnSkipper();
                        }
                    }
                });


                googleTask.execute();


            }
        }

        // The result is forwarded according to the most recently chosen provider, so a Google flow
        // triggers neither call.
        if (loginType == AccountType.FaceBook.getValue()) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }


        if (loginType == AccountType.Twitter.getValue()) {
            twitterLoginButton.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored as a byte, 1 or 0, under the key read in onCreate.
        outState.putByte("pickaccutonDialog", (byte) (showPichAccountDialg ? 1 : 0));

        // Every fragment, the loading dialog included, is removed before super saves state, so
        // none of them is recreated after a restore.
        List<Fragment> activeFragments = getSupportFragmentManager().getFragments();

        if (activeFragments.size() > 0) {
            for (Fragment fragment : activeFragments) {

                getSupportFragmentManager().beginTransaction().remove(fragment).commit();

            }
        }

        super.onSaveInstanceState(outState);
    }

    private void googleSignIn() {

        // Releases the previous client's auto-management before building a new one, so each Google
        // attempt starts with a fresh client bound to this activity.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.stopAutoManage(this);
        }

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, mFunc.getGoogleSignInOptions())
                .build();

        ((MyApp) getApplication()).setGoogleApiClient(mGoogleApiClient);

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The result arrives in onActivityResult under RC_SIGN_IN.
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void pickUserAccount() {
        // Limits the picker to accounts of type "com.google". The chosen name returns under
        // REQUEST_CODE_PICK_ACCOUNT.
        String[] accountTypes = new String[]{"com.google"};
        Intent intent = AccountPicker.newChooseAccountIntent(null, null,
                accountTypes, false, null, null, null, null);
        startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
    }


      /**
       * With no mEmail yet, opens the picker. Otherwise, when the network is available, runs
       * GetUsernameTask with mEmail and SCOPE behind a loading dialog.
       */
      private void getUsername() {
          if (mEmail == null) {
              pickUserAccount();
          } else {
              if (mFunc.isNetworkAvailable()) {
                  networkcheckDialog = SaveDialogFragment.newInstance(getString(R.string.loading));
                  networkcheckDialog.show(getSupportFragmentManager(), getString(R.string.loading));
                  GetUsernameTask    getUsernameTask = new GetUsernameTask(LoginActivity.this, mEmail, SCOPE, new Login_Call_back() {
                      @Override
                      public void onRequestComplete(boolean result) {
                          closeDialog();
                          // Continues to the next screen whatever result the task reports.
                          btnSkipper();
                      }
                  });
                  getUsernameTask.execute();
              } else {
                  mFunc.showSnackBar(btnSkip, getString(R.string.no_internet), Snackbar.LENGTH_LONG);
              }
          }
      }



  /**
   * This method is a hook for background threads and async tasks that need to
   * provide the user a response UI when an exception occurs.
   */
  public void handleException(final Exception e) {
    // The following code must run on the UI thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Runs on the UI thread because it shows a dialog or starts an activity. Exception types
        // other than these two are ignored.
        if (e instanceof GooglePlayServicesAvailabilityException) {
          // The Google Play services APK is old, disabled, or not present.
          // Show a dialog created by Google Play services that allows
          // the user to update the APK
          int statusCode = ((GooglePlayServicesAvailabilityException)e)
              .getConnectionStatusCode();
          // The dialog's result comes back under REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR.
          Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode,LoginActivity.this,REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
          dialog.show();
        } else if (e instanceof UserRecoverableAuthException) {
          // Unable to authenticate, such as when the user has not yet granted
          // the app access to the account, but the user can fix this.
          // Forward the user to an activity in Google Play services.
          Intent intent = ((UserRecoverableAuthException)e).getIntent();
          // The recovery intent also uses REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR, not the
          // auth-error code.
          startActivityForResult(intent,
              REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
        }
      }
    });
  }

    /**
     * Public entry to the skip handler, so it passes through the same Utils check and Master
     * lookup as a real tap.
     */
    public void btnSkipper() {
        btnSkip.performClick();
    }

    /**
     * Exposes the main-thread handler created in init.
     */
    public Handler getHandler() {
        return mHandler;
    }

    @Override
    public void onBackPressed() {

        // Back sends the user to the home screen without finishing this activity, so back never
        // leaves the login screen for an earlier one.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    /**
     * Safe to call from any thread because the dismissal is posted to mHandler. It dismisses only
     * when networkcheckDialog exists and getShowsDialog is true, and any exception from posting is
     * swallowed.
     */
    private void closeDialog() {
        try {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (networkcheckDialog != null && networkcheckDialog.getShowsDialog()) {
                        networkcheckDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {

        }
    }
}
