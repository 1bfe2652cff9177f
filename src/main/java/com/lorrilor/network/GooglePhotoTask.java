/*
 * Downloads a Google profile picture on a worker thread. On the UI thread it attaches the picture
 * to the account, inserts the account into the local store and notifies the callback. Nothing in
 * this class sets registerStatus, so the callback receives its initial false even when the picture
 * was saved.
 */
package com.lorrilor.network;

import android.content.Context;
import android.os.AsyncTask;

import com.lorrilor.custom_callback.Login_Call_back;
import com.lorrilor.database.AccountDAO;
import com.lorrilor.datastruct.Account;
import com.lorrilor.datastruct.GoogleProfile;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;

public class GooglePhotoTask extends AsyncTask<Void, Void, Void> {
    Func mFunc;
    Login_Call_back pingCallBack;
    Account account;
    Context context;
    byte[] data;
    byte[] cover;
    String url;
    boolean isPhoto = false;
    boolean registerStatus = false;
    GoogleProfile googleProfile;

    public GooglePhotoTask(Context context, Account account, GoogleProfile googleProfile, Login_Call_back pingCallBack) {
        super();
        mFunc = FuncManager.getInstance().getFunc(context);
        this.pingCallBack = pingCallBack;
        this.account = account;
        this.context = context;
        this.googleProfile=googleProfile;
    }
    @Override
    protected Void doInBackground(Void... params) {
        if(googleProfile.getPicture()!=null){
            // Without a picture URL, url stays null and is passed to getSocialphoto as it is.
            url=googleProfile.getPicture();
        }
        data = mFunc.getSocialphoto(url);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        AccountDAO accountDAO = new AccountDAO(context);
        if (data != null) {
            account.setImage(data);
        }
        if (cover != null) {
            account.setCover(cover);
        }
        // The account is inserted whether or not the download succeeded; only the image depends on
        // it.
        accountDAO.insert(account);
        accountDAO.close();
        pingCallBack.onRequestComplete(registerStatus);
        super.onPostExecute(aVoid);
    }

}
