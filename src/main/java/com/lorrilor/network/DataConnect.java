/*
 * Opens a TCP connection to the given host and port on a worker thread, writes one command buffer,
 * then closes the stream and logs the outcome. Each instance creates its own unconnected socket in
 * the constructor and uses it for a single send.
 */
package com.lorrilor.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class DataConnect extends AsyncTask<Void, Void, Void> {
    Socket nsocket; //Network Socket
    private Context context;
    private String ip;
    private int port;
    private BufferedOutputStream nos;
    private byte[] command;
    private InetSocketAddress isa;

    public DataConnect(Context context, String ip, int port, byte[] command) {
        this.context = context;
        this.ip = ip;
        this.port = port;
        this.command = command;
        nsocket = new Socket();
        isa = new InetSocketAddress(this.ip, this.port);
    }

    @Override
    protected Void doInBackground(Void... params) {
        sent();
        return null;
    }

    private void sent() {
        try {
            // Waits at most 700 ms for the connection; a timeout raises an IOException, which is
            // handled below as a failed connect.
            nsocket.connect(isa, 700);
            if (nsocket.isConnected()) {
                nos = new BufferedOutputStream(nsocket.getOutputStream());
                out(command);
                // Closing the buffered stream closes the socket's output stream, and with it the
                // socket.
                nos.close();
                Log.d("go", ip + " connect success");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("go", ip + " connect fail");


        }

    }

    /**
     * Write and flush errors are logged and swallowed here, so sent() goes on to close the stream
     * even when a write fails.
     */
    public void out(byte[] data) {
        try {
            nos.write(data);
            nos.flush();


        } catch (IOException e) {
            e.printStackTrace();
        }  catch (Exception e) {
            e.printStackTrace();
        }


    }

}
