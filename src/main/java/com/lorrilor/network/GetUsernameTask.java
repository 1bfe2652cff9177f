/*
 * Gets a Google OAuth token for an email and scope, then fetches the user's profile from Google's
 * userinfo endpoint. It stores the profile as an account and chains a GooglePhotoTask to download
 * the picture. The handedOn flag is set on the worker thread and read on the UI thread.
 * onPostExecute reports false only when neither the chained photo task nor the activity's recovery
 * path has taken over answering the caller.
 */
package com.lorrilor.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.gson.Gson;
import com.lorrilor.SelectLamp_LoginActivity;
import com.lorrilor.custom_callback.Login_Call_back;
import com.lorrilor.custom_enum.AccountType;
import com.lorrilor.database.AccountDAO;
import com.lorrilor.datastruct.Account;
import com.lorrilor.datastruct.GoogleProfile;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;
import com.zaldarel.LoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

public class GetUsernameTask extends AsyncTask<Void, Void, Void> {
    Login_Call_back search_call_back;
    ProgressDialog progressDialog;
    Func mFunc;
    Activity mActivity;
    String mScope;
    String mEmail;
    /**
     * Holds the raw JSON of the last successful userinfo reply and is shared statically across
     * instances; it reads "No_data" until then.
     */
    public static String GOOGLE_USER_DATA = "No_data";
    /** Set once the chained photo task or the activity's recovery answers the caller instead. */
    boolean handedOn = false;

    public GetUsernameTask(Activity activity, String email, String scope, Login_Call_back callBack) {
        this.mActivity = activity;
        this.mScope = scope;
        this.mEmail = email;
        mFunc = FuncManager.getInstance().getFunc(null);
        this.search_call_back = callBack;
    }

    /**
     * Copies the stream in 2048-byte chunks until read returns -1, then decodes all the bytes as
     * UTF-8 at once. Multi-byte characters split across chunks therefore still decode correctly.
     */
    private static String readResponse(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] data = new byte[2048];
        int len = 0;
        while ((len = is.read(data, 0, data.length)) >= 0) {
            bos.write(data, 0, len);
        }
        return new String(bos.toByteArray(), "UTF-8");
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // A null token means fetchToken has already handled the failure, so no profile request
            // is made.
            String token = fetchToken();
            if (token != null) {
                fetchNameFromProfileServer();
            }
        } catch (IOException ex) {
            // Network errors are only logged; unless the hand-off to the photo task already
            // happened, onPostExecute then reports false.
            mFunc.logD("IOException");
        } catch (JSONException e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (!handedOn)
            search_call_back.onRequestComplete(false);
    }

    protected String fetchToken() throws IOException {
        try {
            // getToken does network work and must not run on the main thread, which holds here
            // because this is called from doInBackground.
            return GoogleAuthUtil.getToken(mActivity, mEmail, mScope);
        } catch (UserRecoverableAuthException userRecoverableException) {
            // the activity's recovery retries the sign-in
            handedOn = true;
            // Recovery is delegated only to the two known login activity types.
            if (mActivity instanceof LoginActivity) {
                ((LoginActivity) mActivity).handleException(userRecoverableException);
            } else if (mActivity instanceof SelectLamp_LoginActivity) {
                ((SelectLamp_LoginActivity) mActivity).handleException(userRecoverableException);

            }
        } catch (GoogleAuthException fatalException) {
            // Non-recoverable auth errors fall through to return null, so onPostExecute reports
            // false.
            mFunc.logD("fatalException");
        }
        return null;
    }

    private void fetchNameFromProfileServer() throws IOException, JSONException {
        String token = fetchToken();
        // The token is sent as the access_token query parameter of the userinfo request.
        URL url = new URL("https://www.googleapis.com/oauth2/v1/userinfo?access_token=" + token);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        int sc = con.getResponseCode();
        if (sc == HttpURLConnection.HTTP_OK) {
            InputStream is = con.getInputStream();
            // The raw JSON is kept in the static field before it is parsed into a GoogleProfile.
            GOOGLE_USER_DATA = readResponse(is);
            is.close();
            GoogleProfile googleProfile = new Gson().fromJson(GOOGLE_USER_DATA, GoogleProfile.class);
            Account account = new Account();
            account.setAccount_type(AccountType.Google.getValue());
            account.setAccess_token(token);
            account.setMail(mEmail);
            account.setAccount_id(googleProfile.getId());
            account.setName(googleProfile.getName());
            AccountDAO accountDAO = new AccountDAO(mActivity.getApplicationContext());
            // The account is saved here without a photo; the photo task later inserts the same
            // account again with its image attached.
            accountDAO.insert(account);
            accountDAO.close();
            GooglePhotoTask googlePhotoTask = new GooglePhotoTask(mActivity.getApplicationContext(), account, googleProfile, new Login_Call_back() {
                @Override
                public void onRequestComplete(boolean result) {
                    // On success the original callback fires from the chained task; every
                    // other outcome answers it from onPostExecute.
                    search_call_back.onRequestComplete(result);
                }
            });
            // Set before execute so that onPostExecute, which runs after this method returns, does
            // not also report false.
            handedOn = true;
            googlePhotoTask.execute();
        } else if (sc == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // A 401 means the token was rejected. Invalidating it lets a later getToken call fetch
            // a fresh token instead of returning the cached one, and the caller gets false.
            GoogleAuthUtil.invalidateToken(mActivity, token);
            mFunc.logD("401");
        } else {
            mFunc.logD("error");
        }
    }
}
