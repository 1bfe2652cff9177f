/*
 * Sends each command in a list over one TCP connection to a device, gathers calibration records
 * from the replies, and hands them to a callback on the UI thread. doInBackground connects, opens
 * the buffered streams and calls out for each command, up to three times, until out reports a
 * matching reply. out writes the command and reads replies into the shared 100-byte buffer until
 * one passes checkFormat against the command's byte 4. A 32-byte reply whose byte 1 is 29 becomes
 * a Calibration in calibrationsList, which onPostExecute passes on once the background work has
 * ended.
 */
package com.lorrilor.network;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.lorrilor.custom_callback.CalibrationList_CallBack;
import com.lorrilor.datastruct.Calibration;
import com.lorrilor.function.CmdFunction;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class MutiCommandSocket extends AsyncTask<Void, Void, Void> {
    Socket nsocket;
    BufferedInputStream nis;
    BufferedOutputStream nos;
    byte[] buffer;
    Context context;
    Gson gson;
    List<byte[]> cmdList;
    String ip;
    int port;
    Func mFunc;
    InetSocketAddress isa;
    String ssid;
    boolean[] check;
    private CalibrationList_CallBack calibrationList_callBack;
    boolean retry = false;
    List<Calibration> calibrationsList = new ArrayList<>();
    private String deviceSn;
    CmdFunction cmdFunction;
    boolean dataGet = false;

    /**
     * Only builds the socket and target address; the connection is made later in doInBackground,
     * so nis and nos stay null until then.
     */
    public MutiCommandSocket(Context context, List<byte[]> cmdList, String ip, int port, CalibrationList_CallBack calibrationList_callBack, String deviceSn) {
        this.context = context;
        this.cmdList = cmdList;
        this.ip = ip;
        this.port = port;

        mFunc = FuncManager.getInstance().getFunc(this.context);
        check = new boolean[32];
        nsocket = new Socket();
        buffer = new byte[100];
        isa = new InetSocketAddress(this.ip, this.port);
        this.calibrationList_callBack = calibrationList_callBack;
        this.deviceSn = deviceSn;
        gson = new Gson();
        mFunc = FuncManager.getInstance().getFunc(context);
        cmdFunction = new CmdFunction();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The list goes to the callback even when it is empty, for example when the connection
        // failed or no command drew a calibration reply.
        if (calibrationList_callBack != null)
            calibrationList_callBack.onRequestComplete(calibrationsList);
    }


    /**
     * Returns true only when a reply passes checkFormat; a read timeout, an IOException or a
     * closed stream all return false. An InterruptedException from the sleeps propagates to
     * doInBackground, which then stops sending any further commands and closes the socket.
     */
    public boolean out(byte[] cmd) throws InterruptedException {
        try {
            // Reset first so that a success from the previous command does not carry over to this
            // one.
            dataGet = false;
            nos.write(cmd);
            nos.flush();
            // Gives the device time to answer before the first read.
            Thread.sleep(100);

            while (true) {
                Thread.sleep(20);
                int c = nis.read(buffer);
                // the device closed the connection, no reply can come
                if (c == -1)
                    break;
                // Reads of 6 bytes or fewer are ignored and the loop reads again, so the loop ends
                // only on a match, a closed stream or a 500 ms read timeout.
                if (buffer != null && c > 6) {

                    byte[] tempCmd = cmdFunction.paserCmd(buffer);
                    // Replies that do not match the command's byte 4 are dropped and reading
                    // continues.
                    if (cmdFunction.checkFormat(tempCmd, cmd[4])) {
                        dataGet = true;

                        // Only this reply shape carries calibration data: byte 5 becomes the
                        // pattern number and the channel indexes are stored as a JSON array, e.g.
                        // {1,2,3} becomes "[1,2,3]".
                        if (c == 32 && buffer[1] == 29) {
                            Calibration calibration = new Calibration();
                            calibration.setSn(deviceSn);
                            calibration.setPattern_number(buffer[5]);
                            int[] cuIndex = mFunc.parserChannelIndex(buffer);

                            calibration.setCalibration(gson.toJson(cuIndex));
                            calibration.setGet(1);
                            if (calibrationsList != null) {
                                calibrationsList.add(calibration);
                            }
                        }

                        break;
                    }
                }

            }


        } catch (SocketTimeoutException exception) {
            // no reply before the read timeout
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Set the first time a command whose byte 5 is 0x42 is sent, whether or not a reply
            // arrived.
            if (cmd[5] == (byte) 0x42 && !this.retry) {
                this.retry = true;
            }
        }
        return dataGet;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {

            // A 100 ms connect timeout; an unreachable device throws an IOException that is caught
            // below, and no command is sent.
            nsocket.connect(isa, 100);
            if (nsocket.isConnected()) {
                // Caps each read at 500 ms, so out gives up instead of blocking forever on a
                // silent device.
                nsocket.setSoTimeout(500);

                nis = new BufferedInputStream(nsocket.getInputStream());
                nos = new BufferedOutputStream(nsocket.getOutputStream());
                for (int i = 0; i < cmdList.size(); i++) {
                    int counter = 0;
                    // A command that fails three times is skipped, and the loop moves on to the
                    // next one.
                    while (counter < 3) {
                        if (out(cmdList.get(i)))
                            break;
                        counter++;
                        Thread.sleep(600);
                    }
                    Thread.sleep(200);

                }
            }


        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (InterruptedException e2) {
            e2.printStackTrace();
        } finally {

            if (nsocket != null) {
                try {
                    // Closing the socket also closes the streams taken from it.
                    nsocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


        }

        return null;
    }


}
