/*
 * Sends one command to a TCP endpoint on a background thread and passes the first reply that
 * passes CmdFunction's checks to a callback on the UI thread. doInBackground calls sent() up to
 * retry times, pausing 500 ms after each call. Each sent() opens a socket with a 700 ms connect
 * timeout and a 2000 ms read timeout, and out() writes the command and then reads replies. A valid
 * reply sets retry to 0, sets dataGet and replaces buffer; onPostExecute reads these fields after
 * the background work ends.
 */
package com.lorrilor.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lorrilor.custom_callback.Single_Data_CallBack;
import com.lorrilor.function.CmdFunction;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class SingleCommandSocket extends AsyncTask<Integer, String, String> {

    Socket nsocket;
    BufferedInputStream inputStream;
    BufferedOutputStream outputStream;
    /**
     * Each read fills up to 64 bytes; after a valid reply this holds the parsed reply that the
     * callback receives.
     */
    byte[] buffer;
    Single_Data_CallBack single_data_callBack;
    String IP;
    int port;
    byte[] command;
    InetSocketAddress isa;
    /**
     * Remaining attempts; if it is 0 or less at start, no connection is tried and the callback
     * never fires.
     */
    int retry = 3;
    boolean dataGet = false;
    CmdFunction cmdFunction;
    Context context;

    public SingleCommandSocket(Context context,String ip, int port, byte[] command, int retry, Single_Data_CallBack single_data_callBack) {

        this.context=context;
        this.IP=ip;
        this.port=port;
        this.command=command;

        nsocket=new Socket();
        buffer=new byte[64];
        isa =new InetSocketAddress(IP, this.port);
        this.retry = retry;
        this.single_data_callBack = single_data_callBack;
        cmdFunction=new CmdFunction();

    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The callback runs only after a valid reply; a failed run reports nothing.
        if (dataGet) {
            single_data_callBack.onRequestComplete(IP, buffer);
        }
    }

    public void out(byte[] data) {
        try {
            outputStream.write(data);
            outputStream.flush();
            int len = 0;
            // keep reading until a reply in the expected format arrives
            while ((len = inputStream.read(buffer)) != -1) {
                // Reads of 6 bytes or fewer are skipped; the loop also ends on end of stream (-1)
                // or a read timeout.
                if (buffer != null && len > 6) {
                    byte[] reply =  cmdFunction.paserCmd(buffer);
                    if ( cmdFunction.checkFormat(reply)) {
                        // Setting retry to 0 makes doInBackground stop after this attempt.
                        retry = 0;
                        dataGet = true;
                        buffer = reply;
                        break;
                    }
                }

            }
        }
        catch (SocketTimeoutException e){
            e.printStackTrace();
            Log.d("go", "" + IP + " read timeout");
        }
        catch (IOException e) {
            e.printStackTrace();
         } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(Integer... integers) {
        while (retry > 0) {
            retry--;
            sent();
            try {
                // The pause also runs after a successful attempt, so the result arrives about 500
                // ms after the reply.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private void sent() {
        // a closed socket cannot connect again, so each attempt uses a new one
        nsocket = new Socket();
        try {
            nsocket.connect(isa, 700);
            if (nsocket.isConnected()) {
                nsocket.setSoTimeout(2000);
                inputStream = new BufferedInputStream(nsocket.getInputStream());
                outputStream = new BufferedOutputStream(nsocket.getOutputStream());
                out(command);

                Log.d("go", "" + IP + " connect success");
            }

        }
        catch (IOException e) {
            e.printStackTrace();

            Log.d("go", "" + IP + " connect fail");

        } finally {
            // The socket is closed after every attempt, whether the connect, write or read
            // succeeded or failed.
            if (nsocket != null) {

                try {
                    nsocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }
    }
}
