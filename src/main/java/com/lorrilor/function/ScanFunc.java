/*
 * Scans one /24 IPv4 subnet for devices that accept TCP connections on port 8899, probing each
 * address as a task on a fixed thread pool. Each probe asks for a serial number, and only a serial
 * containing "KD" leads on. The probe then reads firmware, saves a Device through mFunc, fetches
 * channel calibration when fewer or more than 66 records are stored, writes programs 4 to 8 and
 * registers a QueueSOcket for the address, all over the same socket. doScan blocks until every
 * probe ends, copies the connected addresses, deduplicated, into the app's ping-fail list, and
 * returns the found devices. getSubnet supplies the three-octet prefix from the current Wi-Fi
 * address.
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
import com.lorrilor.command.CommandImp;
import com.lorrilor.database.CalibrationDAO;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ScanFunc {
    private final int port = 8899;
    private final String TAG = "go";
    /**
     * Pool size is twice the core count; below API 17 getNumberOfCores reports 2, giving 4
     * threads.
     */
    private final int NB_THREADS = getNumberOfCores() * 2;
    private CommandImp commandImp = new CommandImp();
    /**
     * Commands are built once per ScanFunc and shared by all probe threads; out compares each
     * reply's type against the command that was sent.
     */
    private byte[] getSnCmd = commandImp.GET_SERIAL_NUMBER();
    private byte[] getFWCmd = commandImp.READ_FW_VERSION();
    private byte[] getStatusCmd = commandImp.GET_ALL_DEVICE_STATUS();
    private Context mContext;
    /**
     * Synchronized because probe threads append to it concurrently; doScan clears it, so two scans
     * on one instance at the same time would mix results.
     */
    private List<Device_Scan> scnaList = Collections.synchronizedList(new ArrayList<Device_Scan>());
    private CmdFunction cmdFunction;
    /**
     * Number of attempts per command in sent, including the first one.
     */
    private int retry = 3;
    /**
     * Connect timeout in milliseconds, separate from the fixed 2000 ms read timeout set on each
     * socket.
     */
    private int waittime = 2000;
    private Func mFunc;
    /**
     * Every address where the TCP connect succeeded, whether or not the device answered
     * afterwards.
     */
    private List<String> connectSuccessList = Collections.synchronizedList(new ArrayList<String>());

    public ScanFunc(Context context) {
        mContext = context;
        cmdFunction = new CmdFunction();
        mFunc = FuncManager.getInstance().getFunc(mContext);
    }

    /**
     * Same as the one-argument constructor, but lets the caller set the connect timeout.
     */
    public ScanFunc(Context context, int waittime) {
        mContext = context;
        cmdFunction = new CmdFunction();
        mFunc = FuncManager.getInstance().getFunc(mContext);
        this.waittime = waittime;
    }

    /**
     * Builds one READ_ALL_CHANNEL_CALIBRATION_INDEX command for each channel from 1 to 66, so 66
     * commands, matching the record count that counts as complete in getSn.
     */
    private List<byte[]> getChindexeCMD() {
        List<byte[]> chindexeCMD = new ArrayList<>();
        for (byte i = 1; i < 67; i++) {
            chindexeCMD.add(commandImp.READ_ALL_CHANNEL_CALIBRATION_INDEX(i));
        }
        return chindexeCMD;
    }

    private int getNumberOfCores() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Runtime.getRuntime().availableProcessors();
        } else {
            // Use heuristics
            return 2;
        }
    }

    /**
     * Expects the first three octets without a trailing dot, for example "192.168.1", and returns
     * only devices whose serial contained "KD".
     */
    public List<Device_Scan> doScan(String subnet) {
        scnaList.clear();
        connectSuccessList.clear();
        Log.i(TAG, "Start scanning");
        ExecutorService executor = Executors.newFixedThreadPool(NB_THREADS);
        // For this one subnet only .100 through .131 plus .254 are probed, 33 addresses; any other
        // subnet gets .1 through .254.
        if (subnet.equals("10.10.100")) {
            for (int i = 100; i < 132; i++) {
                String ip = subnet + "." + i;
                executor.execute(getSn(ip));
            }
            executor.execute(getSn(subnet + "." + "254"));
        } else {
            for (int i = 1; i < 255; i++) {
                String ip = subnet + "." + i;
                if (ip != null) {
                    executor.execute(getSn(ip));
                }
            }
        }
        // shutdown lets already queued probes finish while refusing new ones, and the loop
        // re-waits in 5 second steps until all have ended; an interrupt ends the wait early and
        // the list gathered so far is returned.
        executor.shutdown();
        try {
            while (!executor.awaitTermination(5000, TimeUnit.MILLISECONDS)) {
                Log.i(TAG, "Waiting for executor to terminate...");
            }
        } catch (InterruptedException e) {
        }
        Log.i(TAG, "Scan finished");
        Log.d(TAG, "search result:-------------------");
        for (Device_Scan device_scan : scnaList) {
            if (device_scan != null && device_scan.getIp() != null && device_scan.getLampSN() != null) {
                Log.d(TAG, device_scan.getIp() + " <--->" + device_scan.getLampSN() + " FW:" + device_scan.getFW());
            } else if (device_scan != null && device_scan.getLampSN() != null) {
                Log.d(TAG, device_scan.getLampSN() + " ip is null");
            }
        }
        List<String> PingFailList = ((MyApp) mContext.getApplicationContext()).getPingFailList();
        if (PingFailList == null) {
            PingFailList = new ArrayList<>();
        }
        // The list is emptied and refilled with this scan's connected addresses, so entries from
        // earlier scans do not remain.
        PingFailList.clear();
        Log.d(TAG, "connect success result:-------------------");
        for (String item : connectSuccessList) {
            Log.d(TAG, item + "connection sccusee port 8899");
            try {
                PingFailList.add(item);
            } catch (Exception e) {
            }
        }
        // A HashSet removes duplicate addresses, so the list's order afterwards follows the set's
        // iteration order, not the scan order.
        Set<String> uniqueString = new HashSet<String>();
        uniqueString.addAll(PingFailList);
        PingFailList.clear();
        PingFailList.addAll(uniqueString);
        return scnaList;
    }

    /**
     * Builds the probe for one address; it runs on a pool thread and reports through scnaList,
     * connectSuccessList, the database and the app's socket queue map.
     */
    private Runnable getSn(final String ip) {
        return new Runnable() {

            @Override
            public void run() {
                android.os.Process
                        .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                Socket socket = null;
                BufferedInputStream mInputStream = null;
                BufferedOutputStream mOutPutStream = null;
                Device_Scan deviceScan = null;
                try {
                    deviceScan = new Device_Scan();
                    deviceScan.setIp(ip);
                    Log.d(TAG, ip + "try to connect");
                    socket = new Socket();
                    // With a 2000 ms read timeout a silent device makes the read in out throw
                    // SocketTimeoutException, an IOException, so out returns null instead of
                    // blocking.
                    socket.setSoTimeout(2000);
                    socket.connect(new InetSocketAddress(ip, port), waittime);
                    // Recorded as soon as the connect succeeds, before any command is exchanged.
                    connectSuccessList.add(ip);
                    Log.d(TAG, ip + "scan connection success");
                    mInputStream = new BufferedInputStream(
                            socket.getInputStream());
                    mOutPutStream = new BufferedOutputStream(
                            socket.getOutputStream());
                    // Up to four attempts in all, the first plus three retries spaced 80 ms apart,
                    // stopping at the first non-null reply.
                    byte[] data = out(getSnCmd, mInputStream, mOutPutStream);
                    if (data == null) {
                        for (int i = 0; i < 3; i++) {
                            try {
                                Thread.sleep(80);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            Log.d(TAG, "retry get SN");
                            data = out(getSnCmd, mInputStream, mOutPutStream);
                            if (data != null) {
                                break;
                            }
                        }
                    }
                    if (data != null) {
                        if (cmdFunction.checkCmdType(data, getSnCmd)) {
                            String sn = mFunc.getParserSN(data);
                            // A reply whose serial lacks "KD" ends the probe here; the address
                            // stays in connectSuccessList but is not added to scnaList.
                            if (sn != null && sn.contains("KD")) {
                                deviceScan.setLampSN(sn);
                                Log.d(TAG, ip + " : " + sn);
                                data = out(getFWCmd, mInputStream, mOutPutStream);
                                if (data == null) {
                                    for (int i = 0; i < 3; i++) {
                                        try {
                                            Thread.sleep(80);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        Log.d(TAG, "retry get SN");
                                        data = out(getFWCmd, mInputStream, mOutPutStream);
                                        if (data != null) {
                                            break;
                                        }
                                    }
                                }
                                if (data != null) {
                                    deviceScan.setFW(mFunc.getParserSN(data));
                                } else {
                                    // When no firmware reply comes after four attempts, the string
                                    // "v21" is stored instead.
                                    deviceScan.setFW("v21");
                                }
                                Device newDevice = new Device();
                                newDevice.setFirmware(deviceScan.getFW());
                                newDevice.setSn(deviceScan.getLampSN());
                                // Registration time is stored in whole seconds since the epoch.
                                newDevice.setRegister_day(System.currentTimeMillis() / 1000);
                                newDevice.setIp(ip);
                                mFunc.saveDevice(mContext, newDevice);
                                ((MyApp) mContext.getApplicationContext())
                                        .setPersent(((MyApp) mContext.getApplicationContext()).getPersent(), 90);
                                // --------get calibration
                                try {
                                    CalibrationDAO calibrationDAO = new CalibrationDAO(mContext);
                                    List<Calibration> calibrationList = calibrationDAO.getAll(deviceScan.getLampSN());
                                    boolean isGetAll = false;
                                    // Exactly 66 stored records skip the channel reads; any other
                                    // count, including a partial set, reads all 66 channels again
                                    // and inserts the results.
                                    if (calibrationList != null && calibrationList.size() == 66) {
                                        isGetAll = true;
                                    }
                                    if (isGetAll == false) {
                                        byte[][] chindexData = sent(ip, getChindexeCMD(), mInputStream, mOutPutStream);
                                        List<Calibration> calibrationList2 = new ArrayList<>();
                                        for (byte[] bytes : chindexData) {
                                            // Only replies that are 32 bytes long and have 0x1D as
                                            // their second byte are kept; byte 5 becomes the
                                            // pattern number.
                                            if (bytes != null && bytes.length == 32 && bytes[1] == 0x1D) {
                                                Calibration calibration = new Calibration();
                                                calibration.setSn(deviceScan.getLampSN());
                                                calibration.setPattern_number(bytes[5]);
                                                int chindexed[] = mFunc.parserChannelIndex(bytes);
                                                Gson gson = new Gson();
                                                // The parsed channel index array is stored as JSON
                                                // text.
                                                calibration.setCalibration(gson.toJson(chindexed));
                                                calibration.setGet(1);
                                                calibrationList2.add(calibration);
                                            }
                                        }
                                        calibrationDAO.insert(calibrationList2);
                                    } else {
                                        Log.d(TAG, deviceScan.getLampSN() + " " + "Already Calibration Data");
                                    }
                                    // Closed in both branches before the program writes reuse the
                                    // open socket.
                                    calibrationDAO.close();
                                    // -------get program
                                    Log.d(TAG, ip + " save program");
                                    writeProgram(ip, newDevice, mInputStream, mOutPutStream);
                                    // Only one queue is kept per address; an address that already
                                    // has one keeps it.
                                    if (!((MyApp) mContext.getApplicationContext()).getQueueSOcketList().containsKey(ip) && ip != null) {
                                        Log.d(TAG, ip + " gen socket Queue");
                                        QueueSOcket queueSOcket = new QueueSOcket(ip);
                                        ((MyApp) mContext.getApplicationContext()).QUEUE_TASK_EXECUTOR.execute(queueSOcket);
                                        ((MyApp) mContext.getApplicationContext()).getQueueSOcketList().put(ip, queueSOcket);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                scnaList.add(deviceScan);
                            }
                        }
                    }
                    socket.close();
                } catch (ConnectException e) {
                    e.printStackTrace();
                    deviceScan.setDesc(e.getMessage());
                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    deviceScan.setDesc(e.toString());
                } finally {
                    // Cleanup runs only for a socket that got connected; each shutdown and close
                    // is guarded separately so one failure does not skip the rest.
                    if (socket != null && socket.isConnected()) {
                        try {
                            socket.shutdownInput();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            socket.shutdownOutput();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            try {
                                mInputStream.close();
                            } catch (Exception e) {
                            }
                            try {
                                // Flushing first pushes any buffered bytes out before the stream
                                // closes.
                                mOutPutStream.flush();
                                mOutPutStream.close();
                            } catch (Exception e) {
                            }
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    /**
     * Sends one command and waits for the first reply longer than 6 bytes that parses. It returns
     * that reply only when its format is valid and its type matches cmd, otherwise null. Null also
     * means a read timeout, an I/O error or the host closing the connection.
     */
    private byte[] out(byte[] cmd, BufferedInputStream mInputStream,
                       BufferedOutputStream mOutPutStream) {
        // Each read overwrites the start of this 64-byte buffer, and the whole buffer is handed to
        // paserCmd, so bytes from an earlier longer read can remain after a shorter one.
        byte[] mbuffer = new byte[64];
        byte[] indexdata;
        try {
            mOutPutStream.write(cmd);
            mOutPutStream.flush();
            int count = 0;
            // A 20 ms pause after writing gives the device time to answer before the first read.
            Thread.sleep(20);
            // Keep reading until a parsable reply arrives
            while (true) {
                count = mInputStream.read(mbuffer);
                if (count < 0) {
                    return null;
                }
                // Reads of six bytes or fewer are skipped and the loop reads again; it only leaves
                // through a parsed reply, end of stream or an exception such as the read timeout.
                if (count > 6) {
                    Log.d(TAG, cmdFunction.bytesToHex(mbuffer));
                    indexdata = cmdFunction.paserCmd(mbuffer);
                    if (indexdata != null) {
                        if (cmdFunction.checkFormat(indexdata)) {
                            return cmdFunction.checkCmdType(indexdata, cmd) ? indexdata : null;
                        }
                        return null;
                    }
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the commands in list order over the open socket, giving each up to retry attempts
     * through out, and returns an array aligned with the list where a slot is null when all
     * attempts failed.
     */
    private byte[][] sent(String ip,
                          List<byte[]> list, BufferedInputStream mInputStream,
                          BufferedOutputStream mOutPutStream) {
        byte[][] indexdat = null;
        byte[] cmd;
        try {
            int cnt = 0;
            indexdat = new byte[list.size()][];
            byte[] data = null;
            Iterator<byte[]> it = list.iterator();
            while (it.hasNext()) {
                int count = 0;
                cmd = it.next();
                try {
                    // With retry at 3 this makes at most three calls to out per command, each of
                    // which may itself wait up to the 2000 ms read timeout.
                    while (retry - count > 0) {
                        count++;
                        data = out(cmd, mInputStream, mOutPutStream);
                        if (data != null) {
                            break;
                        }
                    }
                    if (data != null) {
                        Log.d(TAG, ip + " Read  true");
                        // A successful reply is followed by a 50 ms pause and passed through
                        // paserCmd again before being stored; every command then gets a further 80
                        // ms pause.
                        Thread.sleep(50);
                        indexdat[cnt] = cmdFunction.paserCmd(data);
                    } else {
                        indexdat[cnt] = null;
                    }
                    cnt++;
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, ip + " exception" + e.getMessage());
        }
        return indexdat;
    }

    /**
     * Writes user programs over the socket already opened by getSn, after the calibration step.
     */
    private void writeProgram(String ip,
                              Device newDevice,
                              BufferedInputStream mInputStream,
                              BufferedOutputStream mOutPutStream) {
        ProgramDAO programDAO = new ProgramDAO(mContext);
        programDAO.getAll();
        programDAO.close();
        try {
            ProgramFunc programFunc = new ProgramFunc(mContext);
            // Ids 4 to 8 map to user slots 1 to 5; when ProgramFunc has no saved data for an id, a
            // delete command for slot id minus 3 is sent in its place.
            for (int id = 4; id <= 8; id++) {
                List<byte[]> saveData = programFunc.getSaveProgramData(mContext, id, newDevice);
                if (saveData == null) {
                    saveData = new ArrayList<>();
                    saveData.add(commandImp
                            .Delete_the_user_define_program((byte) (id - 3)));
                }
                // Replies are not checked here; sent's result is dropped.
                sent(ip, saveData, mInputStream, mOutPutStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getSubnet() {
        String subnet = "";
        ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns an empty string unless the Wi-Fi network is in the CONNECTED state.
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (mWifi.getState() == NetworkInfo.State.CONNECTED) {
            subnet = String.format(Locale.US, "%d.%d.%d", (wifiInfo.getIpAddress() & 0xff), (wifiInfo.getIpAddress() >> 8 & 0xff), (wifiInfo.getIpAddress() >> 16 & 0xff));
        }
        return subnet;
    }
}
