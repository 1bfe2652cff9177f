/*
 * Checks for internet access by fetching a fixed public URL with OkHttp on a background thread,
 * then reports the result to AsyncResponse on the UI thread.
 */
package com.lorrilor.network;

import android.os.AsyncTask;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkCalls extends AsyncTask<String, Void, Void> {

    public AsyncResponse delegate = null;

    private OkHttpClient client = new OkHttpClient();
    private boolean interNetOk = false;
    private Boolean isSuccess;

    public NetworkCalls(AsyncResponse asyncResponse) {
        delegate = asyncResponse;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // The Boolean set in doInBackground is unboxed here.
        delegate.processFinish(isSuccess);
        super.onPostExecute(aVoid);
    }

    @Override
    protected Void doInBackground(String... strings) {
        // Any strings passed to execute are ignored.
        isSuccess = testNetwork("http://www.google.com/mobile/");

        return null;
    }

    /**
     * True only for a 2xx response; other status codes and IOExceptions both give false.
     */
    public boolean testNetwork(String url) {
        boolean netWorkState = false;

        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();

            Response response = client.newCall(request).execute();

            if (response.isSuccessful()) {

                netWorkState = true;
            } else {
                netWorkState = false;
            }
            // Closing the response releases the connection it held.
            response.close();
        } catch (IOException e) {
            netWorkState = false;
        }
        return netWorkState;

    }

    public interface AsyncResponse {
        void processFinish(boolean isSuccess);
    }
}
