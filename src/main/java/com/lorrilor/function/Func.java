/*
 * Gathers the app's shared operations behind one object: settings in a private preferences file,
 * reads and writes through the DAOs, command frames sent to lamps over sockets, the program
 * chart's geometry and the colour-wheel-to-channel maths, JSON backup and restore with a scheduled
 * upload, and dialog and view styling. Each DAO opened here is closed at the end of the same
 * method or click handler. Lazily built colour-region tables and typefaces, the pending backup
 * body and the upload handler live in fields and are shared between calls. A scheduled upload
 * needs setBackupStr before backup_background or backu＿program_background, and each successful
 * upload rebuilds that body and schedules the next.
 */
package com.lorrilor.function;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.gson.Gson;
import com.lorrilor.MyApp;
import com.lorrilor.R;
import com.lorrilor.command.CommandImp;
import com.lorrilor.custom_callback.Backup_Call_back;
import com.lorrilor.custom_callback.PackageCallback;
import com.lorrilor.custom_callback.Search_Call_back;
import com.lorrilor.custom_callback.Single_Data_CallBack;
import com.lorrilor.custom_callback.Test_network_callback;
import com.lorrilor.custom_enum.ConnectType;
import com.lorrilor.custom_enum.MasterType;
import com.lorrilor.custom_enum.OSType;
import com.lorrilor.custom_enum.ResultType;
import com.lorrilor.database.AccountDAO;
import com.lorrilor.database.CalibrationDAO;
import com.lorrilor.database.DeviceDAO;
import com.lorrilor.database.GroupStatusDAO;
import com.lorrilor.database.MasterDAO;
import com.lorrilor.database.ProgramDAO;
import com.lorrilor.database.ProgramEffectDAO;
import com.lorrilor.database.ProgramPointDAO;
import com.lorrilor.database.SaveColorDAO;
import com.lorrilor.datastruct.Account;
import com.lorrilor.datastruct.Calibration;
import com.lorrilor.datastruct.ColorRegion_DataStruct;
import com.lorrilor.datastruct.CommandPackage;
import com.lorrilor.datastruct.Device;
import com.lorrilor.datastruct.GroupStatus;
import com.lorrilor.datastruct.Master;
import com.lorrilor.datastruct.PasswordOPcode;
import com.lorrilor.datastruct.Program;
import com.lorrilor.datastruct.ProgramEffect;
import com.lorrilor.datastruct.ProgramPoint;
import com.lorrilor.datastruct.ProgramStatus;
import com.lorrilor.datastruct.SaveColor;
import com.lorrilor.datastruct.Stop_Object;
import com.lorrilor.datastruct.Wi_Fi_list;
import com.lorrilor.datastruct.backup.BackResponse;
import com.lorrilor.datastruct.backup.BackUp;
import com.lorrilor.datastruct.backup.BackUpProgram;
import com.lorrilor.datastruct.backup.Group;
import com.lorrilor.datastruct.backup.RegServerResponse;
import com.lorrilor.fragment.Fragment_Select_lamp;
import com.lorrilor.network.DataConnect;
import com.lorrilor.network.HostAvailabilityTask;
import com.lorrilor.network.NetworkTask;
import com.lorrilor.network.QueueSOcket;
import com.lorrilor.network.SingleCommandSocket;
import com.lorrilor.value.ColorRegion_value;
import com.lorrilor.value.Define_Value;
import com.lorrilor.value.Pattle_RGB;
import com.zaldarel.WelcomeActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The helper object nearly every screen calls. Built in MyApp's constructor, before the
 * application context is usable, so it only keeps the context here and uses it later.
 */
public class Func {
    /**
     * Name of the shared-preferences file that holds every setting below; prefs() opens it in
     * private mode through the application context.
     */
    private static final String DATA = "DATA";
    /**
     * 1440 minutes; the chart's x axis and the midnight wrap in getLinePoint both run over this
     * range.
     */
    private static final int DAY_MINUTES = 24 * 60;
    /**
     * Top of the 0..255 intensity scale used by the chart, the percent display and the channel
     * maths.
     */
    private static final int MAX_INTENSITY = 255;
    /**
     * Upper bound of the red and green sliders; addRGProgress clamps to it.
     */
    private static final int MAX_RG = 4095;
    /**
     * Slider step for red and green: 4095 / 41 is just under 100, so about a hundred steps cover
     * the full range.
     */
    private static final int RG_STEP = 41;
    /**
     * 604800 seconds; the auto-backup period is stored in weeks and multiplied by this.
     */
    private static final long WEEK_SECONDS = 7 * 24 * 60 * 60;
    private Context mContext;
    /**
     * Builds the command frames; one instance serves every lamp call in this object.
     */
    private final CommandImp commandImp = new CommandImp();
    /**
     * One Gson for opcode JSON, lamp replies, backups and request bodies.
     */
    private final Gson gson = new Gson();
    /**
     * Request body the scheduled upload sends; setBackupStr must fill it before the upload fires,
     * and a successful upload rebuilds it.
     */
    private String backupStr;
    /**
     * Created on first use on the main looper; both backup kinds share it, so scheduling one
     * clears any upload still waiting.
     */
    private Handler backupHandler;
    /**
     * Held only in memory, so it is gone when the process ends.
     */
    private String twittersecret;
    /**
     * Region table keyed by colour name, built on first use and shared by angleToColor and the
     * channel lookup.
     */
    private Hashtable<String, ColorRegion_DataStruct> colorRegions;
    /**
     * Wheel regions sorted by start angle and cached; angleToColor's step to a neighbour depends
     * on this order.
     */
    private List<ColorRegion_DataStruct> wheelRegions;
    /**
     * Typefaces loaded from assets on first use and reused for every later view.
     */
    private Typeface boldFont;
    private Typeface regularFont;

    public Func(Context ctx) {
        mContext = ctx;
    }

    /**
     * DAOs and preferences opened through this get the application context rather than a screen's.
     */
    private Context app() {
        return mContext.getApplicationContext();
    }

    private SharedPreferences prefs() {
        return app().getSharedPreferences(DATA, Context.MODE_PRIVATE);
    }

    // ---- settings and saved data

    public int readData() {
        // Default 5 * 60000 = 300000 ms, five minutes, until saveData stores another value.
        return prefs().getInt("switch_time", 5 * 60000);
    }

    public void saveData(int ms) {
        // commit() writes synchronously, so the value is on disk when this returns.
        prefs().edit().putInt("switch_time", ms).commit();
    }

    /**
     * First stored master, or null when none is saved; callers must handle null.
     */
    public Master readMaster() {
        MasterDAO dao = new MasterDAO(app());
        List<Master> list = dao.getAll();
        dao.close();
        return list.size() > 0 ? list.get(0) : null;
    }

    public void saveMaster(String ssid, String password, String security) {
        // Router master: the security text comes from the scanned network and is kept as an
        // opcode.
        insertMaster(ssid, password, security, ConnectType.UseWiressRouter.getValue());
    }

    public void saveMasterDirectConnect(String ssid, String password) {
        // Direct connection to a lamp's access point: the security follows from whether a password
        // was given, matching what setAP700_Master sets on the lamp.
        insertMaster(ssid, password, lampApSecurity(password), ConnectType.DirectConnect.getValue());
    }

    private void insertMaster(String ssid, String password, String security, int type) {
        Master master = new Master();
        master.setSsid(ssid);
        master.setPassword(password);
        // Stored as opcode JSON; setAP700_ConnectRounter reads it back to build the password
        // frame.
        master.setSecury(gson.toJson(getSecurityPasswordOPcode(security)));
        master.setType(type);
        MasterDAO dao = new MasterDAO(app());
        dao.insert(master);
        dao.close();
    }

    // A lamp acting as the master access point is open without a password, WPA2 with one.
    private String lampApSecurity(String password) {
        // Example: "" gives NONE and so a zero opcode; any non-empty password gives WPA2PSK/AES,
        // which maps to SecIndex 3, EncIndex 3, ASC 1.
        return password == null || password.length() == 0 ? "NONE" : "WPA2PSK/AES";
    }

    public List<Device> getAllDevice() {
        DeviceDAO dao = new DeviceDAO(app());
        List<Device> list = dao.getAll();
        dao.close();
        return list;
    }

    public String[] getDeviceListIP(List<Device> devices) {
        // Null in gives null out; otherwise one address per lamp in list order, so index i matches
        // devices.get(i).
        if (devices == null)
            return null;
        String[] ips = new String[devices.size()];
        for (int i = 0; i < ips.length; i++)
            ips[i] = devices.get(i).getIp();
        return ips;
    }

    /**
     * A lamp found again keeps its group, power and MAC.
     */
    public void saveDevice(Context ctx, Device d) {
        DeviceDAO dao = new DeviceDAO(ctx);
        // The stored row is looked up by serial number before writing, so a rescan carries over
        // the user's settings.
        Device old = dao.getBySN(d.getSn());
        if (old != null) {
            d.setGroup_id(old.getGroup_id());
            d.setPower(old.getPower());
            // A MAC from the scan wins; the stored one is kept only when the scan gave none.
            if (d.getMac() == null)
                d.setMac(old.getMac());
        }
        dao.insert(d);
        dao.close();
    }

    /**
     * Lamps whose group no longer exists go back to the Default Group.
     */
    public void correctDevicGroupID(List<Device> devices) {
        GroupStatusDAO groupDAO = new GroupStatusDAO(app());
        List<Long> groupIds = new ArrayList<>();
        for (GroupStatus g : groupDAO.getAll())
            groupIds.add(g.getId());
        long defaultId = groupDAO.getIDByGroup("Default Group");
        groupDAO.close();
        DeviceDAO deviceDAO = new DeviceDAO(app());
        // The database ids come back as Integer while groupIds holds Long; the (long) cast boxes
        // to Long, and without it contains would compare an Integer with Longs and never match.
        for (Integer id : deviceDAO.getAllGroupID()) {
            if (!groupIds.contains((long) id))
                deviceDAO.moveToDefaultGroup(defaultId, id);
        }
        deviceDAO.close();
        // The caller's in-memory list is corrected the same way so it agrees with the rows just
        // rewritten.
        for (Device d : devices) {
            if (!groupIds.contains((long) d.getGroup_id()))
                d.setGroup_id((int) defaultId);
        }
    }

    public long getCurrentTimeStamp() {
        // Unix seconds; backup dates and the server's backup_time use this unit.
        return System.currentTimeMillis() / 1000L;
    }

    // ---- network and lamps

    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False with no active network or with one not yet connected.
        return info != null && info.isConnected();
    }

    public Runnable pingRunnable(final Test_network_callback cb) {
        return new Runnable() {
            @Override
            public void run() {
                // A new task is built on each run, so the same runnable can be posted again for
                // repeated checks.
                new HostAvailabilityTask(app(), cb).execute();
            }
        };
    }

    /**
     * Sweeps the phone's subnet (or the saved lamps' one) on a worker thread; RefreshFunc refills
     * MyApp's ping list with the addresses that answered.
     */
    public void refresh(final Context ctx, final String[] lampIps, final Search_Call_back cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RefreshFunc refreshFunc = new RefreshFunc(ctx);
                String subnet = refreshFunc.getSubnet();
                if (subnet.length() == 0 && lampIps != null && lampIps.length > 0)
                    subnet = lampIps[0].substring(0, lampIps[0].lastIndexOf('.'));
                refreshFunc.doScan(subnet);
                // Called on this worker thread after the scan, so a callback that touches views
                // must post to the UI thread itself.
                cb.onRequestComplete();
            }
        }).start();
    }

    public String getCurrentSsid(Context ctx) {
        WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // Android reports the unknown-SSID placeholder when not connected or when the name cannot
        // be read; both give an empty string.
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID))
            return "";
        // Android wraps readable SSIDs in double quotes; they are stripped so the name compares
        // with scan results.
        return ssid.replace("\"", "");
    }

    /**
     * Security text of a scanned network, e.g. "WPA2PSK/AES", to the lamp's password opcode.
     * An open network gives all zeros.
     */
    public PasswordOPcode getSecurityPasswordOPcode(String security) {
        PasswordOPcode opcode = new PasswordOPcode();
        // Upper-cased with a fixed locale so matching does not depend on the phone's language.
        String s = security == null ? "" : security.toUpperCase(Locale.US);
        // WPA2 plus a separate WPA means mixed mode: WPA1PSKWPA2PSK/TKIPAES gives SecIndex 4 and,
        // below, EncIndex 4. Checks run from the most specific down, so WPA2PSK/AES stops at
        // SecIndex 3.
        if (s.contains("WPA2") && s.replace("WPA2", "").contains("WPA"))
            opcode.SecIndex = 4;
        else if (s.contains("WPA2"))
            opcode.SecIndex = 3;
        else if (s.contains("WPA"))
            opcode.SecIndex = 2;
        else if (s.contains("WEP"))
            opcode.SecIndex = 1;
        // Cipher from the same text; WEP without a cipher name gets EncIndex 1.
        if (s.contains("TKIP") && s.contains("AES"))
            opcode.EncIndex = 4;
        else if (s.contains("AES"))
            opcode.EncIndex = 3;
        else if (s.contains("TKIP"))
            opcode.EncIndex = 2;
        else if (opcode.SecIndex == 1)
            opcode.EncIndex = 1;
        // ASC is 1 for any secured network and 0 for an open one.
        opcode.ASC = (byte) (opcode.SecIndex != 0 ? 1 : 0);
        return opcode;
    }

    /**
     * The lamp's site survey: one network a line, comma separated in the order of Wi_Fi_list's
     * fields (Ch, SSID, BSSID, Security, Signal, W-Mode, ExtCh, NT, WPS, DPID); a header line
     * starting with "Ch" and blank lines are skipped.
     */
    public List<Wi_Fi_list> parseWifi(String scanText) {
        List<Wi_Fi_list> list = new ArrayList<>();
        if (scanText == null)
            return list;
        // Splits on any run of CR and LF, so CRLF endings and blank lines give no empty records.
        for (String line : scanText.split("[\r\n]+")) {
            // Limit -1 keeps trailing empty fields, so a line ending in commas still has its later
            // columns in place.
            String[] f = line.split(",", -1);
            // A record needs Ch, SSID, BSSID and Security and a non-blank SSID.
            if (f.length < 4 || f[1].trim().length() == 0 || f[0].trim().startsWith("Ch"))
                continue;
            Wi_Fi_list wifi = new Wi_Fi_list();
            wifi.setCh(f[0].trim());
            wifi.setSSID(f[1].trim());
            wifi.setBSSID(f[2].trim());
            wifi.setSecurity(f[3].trim());
            if (f.length > 4) {
                try {
                    // The signal may carry a percent sign: 80% gives 80; text that still does not
                    // parse gives 0.
                    wifi.setSiganl(Integer.parseInt(f[4].replace("%", "").trim()));
                } catch (NumberFormatException e) {
                    wifi.setSiganl(0);
                }
            }
            // Later columns are optional and stay unset when the line is shorter.
            if (f.length > 5) wifi.setW_mode(f[5].trim());
            if (f.length > 6) wifi.setExtCh(f[6].trim());
            if (f.length > 7) wifi.setNT(f[7].trim());
            if (f.length > 8) wifi.setWPS(f[8].trim());
            if (f.length > 9) wifi.setDPID(f[9].trim());
            list.add(wifi);
        }
        return list;
    }

    /**
     * Tells the lamp whose access point the phone is on to join the router; blocks until the lamp
     * answered every frame. With notice set, the lamp is also told to switch to station mode.
     */
    public boolean setAP700_ConnectRounter(Context ctx, String ssid, String password, boolean notice) {
        Master master = readMaster();
        // The opcode is the one saved with the master, not derived from the ssid argument; with no
        // master a zero opcode is sent, as for an open network.
        PasswordOPcode opcode = master == null ? null : gson.fromJson(master.getSecury(), PasswordOPcode.class);
        List<byte[]> cmds = new ArrayList<>();
        // Frame order: SSID, then password, then the optional mode switch; sentToLamp sends them
        // as one package.
        cmds.add(commandImp.SET_WALN_STA_MODE_SSID(commandImp.String2ascii(ssid)));
        cmds.add(passwordCmd(opcode == null ? new PasswordOPcode() : opcode, password));
        if (notice)
            cmds.add(commandImp.NOTICE_CHANGE_AP_MODE_TO_STATION_MODE((byte) 0x00, (byte) 0x01));
        // Blocks for up to 30 seconds; false means the lamp did not answer every frame in time.
        return sentToLamp(cmds);
    }

    /**
     * Makes the lamp whose access point the phone is on the master: its access point keeps the
     * name and takes the password.
     */
    public boolean setAP700_Master(Context ctx, String ssid, String password) {
        List<byte[]> cmds = new ArrayList<>();
        cmds.add(commandImp.SET_GET_WLAN_AP_MOD_SSID(commandImp.String2ascii(ssid)));
        // The lamp's access point security follows the password: open without one, WPA2 AES with
        // one.
        cmds.add(passwordCmd(getSecurityPasswordOPcode(lampApSecurity(password)), password));
        // Mode frame last, after the lamp has its new name and password.
        cmds.add(commandImp.SET_WLAN_MODE(MasterType.AP700_Master.getValue()));
        return sentToLamp(cmds);
    }

    private byte[] passwordCmd(PasswordOPcode opcode, String password) {
        // A null password becomes empty, giving a length byte of 0.
        byte[] pw = commandImp.String2ascii(password == null ? "" : password);
        // ASC fills two argument positions with a zero byte between them; the length is cast to a
        // byte, so only its low eight bits are sent.
        return commandImp.SET_WALN_STA_MODE_PASSWORD(opcode.SecIndex, opcode.EncIndex, opcode.ASC, (byte) 0x00,
                opcode.ASC, (byte) pw.length, pw);
    }

    private boolean sentToLamp(final List<byte[]> cmds) {
        // The latch lets this thread wait for the callback on the socket's thread; countDown
        // before await returns also makes the write to ok visible here.
        final CountDownLatch done = new CountDownLatch(1);
        // One-element array so the anonymous callback can set the result.
        final boolean[] ok = {false};
        // Always the lamp's default address, so this only reaches a lamp whose access point the
        // phone has joined.
        QueueSOcket socket = new QueueSOcket(Define_Value.Default_IP);
        // The socket works through its queue on its own thread; the items added below are taken in
        // order.
        new Thread(socket).start();
        socket.add(new CommandPackage(cmds, true, new PackageCallback() {
            @Override
            public void onRequestComplete(String data, String error) {
                // Replies arrive as JSON for an array of byte arrays, one per frame; null data
                // counts as failure.
                byte[][] replies = data == null ? null : gson.fromJson(data, byte[][].class);
                // Success needs exactly one non-null reply per frame sent: three frames with two
                // replies, or any null reply, gives false.
                ok[0] = replies != null && replies.length == cmds.size() && !Arrays.asList(replies).contains(null);
                done.countDown();
            }
        }, 3));
        // Queued after the package so the socket thread stops once the commands are done.
        socket.add(new Stop_Object());
        try {
            // On timeout no callback has run and ok[0] is still false, so the await result need
            // not be checked.
            done.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // An interrupt ends the wait early; the method returns whatever ok holds then.
            e.printStackTrace();
        }
        return ok[0];
    }

    public void sentSingeCommand(Context ctx, String ip, int port, byte[] cmd) {
        // The reply is only logged in hex under the "go" tag.
        new SingleCommandSocket(ctx, ip, port, cmd, 3, new Single_Data_CallBack() {
            @Override
            public void onRequestComplete(String id, byte[] bytes) {
                Log.d("go", id + " reply " + CmdFunction.bytesToHex(bytes));
            }
        }).execute();
    }

    public void sentSingeCommandNonResponse(Context ctx, String ip, int port, byte[] cmd) {
        // For frames where no reply is read.
        new DataConnect(ctx, ip, port, cmd).execute();
    }

    public byte[] getSyncTimeData() {
        // Fourteen ASCII digits, year first and zero padded, in the phone's time zone; sent as the
        // lamp clock value.
        String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        return commandImp.SAVE_RTC(commandImp.String2ascii(now));
    }

    public byte[] deleteLampProgramByID(int slot) {
        // The slot is cast to one byte; only its low eight bits reach the frame.
        return commandImp.Delete_the_user_define_program((byte) slot);
    }

    /**
     * The text a reply frame carries after its opcode (A9 LEN 01 00 OP text CHK 5C).
     */
    public String getParserSN(byte[] frame) {
        if (frame == null || frame.length < 7)
            return null;
        // Skips the five header bytes and the two trailing bytes: a 10-byte frame yields the 3
        // bytes at offsets 5 to 7, decoded with the platform charset and trimmed.
        return new String(frame, 5, frame.length - 7).trim();
    }

    /**
     * The 12 channel values (two bytes each, high byte first) of a calibration reply.
     */
    public int[] parserChannelIndex(byte[] frame) {
        int[] values = new int[12];
        for (int i = 0; i < 12; i++)
            values[i] = ((frame[6 + 2 * i] & 0xFF) << 8) | (frame[7 + 2 * i] & 0xFF);
        return values;
    }

    public String bytesToHex(byte[] b) {
        return CmdFunction.bytesToHex(b);
    }

    public byte[] String2ascii(String s) {
        return commandImp.String2ascii(s);
    }

    public void writeProgram(final Context ctx) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Sync runs on its own thread; this returns at once and reports nothing back.
                new SyncFunc(ctx).Sync();
            }
        }).start();
    }

    // ---- program chart, colour and channel maths

    /**
     * The chart's day spans the width less a left shift on each side.
     */
    public float getTimeX(Context ctx, int canvasWidth, int minuteOfDay, int leftShift) {
        // Example: width 1000, leftShift 20, minute 720 gives 20 + 720 * 960 / 1440 = 500, the
        // middle. Float maths keeps fractions until the caller casts.
        return leftShift + minuteOfDay * (canvasWidth - 2f * leftShift) / DAY_MINUTES;
    }

    /**
     * Intensity 0 sits just above the bottom edge; the top quarter is kept for effect icons.
     */
    public float getTIntensityY(Context ctx, int canvasHeight, int intensity) {
        float top = canvasHeight * 0.25f;
        float bottom = canvasHeight * 0.05f;
        // Example height 200: top 50 and bottom 10, so intensity 0 lands at 190 and 255 at 50,
        // with 140 pixels between.
        return canvasHeight - bottom - intensity * (canvasHeight - top - bottom) / MAX_INTENSITY;
    }

    /**
     * The day's curve from minute 0 to 1440 through every point; before the first and after the
     * last point it follows the line from the last point to the next day's first.
     */
    public List<int[]> getLinePoint(Context ctx, int w, int h, List<ProgramPoint> points, int leftShift) {
        // Points must be non-empty and in minute order; an empty list throws on get(0).
        ProgramPoint first = points.get(0);
        ProgramPoint last = points.get(points.size() - 1);
        // Minutes from the last point to the next day's first. Example: first at 360 with 0, last
        // at 1200 with 200: region 600, midnight 200 + (-200) * 240 / 600 = 120 in integer maths.
        int region = DAY_MINUTES - last.getMinute_of_day() + first.getMinute_of_day();
        // Region is 0 only when the last point is a full 1440 minutes after the first; the last
        // intensity is then used instead of dividing by zero.
        int midnight = region == 0 ? last.getIntensity() : last.getIntensity()
                + (first.getIntensity() - last.getIntensity()) * (DAY_MINUTES - last.getMinute_of_day()) / region;
        List<int[]> line = new ArrayList<>();
        // Both ends take the same midnight value, so the curve joins from one day to the next.
        line.add(linePoint(ctx, w, h, 0, midnight, leftShift));
        for (ProgramPoint p : points)
            line.add(linePoint(ctx, w, h, p.getMinute_of_day(), p.getIntensity(), leftShift));
        line.add(linePoint(ctx, w, h, DAY_MINUTES, midnight, leftShift));
        return line;
    }

    private int[] linePoint(Context ctx, int w, int h, int minute, int intensity, int leftShift) {
        // Truncated to whole pixels for drawing.
        return new int[]{(int) getTimeX(ctx, w, minute, leftShift), (int) getTIntensityY(ctx, h, intensity)};
    }

    public ProgramStatus getNowProgramStatus(Context ctx, int programId, int minuteOfDay) {
        // Points come from the database for this program, not from any unsaved edit.
        ProgramPointDAO dao = new ProgramPointDAO(ctx);
        List<ProgramPoint> points = dao.getAll(programId);
        dao.close();
        // No points gives null.
        if (points.size() == 0)
            return null;
        PreViewImp preview = new PreViewImp(ctx, null, null, points.toArray(new ProgramPoint[points.size()]));
        ProgramPoint lp = preview.getLeftPoint(minuteOfDay);
        ProgramPoint rp = preview.getRightPoint(minuteOfDay);
        // A zero region means both neighbours share the minute, so the left point's values are
        // used.
        double part = preview.getRegion(lp, rp, minuteOfDay) == 0 ? 0 : preview.getPart(lp, rp, minuteOfDay);
        ProgramStatus status = new ProgramStatus();
        status.setLeftAngle(lp.getAngle());
        status.setRightAngle(rp.getAngle());
        status.setPart(part);
        // Linear mix: left 100, right 200, part 0.25 gives 125, truncated to int.
        status.setIntensity((int) (lp.getIntensity() * (1 - part) + rp.getIntensity() * part));
        return status;
    }

    public int getMinute_of_day() {
        Calendar now = Calendar.getInstance();
        // Minutes since local midnight, 0..1439: 13:45 gives 825.
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }

    public Bitmap getProgramPIC(int programId, Program p) {
        return programPicture(programId, p, 228, 136);
    }

    public Bitmap getProgramPICSmall(int programId, Program p) {
        // Half of getProgramPIC's size in each direction.
        return programPicture(programId, p, 114, 68);
    }

    /**
     * The program's own image, or its day curve drawn over the colours of its points.
     */
    private Bitmap programPicture(int programId, Program p, int w, int h) {
        // A stored image wins and is decoded at its own size; w and h apply only to the drawn
        // picture.
        if (p != null && p.getImage() != null && p.getImage().length > 0)
            return BitmapFactory.decodeByteArray(p.getImage(), 0, p.getImage().length);
        ProgramPointDAO dao = new ProgramPointDAO(app());
        List<ProgramPoint> points = dao.getAll(programId);
        dao.close();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        // A program without points stays plain black, so getLinePoint is only reached with at
        // least one point.
        if (points.size() == 0)
            return bitmap;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Each point paints a band over the bottom fifth from its minute to the right edge; later
        // points paint over earlier ones, so each colour shows until the next point. The first
        // band starts at 0 to cover the time before it.
        for (int i = 0; i < points.size(); i++) {
            // The point's angle indexes the palette directly, so it must be a valid index of
            // pattle_rgb.
            paint.setColor(Pattle_RGB.pattle_rgb[points.get(i).getAngle()]);
            float left = i == 0 ? 0 : getTimeX(app(), w, points.get(i).getMinute_of_day(), 0);
            canvas.drawRect(left, h * 0.8f, w, h, paint);
        }
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        // Shift 0: the picture uses its full width.
        List<int[]> line = getLinePoint(app(), w, h, points, 0);
        // Joins consecutive points, the added midnight ends included.
        for (int i = 1; i < line.size(); i++)
            canvas.drawLine(line.get(i - 1)[0], line.get(i - 1)[1], line.get(i)[0], line.get(i)[1], paint);
        return bitmap;
    }

    public int getEffectResourceIDDraw(int effectType, boolean selected) {
        // Any type other than 1, 2 and 3 gets the thunderstorm icons.
        switch (effectType) {
            case 1:
                return selected ? R.mipmap.effect_rainbow_selected : R.mipmap.effect_rainbow;
            case 2:
                return selected ? R.mipmap.effect_aurora_selected : R.mipmap.effect_aurora;
            case 3:
                return selected ? R.mipmap.effect_cloud_selected : R.mipmap.effect_cloud;
            default:
                return selected ? R.mipmap.effect_thunderstorm_selected : R.mipmap.effect_thunderstorm;
        }
    }

    /**
     * [0] the colour region of the wheel angle (the nearest one where no region covers it, the
     * narrower one where two overlap), [1] the neighbouring region on the angle's side, which the
     * angles outside 90..270 blend with.
     */
    public String[] angleToColor(int angle) {
        List<ColorRegion_DataStruct> regions = wheelRegions();
        ColorRegion_DataStruct best = null;
        double bestDistance = 0;
        for (ColorRegion_DataStruct r : regions) {
            // Inside [High_angles, Low_angles] is distance 0; outside, the distance to the nearer
            // edge going either way round the wheel.
            double d = angle >= r.High_angles && angle <= r.Low_angles ? 0
                    : Math.min(circular(angle, r.High_angles), circular(angle, r.Low_angles));
            // A strictly smaller distance wins; on a tie the narrower region wins, so a small
            // region inside a wide one takes the angles it covers.
            if (best == null || d < bestDistance || (d == bestDistance
                    && r.Low_angles - r.High_angles < best.Low_angles - best.High_angles)) {
                best = r;
                bestDistance = d;
            }
        }
        // Position in the sorted list, used to step to the neighbour.
        int index = regions.indexOf(best);
        // At or past the region's centre picks the next region, before it the previous one.
        // Example: region centred at 5, angle 10: signed gives 5, so the next one.
        boolean after = signed(angle, centre(best)) >= 0;
        // Adding size - 1 instead of subtracting 1 keeps the index non-negative; the modulo wraps
        // the last region round to the first.
        ColorRegion_DataStruct next = regions.get((index + (after ? 1 : regions.size() - 1)) % regions.size());
        return new String[]{best.name, next.name};
    }

    // The colour-region table, built once: every manual colour frame looks it up.
    private Hashtable<String, ColorRegion_DataStruct> colorRegions() {
        if (colorRegions == null)
            colorRegions = ColorRegion_value.setColorRegion(null);
        return colorRegions;
    }

    // The regions on the wheel (the moon colours sit outside 0..359), sorted by start angle.
    private List<ColorRegion_DataStruct> wheelRegions() {
        if (wheelRegions != null)
            return wheelRegions;
        List<ColorRegion_DataStruct> regions = new ArrayList<>();
        for (ColorRegion_DataStruct r : colorRegions().values()) {
            // Regions ending at 360 or beyond are left off the wheel.
            if (r.Low_angles < 360)
                regions.add(r);
        }
        Collections.sort(regions, new Comparator<ColorRegion_DataStruct>() {
            @Override
            public int compare(ColorRegion_DataStruct a, ColorRegion_DataStruct b) {
                // Sorted by start, then by end for equal starts, so the order is the same on every
                // build.
                return a.High_angles != b.High_angles ? Double.compare(a.High_angles, b.High_angles)
                        : Double.compare(a.Low_angles, b.Low_angles);
            }
        });
        wheelRegions = regions;
        return regions;
    }

    private double centre(ColorRegion_DataStruct r) {
        // Middle of the range: 20 and 40 give 30.
        return (r.High_angles + r.Low_angles) / 2;
    }

    private double circular(double a, double b) {
        // Shortest way round, 0..180.
        return Math.abs(signed(a, b));
    }

    // a - b on the wheel, in -180..180
    private double signed(double a, double b) {
        // Java's % keeps the dividend's sign, so d is in -359..359 before the two corrections.
        // Example: 10 - 360 = -350 becomes 10.
        double d = (a - b) % 360;
        if (d > 180) d -= 360;
        if (d < -180) d += 360;
        return d;
    }

    /**
     * The 12 channel values of a colour region at an intensity (0..255): its low, mid and high
     * calibrations sit at a third, two thirds and full intensity, with straight lines between
     * them and down to zero below the low one.
     */
    public int[] getTouchChanelindex(Context ctx, int angle, int intensity, Hashtable<String, ColorRegion_DataStruct> regions, String colorName, Calibration[] cal) {
        // colorName must be a key of regions; the region's three indexes select rows of cal.
        ColorRegion_DataStruct region = regions.get(colorName);
        int[] low = cal[region.channel_index_Low].getCalibrationIntArray();
        int[] mid = cal[region.channel_index_mid].getCalibrationIntArray();
        int[] high = cal[region.channel_index_High].getCalibrationIntArray();
        // Intensity is clamped to 0..255 and scaled to 0..3: 85 gives 1 (low), 170 gives 2 (mid),
        // 255 gives 3 (high).
        double level = 3.0 * Math.max(0, Math.min(MAX_INTENSITY, intensity)) / MAX_INTENSITY;
        int[] channels = new int[12];
        for (int i = 0; i < 12; i++) {
            // Example: low 1000 and mid 2000 at intensity 128: level 1.506, so 1000 + 1000 * 0.506
            // rounds to 1506.
            if (level <= 1)
                channels[i] = (int) Math.round(low[i] * level);
            else if (level <= 2)
                channels[i] = (int) Math.round(low[i] + (mid[i] - low[i]) * (level - 1));
            else
                channels[i] = (int) Math.round(mid[i] + (high[i] - mid[i]) * (level - 2));
        }
        return channels;
    }

    /**
     * For angles outside 90..270: the first region's channels blended towards the second's by how
     * far the angle lies from the first region's centre towards the second's.
     */
    public int[] getTouchChanelindex_271_90(Context ctx, int angle, int intensity, Hashtable<String, ColorRegion_DataStruct> regions, String color1, String color2, Calibration[] cal) {
        int[] c1 = getTouchChanelindex(ctx, angle, intensity, regions, color1, cal);
        int[] c2 = getTouchChanelindex(ctx, angle, intensity, regions, color2, cal);
        // Distance between the two regions' centres.
        double span = circular(centre(regions.get(color2)), centre(regions.get(color1)));
        // Share of the way from color1's centre to color2's, capped at 1 and 0 when the centres
        // coincide. Example: centres 0 and 30, angle 10: part 1/3, so each channel is two thirds
        // of color1's plus one third of color2's.
        double part = span == 0 ? 0 : Math.min(1, circular(angle, centre(regions.get(color1))) / span);
        int[] channels = new int[12];
        for (int i = 0; i < 12; i++)
            channels[i] = (int) Math.round(c1[i] * (1 - part) + c2[i] * part);
        return channels;
    }

    /**
     * A channel that is on but below 650, the lowest level the calibrations drive a channel at,
     * is raised to 650.
     */
    public int[] checkCalibrationData650(int[] channels) {
        // Changes the array in place and returns the same array; zeros stay off. Example: 300
        // becomes 650, while 0 and 700 are unchanged.
        for (int i = 0; i < channels.length; i++) {
            if (channels[i] > 0 && channels[i] < 650)
                channels[i] = 650;
        }
        return channels;
    }

    /**
     * 12 channel values to 24 bytes, high byte first.
     */
    public byte[] genSet_Chanel_Array(int[] channels) {
        byte[] data = new byte[24];
        for (int i = 0; i < 12; i++) {
            // Only the low 16 bits are kept: 4095 gives 0x0F 0xFF.
            data[2 * i] = (byte) (channels[i] >> 8);
            data[2 * i + 1] = (byte) channels[i];
        }
        return data;
    }

    /**
     * The manual colour frame for one lamp, composed as ProgramFunc composes a program point.
     */
    public byte[] getClibrationByAngle(Context ctx, int angle, int intensity, Calibration[] cal, int red, int green) {
        // Too few calibration rows and no frame is built: callers get null.
        if (cal == null || cal.length < 66)
            return null;
        Hashtable<String, ColorRegion_DataStruct> regions = colorRegions();
        String[] color = angleToColor(angle);
        int[] channels;
        // Outside 90..270 two neighbouring regions are blended; inside, one region is used.
        if (angle < 90 || angle > 270) {
            channels = getTouchChanelindex_271_90(ctx, angle, intensity, regions, color[0], color[1], cal);
        } else {
            channels = getTouchChanelindex(ctx, angle, intensity, regions, color[0], cal);
            // A positive red or green replaces channel 11 or 5 after the intensity scaling, so it
            // is sent unscaled; 0 keeps the region's value.
            if (red > 0)
                channels[11] = red;
            if (green > 0)
                channels[5] = green;
        }
        return commandImp.SET_ALL_CHANNEL_INDEX(genSet_Chanel_Array(channels), (byte) 0x01);
    }

    /**
     * Wheel angle 0..359 of a touch around the centre, clockwise from three o'clock.
     */
    public double getAngles(int x, int y, int x0, int y0) {
        // Screen y grows downward, so positive atan2 angles turn clockwise on screen. A touch
        // straight above the centre gives -90, which becomes 270.
        double angle = Math.toDegrees(Math.atan2(y - y0, x - x0));
        // atan2 returns -180..180; negatives are shifted into range and 180 stays as is.
        return angle < 0 ? (angle + 360) % 360 : angle;
    }

    /**
     * Top-left position of the marker for each wheel angle on a ring of the given radius.
     */
    public int[][] getCulSlide360Postion(int radius, int x0, int y0, int markerW, int markerH) {
        // One entry per whole degree, index a holding x and y.
        int[][] position = new int[360][2];
        for (int a = 0; a < 360; a++) {
            // Same convention as getAngles, so the marker at index a sits where a touch at angle a
            // lands. Example: radius 100, centre (200, 200), marker 20 x 20, a = 90 gives (190,
            // 290).
            position[a][0] = (int) Math.round(x0 + radius * Math.cos(Math.toRadians(a))) - markerW / 2;
            position[a][1] = (int) Math.round(y0 + radius * Math.sin(Math.toRadians(a))) - markerH / 2;
        }
        return position;
    }

    public int getIntensityPercent(int intensity) {
        // 128 gives 50.2, rounded to 50; 255 gives 100.
        return Math.round(intensity * 100f / MAX_INTENSITY);
    }

    public int addProgress(int value) {
        // Single steps clamped to 0..255, so repeated presses stop at the ends.
        return Math.min(MAX_INTENSITY, value + 1);
    }

    public int subProgress(int value) {
        return Math.max(0, value - 1);
    }

    public int addRGProgress(int value) {
        // Example: 4090 + 41 is clamped to 4095; in subRGProgress 30 - 41 is clamped to 0.
        return Math.min(MAX_RG, value + RG_STEP);
    }

    public int subRGProgress(int value) {
        return Math.max(0, value - RG_STEP);
    }

    // ---- backup, restore and the cloud account

    public String getBackupData(Context ctx) {
        // Collects every table into one object for Gson; restoreProcess reads the same shape back.
        BackUp backUp = new BackUp();
        Account account = account(ctx);
        backUp.os_type = OSType.android_phone.getValue();
        backUp.version = 1;
        // Backup date and edit time are the same Unix second.
        backUp.backupdate = getCurrentTimeStamp();
        backUp.edittime = backUp.backupdate;
        // Without a stored account the id and social account fields keep their defaults.
        if (account != null) {
            backUp.id = account.getAccount_id();
            backUp.socialAccount.account_type = account.getAccount_type();
            backUp.socialAccount.account_id = account.getAccount_id();
            backUp.socialAccount.name = account.getName();
            backUp.socialAccount.mail = account.getMail();
        }
        GroupStatusDAO groupDAO = new GroupStatusDAO(ctx);
        List<GroupStatus> groups = groupDAO.getAll();
        groupDAO.close();
        // Group ids are copied, so the devices' groupid still points at the right group after a
        // restore.
        backUp.group = new Group[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            GroupStatus g = groups.get(i);
            Group group = new Group();
            group.id = g.getId();
            group.group_name = g.getGroup_name();
            group.mode = g.getMode();
            group.power = g.getPower();
            group.intensity = g.getIntensity();
            group.angle = g.getAngle();
            group.red = g.getRed();
            group.green = g.getGreen();
            group.create_time = g.getCreate_time();
            group.lock = g.getLock();
            backUp.group[i] = group;
        }
        List<Device> devices = getAllDevice();
        // One calibration DAO serves all devices and is closed after the loop.
        CalibrationDAO calibrationDAO = new CalibrationDAO(ctx);
        backUp.devices = new com.lorrilor.datastruct.backup.Device[devices.size()];
        for (int i = 0; i < devices.size(); i++) {
            Device d = devices.get(i);
            com.lorrilor.datastruct.backup.Device device = new com.lorrilor.datastruct.backup.Device();
            device.sn = d.getSn();
            device.mac = d.getMac();
            device.ip = d.getIp();
            device.firmware = d.getFirmware();
            device.register_day = d.getRegister_day();
            device.groupid = d.getGroup_id();
            // Calibration rows are looked up by the lamp's serial number.
            List<Calibration> calibrations = calibrationDAO.getAll(d.getSn());
            device.calibrations = new com.lorrilor.datastruct.backup.Calibration[calibrations.size()];
            for (int j = 0; j < calibrations.size(); j++) {
                com.lorrilor.datastruct.backup.Calibration c = new com.lorrilor.datastruct.backup.Calibration();
                c.pattern_number = calibrations.get(j).getPattern_number();
                c.calibration = calibrations.get(j).getCalibration();
                c.get = calibrations.get(j).getGet();
                device.calibrations[j] = c;
            }
            backUp.devices[i] = device;
        }
        calibrationDAO.close();
        // Shared with the program-only backup, so both carry programs in the same form.
        backUp.program = programsForBackup(ctx);
        // Null when no master is saved.
        backUp.master = readMaster();
        SaveColorDAO saveColorDAO = new SaveColorDAO(ctx);
        List<SaveColor> colors = saveColorDAO.getAll();
        saveColorDAO.close();
        backUp.savecolor = colors.toArray(new SaveColor[colors.size()]);
        return gson.toJson(backUp);
    }

    public String getBackup_programData(Context ctx) {
        // Carries programs and master only: no lamps, groups or saved colours.
        BackUpProgram backUp = new BackUpProgram();
        Account account = account(ctx);
        backUp.os_type = OSType.android_phone.getValue();
        backUp.id = account == null ? null : account.getAccount_id();
        backUp.version = 1;
        backUp.backupdate = getCurrentTimeStamp();
        backUp.program = programsForBackup(ctx);
        backUp.master = readMaster();
        return gson.toJson(backUp);
    }

    private Account account(Context ctx) {
        AccountDAO dao = new AccountDAO(ctx);
        List<Account> accounts = dao.getAll();
        dao.close();
        // First row or null; the backup builders and getRestoreData treat null as no account.
        return accounts.size() > 0 ? accounts.get(0) : null;
    }

    private com.lorrilor.datastruct.backup.Program[] programsForBackup(Context ctx) {
        ProgramDAO programDAO = new ProgramDAO(ctx);
        List<Program> programs = programDAO.getAll();
        programDAO.close();
        ProgramPointDAO pointDAO = new ProgramPointDAO(ctx);
        ProgramEffectDAO effectDAO = new ProgramEffectDAO(ctx);
        com.lorrilor.datastruct.backup.Program[] result = new com.lorrilor.datastruct.backup.Program[programs.size()];
        for (int i = 0; i < programs.size(); i++) {
            Program p = programs.get(i);
            com.lorrilor.datastruct.backup.Program b = new com.lorrilor.datastruct.backup.Program();
            b.setProgram_id(p.getProgram_id());
            b.setProgram_name(p.getProgram_name());
            b.setEmpty(p.getEmpty());
            // Image bytes become Base64 without line breaks so they fit in a JSON string;
            // restorePrograms decodes them.
            b.setImage(p.getImage() == null ? null : Base64.encodeToString(p.getImage(), Base64.NO_WRAP));
            b.setAcclimation(p.getAcclimation());
            b.setLunarcycle(p.getLnunarcycle());
            b.setPeriod_day(p.getPeriod_day());
            b.setStart_percent(p.getStart_percent());
            b.setDusk_time(p.getDusk_time());
            b.setDawn_time(p.getDawn_time());
            b.setLunar_color(p.getLunar_color());
            b.setLunar_phase(p.getLunar_phase());
            b.setTime(p.getTime());
            List<ProgramPoint> points = pointDAO.getAll(p.getProgram_id());
            b.programPoint = new com.lorrilor.datastruct.backup.ProgramPoint[points.size()];
            for (int j = 0; j < points.size(); j++) {
                ProgramPoint pp = points.get(j);
                // Point ids are copied into the backup; restorePrograms inserts the points with -1
                // instead.
                b.programPoint[j] = new com.lorrilor.datastruct.backup.ProgramPoint(pp.getAngle(), pp.getGreen(), pp.getId(),
                        pp.getIntensity(), pp.getMinute_of_day(), pp.getProgram_id(), pp.getRed());
            }
            List<ProgramEffect> effects = effectDAO.getAll(p.getProgram_id());
            b.programEffects = new com.lorrilor.datastruct.backup.ProgramEffect[effects.size()];
            for (int j = 0; j < effects.size(); j++) {
                ProgramEffect pe = effects.get(j);
                b.programEffects[j] = new com.lorrilor.datastruct.backup.ProgramEffect(pe.getEffect_time(), pe.getEffect_type(),
                        pe.getMinute_of_day(), pe.getProgram_id());
            }
            result[i] = b;
        }
        // The point and effect DAOs stay open across the loop and are closed once here.
        pointDAO.close();
        effectDAO.close();
        return result;
    }

    /**
     * Body of the exist and restore requests: who asks. The server finds the backup by the token
     * header.
     */
    public String getRestoreData() {
        Account account = account(app());
        Map<String, Object> body = new HashMap<>();
        // os_type is always sent; id and type only when an account is stored.
        body.put("os_type", OSType.android_phone.getValue());
        if (account != null) {
            body.put("id", account.getAccount_id());
            body.put("type", account.getAccount_type());
        }
        return gson.toJson(body);
    }

    /**
     * Replaces the local data with the backup, then starts the app again through the splash,
     * which pings the restored lamps.
     */
    public void restoreProcess(Context ctx, BackUp b) {
        GroupStatusDAO groupDAO = new GroupStatusDAO(ctx);
        // Groups are cleared and rewritten with their backed-up ids, which the restored devices
        // refer to.
        groupDAO.clearTable();
        for (Group g : b.group) {
            GroupStatus group = new GroupStatus();
            group.setId(g.id);
            group.setGroup_name(g.group_name);
            group.setMode(g.mode);
            group.setPower(g.power);
            group.setIntensity(g.intensity);
            group.setAngle(g.angle);
            group.setRed(g.red);
            group.setGreen(g.green);
            group.setCreate_time(g.create_time);
            group.setLock(g.lock);
            groupDAO.insert(group);
        }
        groupDAO.close();
        DeviceDAO deviceDAO = new DeviceDAO(ctx);
        CalibrationDAO calibrationDAO = new CalibrationDAO(ctx);
        // Lamps and calibrations are wiped before the inserts; a backup without devices leaves
        // both tables empty.
        deviceDAO.clearTable();
        calibrationDAO.clearTable();
        if (b.devices != null) {
            for (com.lorrilor.datastruct.backup.Device d : b.devices) {
                // Row id 0 and the backed-up group id, narrowed from long to int.
                Device device = new Device(0, d.firmware, (int) d.groupid, d.ip, d.mac, d.register_day, d.sn);
                deviceDAO.insert(device);
                List<Calibration> calibrations = new ArrayList<>();
                // Every backed-up device must carry a calibrations array, even an empty one, or
                // this loop throws.
                for (com.lorrilor.datastruct.backup.Calibration c : d.calibrations)
                    calibrations.add(new Calibration(c.calibration, c.get, c.pattern_number, d.sn));
                calibrationDAO.insert(calibrations);
            }
        }
        calibrationDAO.close();
        deviceDAO.close();
        // Programs are not wiped first: each backed-up program is inserted with its points and
        // effects replaced, so local programs absent from the backup remain.
        restorePrograms(ctx, b.program);
        restoreMaster(ctx, b.master);
        // Saved colours are cleared even when the backup holds none.
        SaveColorDAO saveColorDAO = new SaveColorDAO(ctx);
        saveColorDAO.clearTable();
        if (b.savecolor != null) {
            for (SaveColor c : b.savecolor)
                saveColorDAO.insert(c);
        }
        saveColorDAO.close();
        ((MyApp) app()).setRestore(true);
        // Only an Activity restarts the app; other contexts get the data without a restart.
        if (ctx instanceof Activity)
            restartAPP((Activity) ctx);
    }

    public String restore_Program_Process(Context ctx, BackUp b) {
        // Nothing is written when the backup has no programs.
        if (b.program == null)
            return ctx.getString(R.string.restore_fail_reason);
        restorePrograms(ctx, b.program);
        // the program backup carries the master network too: the caller asks to join it
        restoreMaster(ctx, b.master);
        return ctx.getString(R.string.restore_program_success);
    }

    private void restoreMaster(Context ctx, Master master) {
        // A null master leaves the stored one untouched.
        if (master != null) {
            MasterDAO masterDAO = new MasterDAO(ctx);
            masterDAO.insert(master);
            masterDAO.close();
        }
    }

    private void restorePrograms(Context ctx, com.lorrilor.datastruct.backup.Program[] programs) {
        if (programs == null)
            return;
        ProgramDAO programDAO = new ProgramDAO(ctx);
        ProgramPointDAO pointDAO = new ProgramPointDAO(ctx);
        ProgramEffectDAO effectDAO = new ProgramEffectDAO(ctx);
        for (com.lorrilor.datastruct.backup.Program b : programs) {
            // Null entries in the array are skipped.
            if (b == null)
                continue;
            Program p = new Program(b.getAcclimation(), b.getLunar_color(), b.getDawn_time(), b.getDusk_time(), b.getEmpty(),
                    b.getImage() == null ? null : Base64.decode(b.getImage(), Base64.DEFAULT), b.getLunarcycle(),
                    b.getPeriod_day(), b.getProgram_id(), b.getProgram_name(), b.getStart_percent(), b.getTime());
            // Lunar phase and time are set after construction.
            p.setLunar_phase(b.getLunar_phase());
            p.setTime(b.getTime());
            programDAO.insert(p);
            // Points and effects already stored for the program id are deleted first, so a second
            // restore does not duplicate them; each program's point and effect arrays must be
            // non-null.
            pointDAO.deleteByProgram(b.getProgram_id());
            for (com.lorrilor.datastruct.backup.ProgramPoint pp : b.programPoint)
                pointDAO.insert(new ProgramPoint(pp.getAngle(), pp.getGreen(), -1, pp.getIntensity(), pp.getMinute_of_day(),
                        b.getProgram_id(), pp.getRed()));
            effectDAO.deleteByProgram(b.getProgram_id());
            for (com.lorrilor.datastruct.backup.ProgramEffect pe : b.programEffects)
                effectDAO.insert(new ProgramEffect(pe.getEffect_time(), pe.getEffect_type(), -1, pe.getMinute_of_day(),
                        b.getProgram_id()));
        }
        programDAO.close();
        pointDAO.close();
        effectDAO.close();
    }

    public void backup_background(Context ctx) {
        // Sends the full-backup body; setBackupStr must already hold getBackupData's JSON.
        uploadBackground(R.string.backup_url);
    }

    public void backu＿program_background(Context ctx) {
        uploadBackground(R.string.backup_program_url);
    }

    /**
     * Uploads the body kept by setBackupStr once the auto-backup period has passed since the
     * backup time, if the switch is still on; an upload the server takes makes the next one due.
     */
    private void uploadBackground(final int path) {
        // Created once on the main looper, so uploads can be scheduled from any thread and fire on
        // the UI thread.
        if (backupHandler == null)
            backupHandler = new Handler(Looper.getMainLooper());
        // Clears anything pending, full or program upload alike, so only the latest schedule
        // remains.
        backupHandler.removeCallbacksAndMessages(null);
        // Due time in ms from now. Example: backup_time 1,000,000 and 2 weeks: (1,000,000 +
        // 1,209,600) * 1000 minus now. A past due time is negative and becomes 0 below, so it runs
        // at once.
        long due = (getBackupTime() + readAutoBackupWeek() * WEEK_SECONDS) * 1000L - System.currentTimeMillis();
        backupHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the upload fires, so turning auto backup off after scheduling skips
                // it.
                if (!readAutoBackupSwitch())
                    return;
                String url = app().getString(R.string.app_server_url) + app().getString(path);
                new NetworkTask(app(), backupStr, url, new Backup_Call_back() {
                    @Override
                    public void onRequestComplete(BackResponse backResponse) {
                        // Only code 0 counts: the server's backup time is saved, the body is
                        // rebuilt from current data and the next upload is scheduled a period
                        // later. Any other reply schedules nothing further.
                        if (backResponse != null && backResponse.getCode() == 0) {
                            setBackupTime(backResponse.getBackup_time());
                            // The path decides which builder refreshes the body.
                            setBackupStr(path == R.string.backup_url ? getBackupData(app()) : getBackup_programData(app()));
                            uploadBackground(path);
                        }
                    }
                }).execute();
            }
        }, Math.max(0, due));
    }

    public void setBackupStr(String json) {
        backupStr = json;
    }

    public void setBackupTime(long time) {
        // Server time in Unix seconds, the base of the next due time.
        prefs().edit().putLong("backup_time", time).commit();
    }

    public long getBackupTime() {
        return prefs().getLong("backup_time", 0);
    }

    public boolean readBackupType() {
        // True until saveBackupType stores another value.
        return prefs().getBoolean("backup_type", true);
    }

    public void saveBackupType(boolean full) {
        prefs().edit().putBoolean("backup_type", full).commit();
    }

    public boolean readAutoBackupSwitch() {
        // Off until wirteAutoBackup turns it on; the period defaults to one week.
        return prefs().getBoolean("auto_backup", false);
    }

    public int readAutoBackupWeek() {
        return prefs().getInt("auto_backup_week", 1);
    }

    public void wirteAutoBackup(boolean enabled, int weeks) {
        // Both values are written in one commit.
        prefs().edit().putBoolean("auto_backup", enabled).putInt("auto_backup_week", weeks).commit();
    }

    public void wirteRestoreSignALL(boolean flag) {
        prefs().edit().putBoolean("restore_sign_all", flag).commit();
    }

    /**
     * The token the server gave at registration, sent with every backup and restore request.
     */
    public String getKessilId() {
        // Empty string before a successful registration.
        return prefs().getString("kessil_id", "");
    }

    /**
     * Registers the account; a registration the server accepts keeps the token it answers.
     */
    public String registerAppServer(String json, String url) {
        try {
            // Posts the JSON synchronously; the call blocks, and Android rejects network access on
            // the main thread, so callers must run this on a worker thread.
            Request request = new Request.Builder().url(url)
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)).build();
            Response response = new OkHttpClient().newCall(request).execute();
            // The body is read once as text, then both parsed and returned.
            String body = response.body().string();
            RegServerResponse reply = gson.fromJson(body, RegServerResponse.class);
            if (reply != null && reply.getCode() == 0)
                prefs().edit().putString("kessil_id", reply.getKessilId() != null ? reply.getKessilId() : reply.getToken()).commit();
            return body;
        } catch (Exception e) {
            Log.d("go", "register fail " + e);
            // Any failure, network or parsing, returns null, so callers cannot tell them apart.
            return null;
        }
    }

    public byte[] getSocialphoto(String url) {
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            // Only a successful status returns bytes; any other status or exception gives null.
            return response.isSuccessful() ? response.body().bytes() : null;
        } catch (Exception e) {
            return null;
        }
    }

    public String getFBJson(String url) {
        try {
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            // Only IOException is caught here; runtime exceptions reach the caller.
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            return null;
        }
    }

    public GoogleSignInOptions getGoogleSignInOptions() {
        // Default sign-in plus e-mail and basic profile.
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().requestProfile().build();
    }

    public void setTwittersecret(String secret) {
        twittersecret = secret;
    }

    public String getTwittersecret() {
        return twittersecret;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // UI
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Off the UI thread the snackbar is posted to the main looper and null is returned.
     */
    public Snackbar showSnackBar(final View anchor, final String msg, final int duration) {
        // Any thread but the main one reposts the same call to the main looper.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showSnackBar(anchor, msg, duration);
                }
            });
            return null;
        }
        Snackbar snackbar = Snackbar.make(anchor, msg, duration);
        snackbar.show();
        return snackbar;
    }

    public void showSnackBarTextCenter(View anchor, String msg, int duration) {
        Snackbar snackbar = Snackbar.make(anchor, msg, duration);
        // Looks up the Snackbar's own text view by the support library id to centre it.
        TextView text = (TextView) snackbar.getView().findViewById(android.support.design.R.id.snackbar_text);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // the layout sets textAlignment viewStart, which overrides gravity
            text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        snackbar.show();
    }

    public void showToast(Context ctx, String msg, int duration) {
        Toast.makeText(ctx, msg, duration).show();
    }

    public void showAlertDialog(Context ctx, String title, String message, DialogInterface.OnClickListener onNegative,
                                DialogInterface.OnClickListener onPositive, String positiveText, String negativeText) {
        AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, onPositive)
                .setNegativeButton(negativeText, onNegative)
                .show();
        // Styled after show(), since the dialog's buttons exist only once it is shown.
        styleDialog(dialog);
    }

    /**
     * Spinner on R.layout.dialog_pleasewait; the percent text is hidden until the caller shows it.
     */
    public ProgressDialog showRungDownDialog(Context ctx) {
        ProgressDialog pd = new ProgressDialog(ctx);
        // Not cancellable: the caller must dismiss it.
        pd.setCancelable(false);
        pd.show();
        // the ProgressDialog builds its own content in show(), so it is replaced afterwards
        pd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pd.setContentView(R.layout.dialog_pleasewait);
        pd.findViewById(R.id.persenttext).setVisibility(View.GONE);
        ImageView iv = (ImageView) pd.findViewById(R.id.imageflower);
        // 0 to 358 degrees around its own centre, two seconds a turn, repeating at constant speed.
        RotateAnimation animation = new RotateAnimation(0, 358, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(2000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        iv.startAnimation(animation);
        return pd;
    }

    /**
     * Counts the percent text up once a second over the given seconds (to 95% at most); the
     * caller writes "100%" and dismisses.
     */
    public ProgressDialog showCountDownDialog(Context ctx, final int seconds) {
        final ProgressDialog pd = showRungDownDialog(ctx);
        final TextView text = (TextView) pd.findViewById(R.id.persenttext);
        text.setVisibility(View.VISIBLE);
        // The tick below reads this text back, so it must start as 0%.
        text.setText("0%");
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            private int second = 0;

            @Override
            public void run() {
                // stops once the dialog is gone or the caller has written its own text
                if (!pd.isShowing() || !text.getText().toString().equals(second * 100 / seconds + "%")) {
                    return;
                }
                // With 10 seconds the ticks write 10%, 20% up to 90%; the tenth tick writes
                // nothing and stops posting. seconds must be at least 1 for the integer division.
                second++;
                if (second < seconds) {
                    text.setText(second * 100 / seconds + "%");
                    // Reposts itself; the field second keeps the count between runs.
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
        return pd;
    }

    /**
     * Renames the group (not a program); the caller refreshes the list when the dialog closes.
     */
    public Dialog ProgramNameEditDialog(final Context ctx, final GroupStatus g, final TextView nameView) {
        final EditText edit = new EditText(ctx);
        edit.setText(g.getGroup_name());
        edit.setSingleLine(true);
        setTextFontFamily(edit, true);
        AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(R.string.dialog_rename_group)
                .setView(edit)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        String name = edit.getText().toString();
                        // Opened on click and closed after whichever branch ran.
                        GroupStatusDAO groupStatusDAO = new GroupStatusDAO(ctx);
                        // same checks as Add_Group_Activity
                        if (!name.equals(g.getGroup_name()) && groupStatusDAO.getByGroup(name)) {
                            showSnackBar(nameView, String.format(ctx.getString(R.string.group_exist_message), name), Snackbar.LENGTH_SHORT);
                        } else if (name.trim().equals("")) {
                            showSnackBar(nameView, ctx.getString(R.string.group_empty_alert), Snackbar.LENGTH_SHORT);
                        } else {
                            // The group object passed in is renamed and saved through insert, and
                            // the shown label follows.
                            g.setGroup_name(name);
                            groupStatusDAO.insert(g);
                            nameView.setText(name);
                        }
                        groupStatusDAO.close();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        styleDialog(dialog);
        return dialog;
    }

    public void showDeleteLampDialog(final Context ctx, final Device d) {
        showConfirmDialog(ctx, String.format(ctx.getString(R.string.dialog_delete_lamp_message), d.getSn()), ctx.getString(R.string.dialog_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteLamp(ctx, d);
                        // ctx must be a FragmentActivity for the list refresh.
                        refreshLampList(ctx);
                    }
                });
    }

    /**
     * From LampDetailActivity: the lamp list refreshes on the NEED_REFRESH result.
     */
    public void showDeleteLampDialogInfo(final Activity a, final Device d) {
        showConfirmDialog(a, String.format(a.getString(R.string.dialog_delete_lamp_message), d.getSn()), a.getString(R.string.dialog_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteLamp(a, d);
                        // The result is set before finish so it reaches the calling screen.
                        a.setResult(ResultType.NEED_REFRESH.getValue());
                        a.finish();
                    }
                });
    }

    public void showMoveToGroupDialog(final Context ctx, List<GroupStatus> groups, final Device d) {
        final List<GroupStatus> targets = new ArrayList<>();
        for (GroupStatus g : groups) {
            // The lamp's current group is left out; a picked item index then maps into targets in
            // the same order.
            if (g.getId() != d.getGroup_id()) {
                targets.add(g);
            }
        }
        String[] names = new String[targets.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = targets.get(i).getGroup_name();
        }
        AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(R.string.dialog_move_to_group)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        DeviceDAO deviceDAO = new DeviceDAO(ctx);
                        // The lamp is moved by serial number.
                        deviceDAO.MoveGroup(targets.get(which).getId(), d.getSn());
                        deviceDAO.close();
                        refreshLampList(ctx);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        styleDialog(dialog);
    }

    /**
     * Ungroups: the group's lamps go to "Default Group" and the group row is deleted.
     */
    public void showMoveToDefaultGroupDialog(final Context ctx, final GroupStatus g) {
        showConfirmDialog(ctx, String.format(ctx.getString(R.string.dialog_ungroup_message), g.getGroup_name()), ctx.getString(R.string.dialog_ungroup),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GroupStatusDAO groupStatusDAO = new GroupStatusDAO(ctx);
                        DeviceDAO deviceDAO = new DeviceDAO(ctx);
                        // Lamps are moved first, while the group row still exists, then the group
                        // row goes; the default id is looked up by name.
                        deviceDAO.moveToDefaultGroup(groupStatusDAO.getIDByGroup("Default Group"), g.getId());
                        groupStatusDAO.moveToDefaultGroup(g.getId());
                        deviceDAO.close();
                        groupStatusDAO.close();
                        refreshLampList(ctx);
                    }
                });
    }

    /**
     * Result code 88 and extra "time" as AddEffectPtActivity.onBackPressed gives them.
     */
    public void showDeleteEffectDialog(final Activity a, final ProgramEffect e, String title) {
        showConfirmDialog(a, String.format(a.getString(R.string.dialog_delete_item_message), title), a.getString(R.string.dialog_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An effect never saved (id 0 or less) only closes the screen, without a
                        // result.
                        if (e.getId() > 0) {
                            ProgramEffectDAO programEffectDAO = new ProgramEffectDAO(a);
                            programEffectDAO.delete((int) e.getId());
                            programEffectDAO.close();
                            Intent intent = new Intent();
                            intent.putExtra("time", e.getMinute_of_day());
                            a.setResult(88, intent);
                        }
                        a.finish();
                    }
                });
    }

    /**
     * Deletes the effect already at that minute; onBackPressed then saves the edited one.
     */
    public void showOverWriteEffectDialog(final Activity a, ProgramEffect edited, final ProgramEffect existing) {
        showConfirmDialog(a, a.getString(R.string.dialog_overwrite_effect_message), a.getString(R.string.overwirte),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProgramEffectDAO programEffectDAO = new ProgramEffectDAO(a);
                        // The existing row is deleted before onBackPressed saves the edited one,
                        // so the minute never holds two effects.
                        programEffectDAO.delete((int) existing.getId());
                        programEffectDAO.close();
                        a.onBackPressed();
                    }
                });
    }

    /**
     * p is null for a new point, which is only closed. Result code 66 and extra "time" as
     * AddPtActivity.onBackPressed gives them.
     */
    public void showDeletePointDialog(final Activity a, final ProgramPoint p, String title) {
        showConfirmDialog(a, String.format(a.getString(R.string.dialog_delete_item_message), title), a.getString(R.string.dialog_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (p != null) {
                            ProgramPointDAO programPointDAO = new ProgramPointDAO(a);
                            programPointDAO.delete((int) p.getId());
                            programPointDAO.close();
                            Intent intent = new Intent();
                            intent.putExtra("time", p.getMinute_of_day());
                            a.setResult(66, intent);
                        }
                        a.finish();
                    }
                });
    }

    public void showPleaseSelectWifiDialog(Context ctx, String extraMsg) {
        // The lamp SSID prefix fills the message template.
        showWifiSettingsDialog(ctx, String.format(ctx.getString(R.string.dialog_select_lamp_wifi_message), ctx.getString(R.string.ssid_start_str)), extraMsg);
    }

    public void showPleaseSelectWifiDialogSSID(Context ctx, String ssid, String extraMsg) {
        showWifiSettingsDialog(ctx, String.format(ctx.getString(R.string.dialog_select_master_wifi_message), ssid), extraMsg);
    }

    /**
     * After a program restore: the programs reach the lamps once the phone is on the master SSID.
     */
    public void showChangeSSIDDialog(Context ctx, String ssid) {
        showWifiSettingsDialog(ctx, String.format(ctx.getString(R.string.dialog_change_ssid_message), ssid), "");
    }

    public void setTextFontFamily(TextView v, boolean bold) {
        if (bold) {
            // Each typeface is loaded from assets once and cached in its field; later views reuse
            // it.
            if (boldFont == null) {
                boldFont = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/RobotoCondensed-Bold.ttf");
            }
            v.setTypeface(boldFont);
        } else {
            if (regularFont == null) {
                regularFont = Typeface.createFromAsset(v.getContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf");
            }
            v.setTypeface(regularFont);
        }
    }

    public void changleToolbarTitleTextStyle(Toolbar t) {
        // the title TextView is the child showing the title; other children are the screen's buttons
        for (int i = 0; i < t.getChildCount(); i++) {
            View child = t.getChildAt(i);
            if (child instanceof TextView && ((TextView) child).getText().equals(t.getTitle())) {
                setTextFontFamily((TextView) child, true);
            }
        }
    }

    public void changeTabsFont(TabLayout t) {
        // Walks every descendant, so text views nested inside the tab views are reached.
        for (View child : getAllChildren(t)) {
            if (child instanceof TextView) {
                setTextFontFamily((TextView) child, true);
            }
        }
    }

    public void setBackgroundOfVersion(View v, Drawable d) {
        // setBackground exists from API 16; older versions take setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            v.setBackground(d);
        } else {
            v.setBackgroundDrawable(d);
        }
    }

    public void setProcessbarColor(SeekBar bar, int argb) {
        Drawable progress = bar.getProgressDrawable();
        // For a layered drawable only the progress layer is tinted, leaving the track as it was;
        // otherwise the whole drawable is.
        if (progress instanceof LayerDrawable) {
            Drawable layer = ((LayerDrawable) progress).findDrawableByLayerId(android.R.id.progress);
            if (layer != null) {
                progress = layer;
            }
        }
        // SRC_IN keeps the drawable's shape and alpha and replaces its colour.
        progress.setColorFilter(argb, PorterDuff.Mode.SRC_IN);
        if (bar.getThumb() != null) {
            bar.getThumb().setColorFilter(argb, PorterDuff.Mode.SRC_IN);
        }
    }

    public float convertDpToPixel(float dp, Context ctx) {
        // Density 2.0 turns 16 dp into 32 px.
        return dp * ctx.getResources().getDisplayMetrics().density;
    }

    public ArrayList<View> getAllChildren(View root) {
        // Depth first, each child followed by its own descendants; a root that is not a ViewGroup
        // gives an empty list.
        ArrayList<View> children = new ArrayList<>();
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                children.add(child);
                children.addAll(getAllChildren(child));
            }
        }
        return children;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // misc
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * The process came back without passing WelcomeActivity: start over from there.
     */
    public void restartAPP(Activity a) {
        Intent intent = new Intent(a, WelcomeActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity of the task, so WelcomeActivity becomes
        // its root.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        a.startActivity(intent);
        a.finish();
    }

    /**
     * Asks to exempt the app from battery optimisation, so sockets and auto backup keep running.
     */
    public void checkPowerSave(Activity a) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) a.getSystemService(Context.POWER_SERVICE);
            // Asks only while the app is not yet exempt, and only when some activity can handle
            // the request.
            if (!powerManager.isIgnoringBatteryOptimizations(a.getPackageName())) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + a.getPackageName()));
                if (intent.resolveActivity(a.getPackageManager()) != null) {
                    a.startActivity(intent);
                }
            }
        }
    }

    /**
     * Whether an activity answers the intent; it starts nothing.
     */
    public boolean isCallable(Context ctx, Intent i) {
        // True when at least one activity matches.
        return ctx.getPackageManager().queryIntentActivities(i, 0).size() > 0;
    }

    public void Vber(Context ctx, int ms) {
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(ms);
    }

    public void logD(String msg) {
        Log.d("go", msg);
    }

    public String unixTimeToDataString(long seconds) {
        // Seconds to milliseconds, then formatted in the phone's time zone and locale.
        return new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(new Date(seconds * 1000L));
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // dialog helpers
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void showConfirmDialog(Context ctx, String message, String positiveText, DialogInterface.OnClickListener onPositive) {
        AlertDialog dialog = new AlertDialog.Builder(ctx)
                .setMessage(message)
                .setPositiveButton(positiveText, onPositive)
                .setNegativeButton(R.string.cancel, null)
                .show();
        styleDialog(dialog);
    }

    private void showWifiSettingsDialog(final Context ctx, String message, String extraMsg) {
        // extraMsg must not be null; a non-empty one goes on its own line.
        if (extraMsg.length() > 0) {
            message += "\n" + extraMsg;
        }
        showConfirmDialog(ctx, message, ctx.getString(R.string.dialog_wifi_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system Wi-Fi settings.
                ctx.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    /**
     * Buttons as ConfirmDialogFragment styles them.
     */
    private void styleDialog(AlertDialog d) {
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
        for (int which : buttons) {
            // getButton gives null for a button the dialog does not have, which is skipped.
            Button button = d.getButton(which);
            if (button != null) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
                button.setTextColor(d.getContext().getResources().getColor(R.color.color_c));
                setTextFontFamily(button, false);
            }
        }
    }

    private void deleteLamp(Context ctx, Device d) {
        DeviceDAO deviceDAO = new DeviceDAO(ctx);
        deviceDAO.delete(d.getSn());
        deviceDAO.close();
    }

    /**
     * The lamp list of SelectLampActivity reloads every lamp from the database.
     */
    private void refreshLampList(Context ctx) {
        // ctx must be a FragmentActivity; every attached Fragment_Select_lamp reloads its lamps.
        for (Fragment fragment : ((FragmentActivity) ctx).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Fragment_Select_lamp) {
                ((Fragment_Select_lamp) fragment).refreshData_MoveGroup();
            }
        }
    }
}
