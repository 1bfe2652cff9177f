/*
 * Completes a Facebook login in the background. It downloads the profile picture, fetches the
 * cover metadata and image, then registers the account with the app server. Registration runs only
 * when the cover lookup returned a response, so a failed cover lookup also leaves the login
 * unregistered. On the UI thread, onPostExecute saves the account with whatever images were
 * fetched, but only if the server answered with code 0; otherwise it clears the account table. The
 * callback then receives the registration result.
 */
package com.lorrilor.network;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.google.gson.Gson;
import com.lorrilor.R;
import com.lorrilor.custom_callback.Login_Call_back;
import com.lorrilor.custom_enum.AccountType;
import com.lorrilor.custom_enum.OSType;
import com.lorrilor.database.AccountDAO;
import com.lorrilor.datastruct.Account;
import com.lorrilor.datastruct.FB_Cover;
import com.lorrilor.datastruct.backup.RegServerResponse;
import com.lorrilor.datastruct.backup.RegistGfiServer;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;

public class FBPhotoTask extends AsyncTask<Void, Void, Void> {
    Func mFunc;
    Login_Call_back pingCallBack;
    Account account;
    Context context;
    byte[] data;
    byte[] cover;
    String url;
    boolean isPhoto = false;
    /**
     * Set only when the app server answers with code 0; onPostExecute uses it to choose between
     * saving the account and clearing the table.
     */
    boolean registerStatus = false;

    public FBPhotoTask(Context context, Account account, Login_Call_back pingCallBack) {
        super();
        mFunc = FuncManager.getInstance().getFunc(context);
        this.pingCallBack = pingCallBack;
        this.account = account;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The picture URL is built from a string resource and the account id; a null download
        // result is checked before use.
        url = String.format(context.getString(R.string.fb_photo_url), account.getAccount_id());
        data = mFunc.getSocialphoto(url);
        url = String.format(context.getString(R.string.fb_cover_url), account.getAccount_id());
        // Adds the formatted access-token parameter from the account to the cover query, joined
        // with "&".
        url = url + "&" + String.format(context.getString(R.string.fb_token_filed), account.getAccess_token());
        String cover_result;
        cover_result = mFunc.getFBJson(url);
        if (cover_result != null) {
            try {
                FB_Cover fb_cover = new Gson().fromJson(cover_result, FB_Cover.class);
                // If the parse result is null the cover is skipped; if getCover() is null, the
                // resulting exception is caught below and registration still proceeds.
                if (fb_cover != null) {
                    if (fb_cover.getCover().getSource() != null) {
                        cover = mFunc.getSocialphoto(fb_cover.getCover().getSource());
                    }
                }
            } catch (Exception e) {
            }
            // The registration body carries the account id, device brand and model, name, OS type,
            // access token and account type, serialized by Gson.
            String app_url = context.getString(R.string.app_server_url) + context.getString(R.string.user_login);
            RegistGfiServer registGfiServer = new RegistGfiServer();
            registGfiServer.setId(account.getAccount_id());
            registGfiServer.setModel(Build.BRAND + " " + Build.MODEL);
            registGfiServer.setName(account.getName());
            registGfiServer.setOsType(String.valueOf(OSType.android_phone.getValue()));
            registGfiServer.setToken(account.getAccess_token());
            registGfiServer.setType(String.valueOf(AccountType.FaceBook.getValue()));
            String response = mFunc.registerAppServer(new Gson().toJson(registGfiServer), app_url);
            // A null or empty reply, or one that fails to parse, leaves registerStatus false.
            if (response != null && response.length() > 0) {
                try {
                    RegServerResponse regServerResponse = new Gson().fromJson(response, RegServerResponse.class);
                    if (regServerResponse.getCode() == 0) {
                        registerStatus = true;
                    }
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread, so the database work below happens there.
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
            // A failed registration empties the account table, so no account is left stored.
            accountDAO.clearTable();
        }
        accountDAO.close();
        pingCallBack.onRequestComplete(registerStatus);


        super.onPostExecute(aVoid);
    }

}
