/*
 * Sends a JSON request to a URL off the main thread, with a token header taken from Func, and
 * parses the reply into an Exist object. The result goes to the callback on the UI thread. Nothing
 * is stored locally, so the callback is the only consumer of the result.
 */
package com.lorrilor.network;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.lorrilor.custom_callback.Exist_Call_back;
import com.lorrilor.datastruct.backup.Exist;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ExistTask extends AsyncTask<Void, Void, Void>  {

    private OkHttpClient client = new OkHttpClient();
    private String json;
    private String url;
    private Exist_Call_back exist_call_back;
    /**
     * Set only by a successful Gson parse; onPostExecute passes it on as-is, so callbacks must
     * handle null.
     */
    Exist exist;
    private Context context;
    private Func mFunc;
    public ExistTask(Context context,String json, String url,Exist_Call_back call_back) {
        mFunc= FuncManager.getInstance().getFunc(this.context);
        this.context=context;
        this.json = json;
        this.url = url;
        exist_call_back=call_back;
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

            // A blocking call, allowed here because doInBackground runs on a worker thread.
            Response response = client.newCall(request).execute();
            String resjson = response.body().string();
            // Gson returns null for an empty body, so that case also reaches the callback as null.
            if(resjson!=null){
                exist= new Gson().fromJson(resjson,Exist.class);

            }
        } catch (Exception e) {
        }
        // After a caught exception, exist is still null when it reaches the callback.
        return null;
    }
    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        exist_call_back.onRequestComplete(exist);


    }

}
