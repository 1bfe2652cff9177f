/*
 * Finishes a Google Sign-In login. Off the main thread it downloads the account's photo, then
 * registers the user with the app server using the ID token. Back on the UI thread, the account
 * and its photo are stored only when the server answered code 0; otherwise the account table is
 * cleared. The callback receives that registration result, so a failed photo download alone does
 * not fail the login.
 */
package com.lorrilor.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.Gson;
import com.lorrilor.R;
import com.lorrilor.custom_callback.Login_Call_back;
import com.lorrilor.custom_enum.AccountType;
import com.lorrilor.custom_enum.OSType;
import com.lorrilor.database.AccountDAO;
import com.lorrilor.datastruct.Account;
import com.lorrilor.datastruct.backup.RegServerResponse;
import com.lorrilor.datastruct.backup.RegistGfiServer;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;

public class GooglePhotoTask2 extends AsyncTask<Void, Void, Void> {
    Func mFunc;
    Login_Call_back pingCallBack;
    Account account;
    Context context;
    byte[] data;
    byte[] cover;
    String url;
    boolean isPhoto = false;
    boolean registerStatus = false;
    GoogleSignInAccount acct;
    public GooglePhotoTask2(Context context, Account account, GoogleSignInAccount acct, Login_Call_back pingCallBack) {
        super();
        mFunc = FuncManager.getInstance().getFunc(context);
        this.pingCallBack = pingCallBack;
        this.account = account;
        this.context = context;
        this.acct=acct;
    }
    @Override
    protected Void doInBackground(Void... params) {
        if(acct.getPhotoUrl()!=null){
            // Without a photo URL, url stays null and is passed to getSocialphoto as it is.
            url=acct.getPhotoUrl().toString();
        }
        // Download errors are swallowed so registration still runs; data then stays null and no
        // image is stored.
        try{
            data = mFunc.getSocialphoto(url);
        }catch(Exception e){

        }
        String app_url = context.getString(R.string.app_server_url) + context.getString(R.string.user_login);
        RegistGfiServer registGfiServer = new RegistGfiServer();
        registGfiServer.setId(acct.getId());
        registGfiServer.setModel(Build.BRAND + " " + Build.MODEL);
        registGfiServer.setName(acct.getDisplayName());
        registGfiServer.setOsType(String.valueOf(OSType.android_phone.getValue()));
        // The token field carries the sign-in ID token, not an OAuth access token.
        registGfiServer.setToken(acct.getIdToken());
        registGfiServer.setType(String.valueOf(AccountType.Google.getValue()));
        // A blocking server call on the worker thread; a null or empty reply leaves registerStatus
        // false.
        String response = mFunc.registerAppServer(new Gson().toJson(registGfiServer), app_url);
        if (response != null && response.length() > 0) {
            try {
                // A parse error, or a null parse result failing at getCode(), is caught below and
                // leaves registerStatus false.
                RegServerResponse regServerResponse = new Gson().fromJson(response, RegServerResponse.class);

                if (regServerResponse.getCode() == 0) {
                    registerStatus = true;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        AccountDAO accountDAO = new AccountDAO(context);
        if (registerStatus) {
            if (data != null) {
                account.setImage(data);
            }
            if (cover != null) {
                account.setCover(cover);
            }
            accountDAO.insert(account);
        } else {
            // A failed registration empties the account table instead of saving the account.
            accountDAO.clearTable();
        }
        accountDAO.close();
        // The callback fires only after the DAO is closed, with the registration result as its
        // argument.
        pingCallBack.onRequestComplete(registerStatus);
        super.onPostExecute(aVoid);
    }

}
