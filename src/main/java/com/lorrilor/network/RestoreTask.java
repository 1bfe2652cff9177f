/*
 * Posts a JSON request with a token header and reads the server's reply in two steps. The first
 * step parses the reply as a BackResponse only to read its code. When the code is 0, the same text
 * is parsed as a BackUp, the later of its backupdate and edittime is stored through setBackupTime,
 * and the BackUp goes to the callback on the UI thread. Otherwise the callback receives null.
 */
package com.lorrilor.network;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lorrilor.custom_callback.Restore_Call_back;
import com.lorrilor.datastruct.backup.BackResponse;
import com.lorrilor.datastruct.backup.BackUp;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RestoreTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private OkHttpClient client = new OkHttpClient();
    private String json;
    private String url;
    /**
     * Holds the raw reply when the code is non-zero; it is not passed to the callback.
     */
    String errMsg = "";
    BackUp backUp;
    private Restore_Call_back restore_call_back;
    private Func mFunc;


    public RestoreTask(Context context, String json, String url, Restore_Call_back restore_call_back) {
        mFunc = FuncManager.getInstance().getFunc(this.context);
        this.context = context;
        this.json = json;
        this.url = url;
        this.restore_call_back = restore_call_back;
    }


    @Override
    protected Void doInBackground(Void... voids) {

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        try {

            RequestBody body = RequestBody.create(JSON, json);
            String sid = mFunc.getKessilId();
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("X-Kessil-Token", sid)
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();

            String result = response.body().string();
            if (result != null) {
                Gson gson = new Gson();
                // This first parse is used only to check the code before the full BackUp parse.
                BackResponse backResponse = gson.fromJson(result, BackResponse.class);
                if (backResponse != null && backResponse.getCode() == 0) {
                    // The replacement runs over the whole reply text, values included, so a key
                    // spelled with a space binds to the underscore name in BackUp.
                    result = result.replace("pattern number", "pattern_number");

                    backUp = new Gson().fromJson(result, BackUp.class);
                    // Keeps the larger of the two times, e.g. backupdate 1000 and edittime 1500
                    // store 1500.
                    long edittime = backUp.backupdate;
                    if (edittime < backUp.edittime) {
                        edittime = backUp.edittime;
                    }
                    mFunc.setBackupTime(edittime);

                } else {
                    // A non-zero code leaves backUp null and keeps the raw text in errMsg; an
                    // unparseable reply leaves backUp null through the catch below.
                    errMsg = result;
                }

            }
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Non-null only when the code was 0 and the BackUp parse succeeded.
        restore_call_back.onRequestComplete(backUp);
    }
}
