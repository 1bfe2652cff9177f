/*
 * Sends one command to a host and passes the host IP and the raw reply buffer to a callback on the
 * UI thread. Each attempt in sent opens a new connection, and doInBackground makes up to retry
 * attempts, 500 ms apart. The retry counter is shared: doInBackground decrements it and out sets
 * it to 0 once a read returns more than 6 bytes, which ends the loop. The buffer out fills is what
 * onPostExecute hands over.
 */
package com.lorrilor.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lorrilor.custom_callback.Single_Data_CallBack;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ScanAPCommandSocket extends AsyncTask<Integer, String, String> {
    Context context;
    String IP;
    int port;
    byte[] command;
    Socket nsocket;
    byte[] buffer;
    InetSocketAddress isa;
    /**
     * The constructor overwrites this default.
     */
    int retry = 3;
    BufferedInputStream nis;
    BufferedOutputStream nos;
    boolean dataGet = false;
    Single_Data_CallBack single_data_callBack;


    public ScanAPCommandSocket(Context context, String IP, int port, byte[] command,
                               int retry, Single_Data_CallBack single_data_callBack) {
        this.context = context;
        this.IP = IP;
        this.port = port;

        this.command = command;
        nsocket = new Socket();
        // A single read takes at most 1638 bytes, and only the first read over 6 bytes ends an
        // attempt.
        buffer = new byte[1638];
        isa = new InetSocketAddress(this.IP, this.port);
        this.retry = retry;
        this.single_data_callBack = single_data_callBack;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The callback gets the whole buffer without a length. Bytes past the reply are zeros or
        // leftovers from shorter reads, and with no reply the buffer holds only such bytes.
        single_data_callBack.onRequestComplete(IP, buffer);

    }

    /**
     * Reads until one read returns more than 6 bytes, the peer closes, or a read waits 30 s; only
     * the success path clears retry.
     */
    public void out(byte[] cmd) {
        try {
            nos.write(cmd);
            nos.flush();
            while (true) {

                int c = nis.read(buffer);
                // the peer closed the connection, no reply can come
                if (c == -1)
                    break;
                if (c > 6) {
                    retry = 0;
                    dataGet = true;
                    break;
                }
            }

        } catch (SocketTimeoutException exception) {

            exception.printStackTrace();
            Log.d("go", IP + " read timeout");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected String doInBackground(Integer... params) {
        // A retry of 0 or less makes no attempt at all. With retry 3, if the first attempt fails
        // and the second succeeds, two attempts run.
        while (retry > 0) {
            retry--;
            sent();
            try {
                // This pause also runs after a successful attempt.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void sent() {
        try {
            // a closed socket cannot be reconnected, so each retry needs a new one
            if (nsocket.isClosed()) {
                nsocket = new Socket();
            }
            // A 700 ms connect timeout; a failed connect is logged and counts as one used attempt.
            nsocket.connect(isa, 700);
            if (nsocket.isConnected()) {
                // A host that accepts the connection but stays silent can hold an attempt for up
                // to 30 s.
                nsocket.setSoTimeout(30000);

                nis = new BufferedInputStream(nsocket.getInputStream());
                nos = new BufferedOutputStream(nsocket.getOutputStream());

                out(command);

                // Logged after out returns, even when no reply arrived.
                Log.d("go", IP + " connect success");


            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("go", IP + " connect fail");
        } finally {

            if (nsocket != null) {
                try {
                    nsocket.shutdownInput();
                } catch (Exception ex) {

                }
                try {
                    nsocket.shutdownInput();
                } catch (Exception ex) {

                }
                try {
                    if (nis != null) {
                        nis.close();

                    }
                } catch (Exception ex) {

                }
                try {
                    if (nos != null) {
                        nos.flush();
                        nos.close();
                    }
                } catch (Exception ex) {

                }
                try {
                    // After this close the socket is closed, so the next sent call makes a new
                    // one.
                    nsocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

}
