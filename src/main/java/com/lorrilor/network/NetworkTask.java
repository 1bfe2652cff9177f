/*
 * Posts a JSON string to a URL with a token header on a background thread, parses the reply into a
 * BackResponse, and passes that to the callback on the UI thread. The request and the parse run in
 * doInBackground, and onPostExecute reads the shared backResponse field afterwards. If the request
 * or the parse fails, backResponse stays null and the callback receives null.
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

public class NetworkTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private OkHttpClient client = new OkHttpClient();
    private String json;
    private String url;
    BackResponse backResponse;
    private Backup_Call_back backup_call_back;

    private Func mFunc;

    public NetworkTask(Context context, String json, String url, Backup_Call_back backup_call_back) {
        mFunc = FuncManager.getInstance().getFunc(this.context);
        this.context = context;
        this.json = json;
        this.url = url;
        this.backup_call_back = backup_call_back;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        // The body is encoded as UTF-8 to match this media type.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        try {

            RequestBody body = RequestBody.create(JSON, json);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("X-Kessil-Token", mFunc.getKessilId())
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();
            String result = response.body().string();
            if (result != null) {
                Gson gson = new Gson();
                // A reply that is not valid JSON makes Gson throw; the catch below leaves
                // backResponse null.
                backResponse = gson.fromJson(result, BackResponse.class);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Receives null when the request failed or the reply could not be parsed.
        backup_call_back.onRequestComplete(backResponse);
    }

}
