/*
 * Downloads a Twitter user's profile image and banner, registers the account with the app server,
 * and then stores or clears local account data. doInBackground fills data, cover and
 * registerStatus; onPostExecute reads them on the UI thread after the background work finishes.
 * The callback receives registerStatus whether registration succeeded or not.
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
import com.lorrilor.datastruct.backup.RegServerResponse;
import com.lorrilor.datastruct.backup.RegistGfiServer;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;
import com.twitter.sdk.android.core.models.User;

public class TwitterPhotoTask extends AsyncTask<Void, Void, Void> {


    com.twitter.sdk.android.core.Result<User> result;
    Context context;
    Login_Call_back pingCallBack;
    Account account;
     byte[] data;
     byte[] cover;
    boolean isPhoto=false;
    String url;
    Func mFunc;
    boolean registerStatus=false;

    public TwitterPhotoTask(Context ctx, Account account, com.twitter.sdk.android.core.Result<User> result, Login_Call_back pingCallBack) {
        mFunc=FuncManager.getInstance().getFunc(context);
        mFunc=FuncManager.getInstance().getFunc(ctx);
        this.pingCallBack=pingCallBack;
        this.account=account;
        context=ctx;
        this.result=result;


    }
    @Override
    protected Void doInBackground(Void... voids) {

        url=result.data.profileImageUrl;
        if(this.url!=null&&this.url.length()>0) {
            // String.replace changes every occurrence of "normal" in the URL to "bigger".
            url=url.replace("normal","bigger");
            data=mFunc.getSocialphoto(this.url);
          }

        // The url field is reused here, so afterwards it holds the banner URL rather than the
        // profile image URL.
        url=result.data.profileBannerUrl;
        if(this.url!=null&&this.url.length()>0)
        {
            cover=mFunc.getSocialphoto(this.url);
        }

        // This local url is the server endpoint built from two string resources, and it shadows
        // the url field.
        String url = context.getString(R.string.app_server_url)+context.getString(R.string.user_login);
        RegistGfiServer gfi_data =new RegistGfiServer();
        gfi_data.setId(account.getAccount_id());
        gfi_data.setId(account.getAccount_id());
        gfi_data.setModel(Build.BRAND+" "+Build.MODEL);
        gfi_data.setName(account.getName());
        gfi_data.setOsType(String.valueOf( OSType.android_phone.getValue()));
        gfi_data.setToken(account.getAccess_token());
        gfi_data.setType(String.valueOf(AccountType.Twitter.getValue()));
        gfi_data.setTokenSecret(mFunc.getTwittersecret());

        // The request body is gfi_data serialized as JSON. Registration counts as successful only
        // if the response is non-empty, parses as RegServerResponse and has code 0; a parse error
        // is caught and leaves registerStatus false.
        String respone=mFunc.registerAppServer(new Gson().toJson(gfi_data),url);
        if(respone!=null&&respone.length()>0)
        {
            try {
                RegServerResponse regServerResponse =new Gson().fromJson(respone,RegServerResponse.class);
                if(regServerResponse.getCode()==0) {
                    registerStatus=true;
                }

            }
            catch (Exception e)
            {

            }
        }



        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        AccountDAO dao = new AccountDAO(context);

        // On success the account is inserted with whichever images were downloaded; on failure the
        // whole account table is cleared, not just this account.
        if(registerStatus) {
            if(data!=null)
                this.account.setImage(data);
            if(cover!=null)
                this.account.setCover(cover);

            dao.insert(this.account);
        }
        else
        {
            dao.clearTable();
        }
        dao.close();
        pingCallBack.onRequestComplete(registerStatus);
        super.onPostExecute(aVoid);
    }





}
