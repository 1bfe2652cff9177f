package com.lorrilor.network;

import android.content.Context;

import com.lorrilor.R;
import com.lorrilor.custom_callback.Test_network_callback;

/**
 * NetworkCalls aimed at the app's own server: one GET of app_server_url, the result handed to
 * the callback on the main thread.
 */
public class HostAvailabilityTask extends NetworkCalls {

    private Context context;
    private boolean reachable;

    /**
     * The caller's callback only ever learns whether the server answered.
     */
    public HostAvailabilityTask(Context context, final Test_network_callback callback) {
        super(new AsyncResponse() {
            @Override
            public void processFinish(boolean isSuccess) {
                callback.onRequestComplete(isSuccess);
            }
        });
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... strings) {
        // This runs off the main thread, so the result waits in a field until onPostExecute can
        // hand it over.
        reachable = testNetwork(context.getString(R.string.app_server_url));
        return null;
    }

    // NetworkCalls' own result field is private, so the result is delivered from here.
    @Override
    protected void onPostExecute(Void aVoid) {
        delegate.processFinish(reachable);
    }
}
