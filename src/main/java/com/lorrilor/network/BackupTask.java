/*
 * Posts a JSON payload to a given URL on a worker thread, with a token header from the shared Func
 * helper. It parses the reply into a BackResponse and records that response's backup time through
 * Func. On the UI thread, onPostExecute hands the parsed response to the callback, or null when
 * the request or parsing failed, so callers get the result only there.
 */
package com.lorrilor.network;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.lorrilor.custom_callback.Backup_Call_back;
import com.lorrilor.datastruct.backup.BackResponse;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BackupTask extends AsyncTask<Void, Void, Void>  {

    private OkHttpClient client = new OkHttpClient();
    private String json;
    private String url;
    private Backup_Call_back backup_call_back;
    /**
     * Written in doInBackground and read in onPostExecute; stays null unless a response body
     * parsed successfully.
     */
    BackResponse backResponse ;
    private Context context;
    private Func mFunc;
    public BackupTask(Context context,String json, String url,Backup_Call_back call_back) {
        mFunc= FuncManager.getInstance().getFunc(this.context);
        this.context=context;
        this.json = json;
        this.url = url;
        backup_call_back=call_back;
    }

    @Override
    protected Void doInBackground(Void... params) {
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        try {
            RequestBody body = RequestBody.create(JSON, json);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("X-Kessil-Token",mFunc.getKessilId())
                    .post(body)
                    .build();

            // execute() blocks until the reply arrives, which is acceptable only because
            // doInBackground runs off the main thread.
            Response response = client.newCall(request).execute();
            String resjson = response.body().string();
            if(resjson!=null){
                backResponse= new Gson().fromJson(resjson,BackResponse.class);
                if(backResponse!=null){
                    // Saves the server-reported backup time in Func so other code can read it
                    // after this request.
                    mFunc.setBackupTime(backResponse.getBackup_time());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        backup_call_back.onRequestComplete(backResponse);


    }

}
