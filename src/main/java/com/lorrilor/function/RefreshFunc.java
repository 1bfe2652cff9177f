/*
 * Scans a subnet for devices by opening TCP connections to port 8899 on each candidate host, using
 * a fixed thread pool. For each host that answers the serial-number command, it reads the
 * firmware, saves the device, fetches any missing calibration data, may rewrite stored programs,
 * and starts a per-IP socket queue. doScan runs the scan and blocks until every host task has
 * ended. Each task talks to its host through out, which sends one command and waits for a matching
 * reply, and through sent, which repeats out over a list of commands. Results collect in two
 * synchronized lists that the worker threads share and that each scan clears first.
 */
package com.lorrilor.function;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.lorrilor.MyApp;
import com.lorrilor.R;
import com.lorrilor.command.CommandImp;
import com.lorrilor.database.CalibrationDAO;
import com.lorrilor.database.DeviceDAO;
import com.lorrilor.database.ProgramDAO;
import com.lorrilor.datastruct.Calibration;
import com.lorrilor.datastruct.Device;
import com.lorrilor.datastruct.Device_Scan;
import com.lorrilor.network.QueueSOcket;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class RefreshFunc {
    private Context mContext;
    private final String TAG = "go";
    /**
     * Pool size is twice the core count, so a 4-core device scans with 8 threads; most tasks spend
     * their time blocked on connect timeouts rather than using the CPU.
     */
    private final int NB_THREADS = 2 * getNumberOfCores();
    private CmdFunction cmdFunction;
    private Func mFunc;
    private CommandImp commandImp = new CommandImp();
    private final int port = 8899; // 接続先ポートは8899のみ
    /**
     * Command frames are built once per instance and reused by every host task.
     */
    private byte[] getSnCmd = commandImp.GET_SERIAL_NUMBER();
    private byte[] getFWCmd = commandImp.READ_FW_VERSION();
    private byte[] getStatusCmd = commandImp.GET_ALL_DEVICE_STATUS();
    /**
     * Synchronized because every worker thread appends the devices it identified; doScan returns
     * this same list object.
     */
    private List<Device_Scan> scnaList = Collections.synchronizedList(new ArrayList<Device_Scan>());
    /**
     * Attempts per command in sent, not in the serial-number retry loop, which has its own count.
     */
    private int retry = 3;
    /**
     * Connect timeout in milliseconds; the second constructor overrides it, while the per-read
     * timeout stays fixed at 2000 ms.
     */
    private int waittime = 2000;
    /**
     * Holds every IP that accepted a TCP connection, even when it never answered a command.
     */
    private List<String> connectSuccessList = Collections.synchronizedList(new ArrayList<String>());

    public RefreshFunc(Context mContext) {
        this.mContext = mContext;
        cmdFunction = new CmdFunction();
        mFunc = FuncManager.getInstance().getFunc(mContext);
    }

    public RefreshFunc(Context mContext, int waitTime) {
        this.mContext = mContext;
        cmdFunction = new CmdFunction();
        mFunc = FuncManager.getInstance().getFunc(mContext);
        this.waittime = waitTime;
    }

    /**
     * Builds 66 calibration-index requests for indexes 1 through 66; this count matches the size
     * check that decides whether a device's calibration is already stored.
     */
    private List<byte[]> getChindexeCMD() {
        List<byte[]> list = new ArrayList<>();
        for (byte i = 0x01; i < 67; i += 0x01) {
            list.add(commandImp.READ_ALL_CHANNEL_CALIBRATION_INDEX(i));
        }
        return list;
    }

    private int getNumberOfCores() {
        // Uses availableProcessors from API 17 onward and assumes 2 cores on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Runtime.getRuntime().availableProcessors();
        } else {
            return 2;
        }
    }

    /**
     * Expects subnet as three dotted octets, as getSubnet returns, and appends the host number to
     * each one. Blocks the caller until every host task has finished.
     */
    public List<Device_Scan> doScan(String subnet) {

        scnaList.clear();
        connectSuccessList.clear();
        Log.i(TAG, "Start scanning");
        ExecutorService executor = Executors.newFixedThreadPool(NB_THREADS);


        // For the master subnet only hosts .100 to .131 (32 addresses) plus .254 are probed; any
        // other subnet is probed across .1 to .254.
        if (subnet.equals(mContext.getString(R.string.master_subnet))) {
            for (int j = 100; j < 132; j++) {
                executor.execute(this.getSn(subnet + "." + j));
            }
            executor.execute((this.getSn(subnet + "." + 254)));
        } else {
            for (int i = 1; i < 255; i++) {
                executor.execute(this.getSn(subnet + "." + i));
            }
        }

        Log.i(TAG, "Waiting for executor to terminate...");
        // shutdown accepts no new tasks but lets queued ones run; the loop then polls every 5
        // seconds until all have ended.
        executor.shutdown();
        try {
            while (!executor.awaitTermination(5000, TimeUnit.MILLISECONDS)) {
                Log.i(TAG, "Waiting for executor to terminate...");
            }
        } catch (InterruptedException e) {
        }
        Log.i(TAG, "Scan finished");

        Log.d(TAG, "search result:-------------------");
        for (Device_Scan ds : scnaList) {
            Log.d(TAG, ds.getIp() + " <--->" + ds.getLampSN() + " FW:" + ds.getFW());
        }

        // Refills the application's shared list with the IPs that accepted a connection in this
        // scan.
        List<String> connectFailList = ((MyApp) mContext.getApplicationContext()).getPingFailList();
        if (connectFailList == null) {
            connectFailList = new ArrayList<>();
        }
        connectFailList.clear();
        Log.d(TAG, "connect success result:-------------------");
        for (String ip : connectSuccessList) {
            Log.d(TAG, ip + "connection sccusee port 8899");
            try {
                connectFailList.add(ip);
            } catch (Exception e) {
            }
        }
        // Passing through a HashSet removes duplicate IPs but does not keep their order.
        Set<String> set = new HashSet<>();
        set.addAll(connectFailList);
        connectFailList.clear();
        connectFailList.addAll(set);

        return scnaList;
    }


    private Runnable getSn(final String ip) {
        return new Runnable() {
            public void run() {
                // Lowers this worker's priority so the scan threads yield to the UI thread.
                android.os.Process.setThreadPriority(
                        android.os.Process.THREAD_PRIORITY_BACKGROUND); // バックグランド処理の優先度は高くないという指定
                BufferedOutputStream out = null;
                BufferedInputStream in = null;
                Socket socket = null;
                Device_Scan device = null;
                byte[] rCmd;
                try {
                    try {
                        device = new Device_Scan();
                        device.setIp(ip);
                        Log.d(TAG, ip + "try to connect");
                        socket = new Socket();

                        // Each read waits at most 2 seconds, so a silent host ends a read with a
                        // timeout instead of hanging the worker.
                        socket.setSoTimeout(2000);
                        socket.connect(new InetSocketAddress(ip, port), waittime);
                        // Recorded right after the TCP connect, before any protocol exchange
                        // succeeds.
                        connectSuccessList.add(ip);
                        Log.d(TAG, ip + "scan connection success");
                        in = new BufferedInputStream(socket.getInputStream());
                        out = new BufferedOutputStream(socket.getOutputStream());
                        rCmd = out(getSnCmd, in, out);
                        // When the first request fails, it is retried up to three more times, one
                        // second apart, so a host gets at most four tries taking a little over 3
                        // seconds of sleep.
                        int nr = 0;
                        if (rCmd == null) {
                            while (nr < 3) {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                Log.d(TAG, "retry get SN");
                                rCmd = out(getSnCmd, in, out);
                                if (rCmd != null) {
                                    break;
                                }
                                nr++;
                            }
                        }
                        if (rCmd != null) {
                            if (cmdFunction.checkCmdType(rCmd, getSnCmd)) {
                                String sn = mFunc.getParserSN(rCmd);
                                if (sn != null) {
                                    device.setIp(ip);
                                    device.setLampSN(sn);
                                    Log.d(TAG, ip + " : " + sn);
                                    // Firmware is read once with no retry, and its reply goes
                                    // through the same parser as the serial number; on failure the
                                    // device is saved without firmware.
                                    rCmd = out(getFWCmd, in, out);
                                    if (rCmd != null) {
                                        device.setFW(mFunc.getParserSN(rCmd));
                                    }

                                    Device dev = new Device();
                                    dev.setFirmware(device.getFW());
                                    dev.setSn(device.getLampSN());
                                    dev.setIp(device.getIp());
                                    // Registration time is stored in whole seconds since the
                                    // epoch.
                                    dev.setRegister_day(System.currentTimeMillis() / 1000L);
                                    DeviceDAO dao = new DeviceDAO(mContext);
                                    boolean find0000 = false;
                                    Device lostData = dao.getBySN(device.getLampSN());
                                    if (lostData != null) {
                                        if (lostData.getIp().equals("0.0.0.0")) {
                                            find0000 = true;
                                            Log.d(TAG, "find Lost SN:" + device.getLampSN() + " 0.0.0.0 ---> " + ip);
                                        }
                                    }
                                    dao.close();
                                    mFunc.saveDevice(mContext, dev);

                                    ((MyApp) mContext.getApplicationContext()).setPersent(((MyApp) mContext.getApplicationContext()).getPersent(), 90);
                                    try {
                                        CalibrationDAO cBAO = new CalibrationDAO(mContext);
                                        List<Calibration> clist = cBAO.getAll(device.getLampSN());
                                        // Calibration is requested only when fewer or more than
                                        // the 66 expected rows exist for this serial number.
                                        if (clist != null && clist.size() == 66) {
                                            Log.d(TAG, device.getLampSN() + " Already Calibration Data");
                                        } else {
                                            byte[][] allBytes = sent(ip, getChindexeCMD(), in, out);
                                            List<Calibration> tlist = new ArrayList<>();
                                            for (byte[] bytes : allBytes) {
                                                if (bytes != null) {
                                                    // Only 32-byte replies whose second byte is 0x1D are
                                                    // kept as calibration rows, and byte 5 is used as
                                                    // the pattern number.
                                                    if (bytes.length == 32 && bytes[1] == 0x1D) {
                                                        Calibration ce = new Calibration();
                                                        ce.setSn(device.getLampSN());
                                                        ce.setPattern_number(bytes[5]);
                                                        int[] values = mFunc.parserChannelIndex(bytes);
                                                        ce.setCalibration(new Gson().toJson(values));
                                                        ce.setGet(1);
                                                        tlist.add(ce);
                                                    }
                                                }

                                            }
                                            cBAO.insert(tlist);
                                        }
                                        cBAO.close();
                                        if (find0000) {
                                            Log.d(TAG, ip + " save program");
                                            writeProgram(ip, dev, in, out);
                                        }
                                        // Starts one queue task per IP the first time a device is
                                        // identified there and keeps it in the application's map
                                        // keyed by IP.
                                        if (!((MyApp) mContext.getApplicationContext()).getQueueSOcketList().containsKey(ip)) {
                                            Log.d(TAG, ip + " gen socket Queue");
                                            QueueSOcket qs = new QueueSOcket(ip);
                                            ((MyApp) mContext.getApplicationContext()).QUEUE_TASK_EXECUTOR.execute(qs);
                                            ((MyApp) mContext.getApplicationContext()).getQueueSOcketList().put(ip, qs);
                                        }
                                        // A device reaches the result list only after its serial
                                        // number parsed and the steps above raised no exception.
                                        scnaList.add(device);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        socket.close();
                    } catch (ConnectException e) {
                        e.printStackTrace();
                        // ConnectException must be caught before SocketException, its superclass,
                        // or this branch would be unreachable; a connect timeout is not a
                        // SocketException and lands in the IOException branch.
                        device.setDesc(e.getMessage());

                    } catch (SocketException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                        device.setDesc(e.toString());

                    }
                } finally {
                    if (socket != null) {
                        // Each stream close is wrapped on its own, so a failing or missing stream
                        // does not stop the socket from being closed.
                        if (socket.isConnected()) {
                            try {
                                try {
                                    in.close();
                                } catch (Exception e) {
                                }
                                try {
                                    out.flush();
                                    out.close();
                                } catch (Exception e) {
                                }
                                socket.close();

                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        };
    }

    // Sends a command and waits for a well-formed reply of the same type; null otherwise.
    private byte[] out(byte[] bytes, BufferedInputStream in, BufferedOutputStream out) {
        // Replies are read into a fixed 64-byte buffer that is reused across reads within this
        // call.
        byte[] ret_bytes = new byte[64];
        byte[] CMDS;
        boolean check = false;
        try {
            out.write(bytes);
            out.flush();
            // The short pause gives the device time to answer before the first read.
            Thread.sleep(20);
            while (true) {
                // Reads of 6 bytes or fewer are ignored and the loop reads again, as are buffers
                // that paserCmd cannot turn into a frame; the first parsed frame ends the loop,
                // whether or not it passes the checks.
                int size = in.read(ret_bytes);
                // End of stream returns null, and so does a read timeout, which arrives as an
                // IOException.
                if (size < 0) return null;
                if (size > 6) {
                    Log.d(TAG, cmdFunction.bytesToHex(ret_bytes));
                    CMDS = cmdFunction.paserCmd(ret_bytes);
                    if (CMDS == null) continue;
                    if (cmdFunction.checkFormat(CMDS)) {
                        // The reply counts only if its format check passes and its type matches
                        // the command sent; otherwise the method returns null.
                        check = cmdFunction.checkCmdType(CMDS, bytes);
                    }
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return null;

        }
        if (check) {
            return CMDS;
        } else {
            return null;
        }
    }

    /**
     * Returns one slot per command in list order, holding the re-parsed reply or null when all
     * attempts failed. Each successful command costs at least 150 ms of sleeps (20 in out, then 50
     * and 80 here), so the 66 calibration requests take about 9.9 seconds or more.
     */
    private byte[][] sent(String ip, List<byte[]> list, BufferedInputStream in, BufferedOutputStream out) {
        byte[][] all = null;
        try {
            all = new byte[list.size()][];
            int i = 0;
            byte[] return_buff = null;
            for (byte[] b : list) {
                int RetryCount = 0;
                try {
                    // With retry set to 3, each command is sent at most three times and the loop
                    // stops at the first non-null reply.
                    while ((retry - RetryCount) > 0) {
                        RetryCount++;
                        return_buff = out(b, in, out);
                        if (return_buff == null) {

                        } else {
                            Log.d(TAG, ip + " Read  true");

                            Thread.sleep(50);
                            break;
                        }
                    }
                    if (return_buff != null) {
                        all[i++] = cmdFunction.paserCmd(return_buff);
                    } else {
                        all[i++] = null;
                    }
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, ip + " exception" + e.getMessage());
        }

        return all;
    }

    /**
     * Rewrites program slots 4 to 8 on the device through the already open streams; replies are
     * not checked.
     */
    private void writeProgram(String ip, Device dev, BufferedInputStream in, BufferedOutputStream out) {
        ProgramDAO dao2 = new ProgramDAO(mContext);
        dao2.getAll();
        dao2.close();
        try {
            ProgramFunc pFunc = new ProgramFunc(mContext);

            for (int i = 4; i <= 8; i++) {
                List<byte[]> pgm = pFunc.getSaveProgramData(mContext, i, dev);
                if (pgm == null) {
                    pgm = new ArrayList<>();
                    // When no program is saved for a slot, a delete command is sent for index i -
                    // 3, so slot 4 maps to 1 and slot 8 maps to 5.
                    pgm.add(commandImp.Delete_the_user_define_program((byte) (i - 3)));
                }
                sent(ip, pgm, in, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string when Wi-Fi is not connected, so callers get no usable subnet in that
     * case.
     */
    public String getSubnet() {
        final WifiManager wifi = (WifiManager) mContext.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        final ConnectivityManager mng = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo wifiInfo = mng
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        final WifiInfo info = wifi.getConnectionInfo();
        String address = "";
        if (wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
            address = String.format(Locale.US, "%d.%d.%d",
                    (info.getIpAddress() & 0xff), (info.getIpAddress() >> 8 & 0xff),
                    (info.getIpAddress() >> 16 & 0xff)
            );
        }
        return address;
    }
}
