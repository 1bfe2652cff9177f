/*
 * Sends a fixed array of commands over one TCP connection and treats each one as done once the
 * device echoes it back. doInBackground connects and then calls out for each command up to three
 * times, with no pause between attempts or between commands. out writes the command and reads into
 * the 64-byte buffer until a reply, after paserCmd, compares equal to what was sent. No callback
 * is used, and the task returns null.
 */
package com.lorrilor.network;

import android.content.Context;
import android.os.AsyncTask;

import com.lorrilor.function.CmdFunction;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class SavePointSocket extends AsyncTask<Integer, String, String> {
    Socket nsocket;
    BufferedInputStream nis;
    BufferedOutputStream nos;
    byte[] buffer;
    byte[] filterbuffer;
    Context context;
    String ip;
    int port;
    Func mFunc;
    byte[][] cmdList;
    InetSocketAddress isa;
    CmdFunction cmdFunction;
    boolean retry = false;
    boolean[] check;

    public SavePointSocket(Context context, byte[][] cmdList, String ip, int port) {
        this.context = context;
        this.cmdList = cmdList;
        this.ip = ip;
        this.port = port;
        this.mFunc = FuncManager.getInstance().getFunc(this.context);
        this.cmdFunction = new CmdFunction();
        nsocket = new Socket();
        buffer = new byte[64];
        isa = new InetSocketAddress(this.ip, this.port);

    }


    /**
     * Returns true on an echoed reply. A null or empty command counts as a success without being
     * sent, so such entries in cmdList are skipped.
     */
    public boolean out(byte[] cmd) {
        boolean check = false;
        try {
            if (cmd != null && cmd.length != 0) {
                nos.write(cmd);
                nos.flush();
                Thread.sleep(10);
                while (true) {
                    // Reads of 6 bytes or fewer are ignored; an attempt without a match ends at
                    // the first read that waits 1000 ms with no data.
                    int c = nis.read(buffer);
                    // the device closed the connection, no echo can come
                    if (c == -1)
                        break;
                    if (buffer != null && c > 6) {
                        byte[] tempCmd = cmdFunction.paserCmd(buffer);
                        if (cmdFunction.compare(cmd, tempCmd)) {
                            // Prints all 64 bytes of the buffer, including bytes past this read's
                            // length that are left over from earlier reads.
                            for (byte num : buffer) {
                                System.out.print(num + "\t");
                            }
                            System.out.println();
                            check = true;
                            break;
                        }
                    }
                }
            } else {
                check = true;
            }
        } catch (SocketTimeoutException exception) {
            // no matching reply before the read timeout
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return check;
    }

    @Override
    protected String doInBackground(Integer... params) {
        String str = null;

        try {

            // A 600 ms connect timeout; on failure the IOException skips every command and the
            // finally block still closes the socket.
            nsocket.connect(isa, 600);
            if (nsocket.isConnected()) {
                nsocket.setSoTimeout(1000);

                nis = new BufferedInputStream(nsocket.getInputStream());
                nos = new BufferedOutputStream(nsocket.getOutputStream());
                for (int i = 0; i < cmdList.length; i++) {

                    int counter = 0;
                    // A command that fails three times is skipped, and the loop moves on to the
                    // next one.
                    while (counter < 3) {
                        if (out(cmdList[i])) {
                            break;
                        }
                        counter++;

                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                nsocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // The result is always null.
        return str;
    }

}
