/*
 * Shows the user's lamp groups in a vertical RecyclerView and keeps them in step with the local
 * database, the app-wide ping list and the lamps themselves. onCreateView runs initView, which
 * first loads groups and their devices into the shared list field through initFunction and then
 * binds that list to an ExandableAdapter in initRecycleView. The refresh methods later rebuild the
 * same field from the DAOs and post the adapter update to the host activity's Handler. After each
 * load, syncDeviceStatus sends every device a batch of power, program-or-colour and time commands.
 * While the fragment is resumed, a Handler runnable redraws the list every five minutes.
 */
package com.lorrilor.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lorrilor.Adapter.ExandableAdapter;
import com.lorrilor.MyApp;
import com.lorrilor.R;
import com.lorrilor.SelectLampActivity;
import com.lorrilor.command.CommandImp;
import com.lorrilor.custom_view.VerticalSpaceItemDecoration;
import com.lorrilor.database.CalibrationDAO;
import com.lorrilor.database.DeviceDAO;
import com.lorrilor.database.GroupStatusDAO;
import com.lorrilor.datastruct.Calibration;
import com.lorrilor.datastruct.Device;
import com.lorrilor.datastruct.GroupStatus;
import com.lorrilor.datastruct.Master;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Fragment_Select_lamp extends Fragment {

    /**
     * Host activity captured in onAttach. It is the context for the layout managers, the item
     * decoration, calibration lookups and the socket thread in refreshData.
     */
    protected Activity mActivity;

    private WebView webView;
    View v;
    private LinearLayout empty_layout;
    private RecyclerView recyclerView;
    private Func mFunc;
    int writeProgram = 0;
    int workCount = 0;


    int nowProgramID = 0;


    /**
     * Group list shared by loading, binding, syncing and saving. initFunction and both refresh
     * methods assign it a fresh list from GroupStatusDAO rather than filling it in place.
     */
    private List<GroupStatus> list = new ArrayList<>();

    /**
     * Set to true once initFunction finds a stored master with a non-empty SSID, before any groups
     * are loaded.
     */
    private boolean initok = false;

    private ExandableAdapter exAdpt;


    /**
     * Builds the raw command byte arrays (power and preset program) that syncDeviceStatus queues
     * on each device.
     */
    private CommandImp commandImp = new CommandImp();

    @Override
    public void onCreate(Bundle savedInstanceStatus) {
        super.onCreate(savedInstanceStatus);
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Uses reflection after detach to set the support Fragment's private child fragment
        // manager to null. If the field is absent or not writable, the exceptions are swallowed
        // and nothing changes.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceStatus) {
        View view = inflater.inflate(R.layout.fg_select_lamp, container, false);
        // initView must run before checkPowerSave, because initView is what assigns mFunc.
        initView(view);

        mFunc.checkPowerSave(getActivity());
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // The adapter is created during onCreateView, so here it hands that adapter the
        // empty-state view found in initRecycleView.
        if (exAdpt != null) {
            exAdpt.setEmpty_layout(empty_layout);
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity is assigned here only below SDK level M; from M onward the Context overload
        // above sets it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mActivity = getActivity();
        }
    }


    /**
     * Fills list with 19 generated groups (ids 1 to 19) of five devices each and binds them to a
     * new adapter. It uses recyclerView without looking it up, so that field must already have
     * been set by initRecycleView.
     */
    private void setFankdata(View view) {


        list = new ArrayList<>();

        for (int i = 1; i < 20; i++) {

            GroupStatus groupStatus = new GroupStatus();
            // Odd ids are powered on and even ids off. Mode is 0 for even ids and id modulo 4 for
            // odd ones, so id 3 gives power 1 and mode 3, id 5 gives power 1 and mode 1, and id 4
            // gives power 0 and mode 0.
            groupStatus.setPower(i % 2);
            groupStatus.setGroup_name("Group " + String.valueOf(i));
            groupStatus.setId(i);
            groupStatus.setAngle(180);
            groupStatus.setRed(10);
            groupStatus.setGreen(20);
            groupStatus.setMode(i % 2 == 0 ? 0 : i % 4);
            for (int j = 0; j < 5; j++) {
                Device device = new Device();
                // Each device copies its group's power and carries the group id, with serials
                // Device3_0 to Device3_4 for group 3.
                device.setPower(groupStatus.getPower());
                device.setSn("Device" + String.valueOf(i) + "_" + String.valueOf(j));
                device.setGroup_id((int) groupStatus.getId());

                groupStatus.addDevice(device);
            }
            list.add(groupStatus);
        }


        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        empty_layout = view.findViewById(R.id.empty_layout);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );

        empty_layout.setLayoutParams(lp);
        empty_layout.setGravity(Gravity.CENTER);


        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(mActivity, 0));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        recyclerView.setLayoutManager(layoutManager);
        exAdpt = new ExandableAdapter(getActivity(), list);
        recyclerView.setAdapter(exAdpt);
        exAdpt.notifyDataSetChanged();
    }

    /**
     * Binds whatever list holds at this moment (just loaded by initFunction, or still empty) to a
     * new ExandableAdapter, then pushes the current state to every device.
     */
    private void initRecycleView(View view) {

        MyApp app = (MyApp) getActivity().getApplication();
        List<String> pingOklist = app.getPingFailList();


        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The empty-state view is stretched to fill its parent and centres its content before
        // onViewCreated passes it to the adapter.
        empty_layout = view.findViewById(R.id.empty_layout);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );

        empty_layout.setLayoutParams(lp);
        empty_layout.setGravity(Gravity.CENTER);

        recyclerView = (RecyclerView) view.findViewById(R.id.lamplist);
        // Item decoration is given zero spacing. Fixed size plus a 20-view cache keeps up to 20
        // off-screen rows before they are recycled.
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(mActivity, 0));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        recyclerView.setLayoutManager(layoutManager);
        exAdpt = new ExandableAdapter(getActivity(), list);
        recyclerView.setAdapter(exAdpt);
        exAdpt.notifyDataSetChanged();

        // Runs on each view creation, so devices receive their group's stored power and program as
        // soon as the screen opens.
        syncDeviceStatus(list);


    }

    /**
     * Sets up mFunc, the empty-state view and the top spacer, then loads data and binds the list.
     * initFunction must come before initRecycleView because the adapter is built from the list
     * that initFunction fills.
     */
    private void initView(View view) {

        mFunc = FuncManager.getInstance().getFunc(getActivity());

        LinearLayout layout = view.findViewById(R.id.empty_layout);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );

        layout.setLayoutParams(lp);
        layout.setGravity(Gravity.CENTER);


        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;


        View space = view.findViewById(R.id.upspace);
        LinearLayout mainContent = view.findViewById(R.id.main_content);

        // Spacer height is the screen height minus half of main_content's height at this moment; a
        // 1920-pixel screen with 800-pixel content gives 1520.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, height - (mainContent.getHeight() / 2));
        space.setLayoutParams(layoutParams);


        mFunc = FuncManager.getInstance().getFunc(getActivity());

        initFunction();


        initRecycleView(view);

        MyApp myApp = (MyApp) getActivity().getApplicationContext();
        // Stores the loaded group list on the application object through setAllGroup.
        myApp.setAllGroup(list);

    }


    /**
     * Loads groups from GroupStatusDAO and rebuilds each group's devices from DeviceDAO, keeping
     * only devices whose IP is in the app's ping list and attaching their calibrations. Nothing is
     * loaded when no master with an SSID is stored.
     */
    private void initFunction() {

        MyApp app = (MyApp) getActivity().getApplication();
        List<String> pingOklist = app.getPingFailList();

        Master master = mFunc.readMaster();

        if (master == null || master.getSsid() == null || "".equals(master.getSsid())) {
            return;

        }

        initok = true;


        GroupStatusDAO groupStatusDAO = new GroupStatusDAO(getActivity());
        list = groupStatusDAO.getAll();
        groupStatusDAO.close();
        CalibrationDAO calibrationDAO = new CalibrationDAO(getActivity());


        DeviceDAO deviceDAO = new DeviceDAO(getActivity());
        List<Device> alldeviceDAO = deviceDAO.getAll();
        // mFunc.correctDevicGroupID receives every stored device before the per-group queries
        // below read devices by group id.
        mFunc.correctDevicGroupID(alldeviceDAO);

        for (GroupStatus groupStatus : list) {


            // This local list shadows the field inside the loop body: it holds the group's
            // devices, while the loop header and the code after the loop use the group list field.
            List<Device> list = deviceDAO.getByGroup(groupStatus.getId());
            // Empties the group's devices so it ends up holding only the filtered devices added
            // below.
            groupStatus.clearGroupDevice();
            for (Device device : list) {


                // skip devices whose IP is not in the ping list
                if (pingOklist != null && !pingOklist.contains(device.getIp())) {
                    continue;
                }

                List<Calibration> cl = calibrationDAO.getAll(device.getSn());

                for (Calibration c : cl) {
                    // Only calibration rows whose get flag equals 1 are applied, each passed with
                    // its pattern number.
                    if (c.getGet() == 1) {

                        device.setCalibration(c.getPattern_number(), c.getCalibrationIntArray());


                    }
                }
                // The back-reference to the group is set before the device is added to it. Skipped
                // devices never reach this point.
                device.setGoup(groupStatus);
                groupStatus.addDevice(device);
            }
        }

        deviceDAO.close();
        calibrationDAO.close();

        // A null or empty ping list empties the group list outright, so no group survives, not
        // even the Default Group.
        if (pingOklist == null || pingOklist.size() == 0) {
            list.clear();
        } else if (list != null) {

            List<GroupStatus> removelist = new ArrayList<>();

            // Groups left with no device are dropped, except the one named exactly Default Group,
            // which is kept even when empty.
            for (GroupStatus groupStatus : list) {
                if (groupStatus.getDeviceCount() == 0 && !groupStatus.getGroup_name().equals("Default Group"))
                    removelist.add(groupStatus);
            }
            list.removeAll(removelist);

            // Sorts by ascending id, so ids 5, 2, 9 come out as 2, 5, 9.
            Collections.sort(list, new Comparator<GroupStatus>() {
                @Override
                public int compare(GroupStatus o1, GroupStatus o2) {
                    return (int) (o1.getId() - o2.getId());
                }
            });
        }

    }

    /**
     * Writes the program through mFunc only when the phone's current Wi-Fi network matches the
     * stored master's SSID. Any exception, such as having no attached activity, is printed and
     * ignored.
     */
    public void checkProgram() {
        try {
            WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            Master master = mFunc.readMaster();

            // WifiInfo reports the SSID wrapped in double quotes, so they are stripped before
            // comparing: the reported value "Lamp" with its quotes becomes Lamp.
            String ssidName = wifiInfo.getSSID().replace("\"", "");
            if (master != null && ssidName.equals(master.getSsid())) {
                mFunc.writeProgram(getActivity());

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reloads groups and devices like refreshData but without the ping filter. Every stored device
     * is attached to its group and nothing is cleared when the ping list is empty. Empty
     * non-default groups are then dropped, the rest sorted by id, and the adapter updated on the
     * host's Handler.
     */
    public void refreshData_MoveGroup() {

        try {


            Master master = mFunc.readMaster();

            if (master == null || master.getSsid() == null || "".equals(master.getSsid())) {
                return;
            }

            GroupStatusDAO groupStatusDAO = new GroupStatusDAO(getActivity());
            list = groupStatusDAO.getAll();
            groupStatusDAO.close();

            DeviceDAO deviceDAO = new DeviceDAO(getActivity());
            List<Device> alldeviceDAO = deviceDAO.getAll();
            mFunc.correctDevicGroupID(alldeviceDAO);
            CalibrationDAO calibrationDAO = new CalibrationDAO(getActivity());

            for (GroupStatus groupStatus : list) {

                List<Device> list = deviceDAO.getByGroup(groupStatus.getId());
                groupStatus.clearGroupDevice();
                for (Device device : list) {
                    // The group back-reference is set for every device here, since no device is
                    // skipped in this method.
                    device.setGoup(groupStatus);
                    List<Calibration> cl = calibrationDAO.getAll(device.getSn());

                    for (Calibration c : cl) {
                        if (c.getGet() == 1) {

                            device.setCalibration(c.getPattern_number(), c.getCalibrationIntArray());
                        }
                    }
                    groupStatus.addDevice(device);
                }
            }

            if (list != null) {

                List<GroupStatus> removelist = new ArrayList<>();

                for (GroupStatus groupStatus : list) {
                    if (groupStatus.getDeviceCount() == 0 && !groupStatus.getGroup_name().equals("Default Group"))
                        removelist.add(groupStatus);
                }
                list.removeAll(removelist);

                Collections.sort(list, new Comparator<GroupStatus>() {
                    @Override
                    public int compare(GroupStatus o1, GroupStatus o2) {
                        return (int) (o1.getId() - o2.getId());
                    }
                });
            }

            deviceDAO.close();
            calibrationDAO.close();
            Log.d("phone", "refresh Data");
            // The cast needs a SelectLampActivity host. Any other host, or a detached fragment,
            // throws inside the try and the UI update is skipped.
            SelectLampActivity activity = ((SelectLampActivity) getActivity());

            // Adapter data, the application's group list, the redraw and the device sync all
            // happen inside this posted runnable, in that order. The list used there is the field
            // as it stands when the runnable runs.
            activity.getmHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (exAdpt != null && list != null) {
                        exAdpt.setData(list);


                        MyApp myApp = (MyApp) getActivity().getApplicationContext();
                        myApp.setAllGroup(list);
                        exAdpt.notifyDataSetChanged();
                        syncDeviceStatus(list);


                    }
                    Log.d("phone", "refresh UI");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the socket list from the ping list, reloads groups and devices the same way
     * initFunction does, then posts the adapter, application and device updates to the host's
     * Handler.
     */
    public void refreshData() {

        try {

            MyApp app = (MyApp) getActivity().getApplication();
            final List<String> pingOklist = app.getPingFailList();

            if (pingOklist != null) {
                // genSocketList runs on its own thread, but join blocks the caller until it
                // finishes, so sockets are rebuilt before any device is loaded or sent commands.
                Thread genSocketThread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        MyApp app = (MyApp) mActivity.getApplicationContext();
                        app.genSocketList(pingOklist);
                    }
                });
                genSocketThread.start();
                genSocketThread.join();
            }

            Master master = mFunc.readMaster();

            if (master == null || master.getSsid() == null || "".equals(master.getSsid())) {
                return;
            }

            GroupStatusDAO groupStatusDAO = new GroupStatusDAO(getActivity());
            list = groupStatusDAO.getAll();
            groupStatusDAO.close();

            DeviceDAO deviceDAO = new DeviceDAO(getActivity());
            List<Device> alldeviceDAO = deviceDAO.getAll();
            mFunc.correctDevicGroupID(alldeviceDAO);
            CalibrationDAO calibrationDAO = new CalibrationDAO(getActivity());

            for (GroupStatus groupStatus : list) {

                List<Device> list = deviceDAO.getByGroup(groupStatus.getId());
                groupStatus.clearGroupDevice();
                for (Device device : list) {


                    // skip devices whose IP is not in the ping list
                    if (pingOklist != null && !pingOklist.contains(device.getIp())) {
                        continue;
                    }
                    device.setGoup(groupStatus);
                    List<Calibration> cl = calibrationDAO.getAll(device.getSn());

                    for (Calibration c : cl) {
                        if (c.getGet() == 1) {

                            device.setCalibration(c.getPattern_number(), c.getCalibrationIntArray());
                        }
                    }
                    groupStatus.addDevice(device);
                }
            }

            // Same pruning as initFunction: an empty or null ping list clears every group;
            // otherwise empty groups other than Default Group are removed and the rest sorted by
            // id.
            if (pingOklist == null || pingOklist.size() == 0) {
                list.clear();
            } else if (list != null) {

                List<GroupStatus> removelist = new ArrayList<>();

                for (GroupStatus groupStatus : list) {
                    if (groupStatus.getDeviceCount() == 0 && !groupStatus.getGroup_name().equals("Default Group"))
                        removelist.add(groupStatus);
                }
                list.removeAll(removelist);

                Collections.sort(list, new Comparator<GroupStatus>() {
                    @Override
                    public int compare(GroupStatus o1, GroupStatus o2) {
                        return (int) (o1.getId() - o2.getId());
                    }
                });
            }

            deviceDAO.close();
            calibrationDAO.close();
            Log.d("phone", "refresh Data");
            SelectLampActivity activity = ((SelectLampActivity) getActivity());

            activity.getmHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (exAdpt != null && list != null) {
                        exAdpt.setData(list);


                        MyApp myApp = (MyApp) getActivity().getApplicationContext();
                        myApp.setAllGroup(list);
                        exAdpt.notifyDataSetChanged();
                        syncDeviceStatus(list);


                    }
                    Log.d("phone", "refresh UI");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends each device in each group a batch in fixed order: power first, then either the group's
     * preset program (mode above 0) or a colour command built from the group's angle, intensity,
     * red and green plus the device's calibrations, then time sync. Null power or program commands
     * are left out, but the time sync entry is always added.
     */
    private void syncDeviceStatus(List<GroupStatus> list) {

        if (list == null) return;

        for (GroupStatus groupStatus : list) {

            List<Device> listDevice = groupStatus.getGroupDevice();

            for (Device device : listDevice) {

                List<byte[]> cmds = new ArrayList<>();
                byte[] cmd;
                if (groupStatus.getMode() > 0) {

                    // Mode is narrowed to a byte, so mode 3 sends PRESETPROGRAM(3). Mode 0 or
                    // below takes the colour path instead.
                    cmd = commandImp.PRESETPROGRAM((byte) groupStatus.getMode());

                } else {

                    cmd = mFunc.getClibrationByAngle(mActivity, groupStatus.getAngle(), groupStatus.getIntensity(), device.getCalibrationAllIntArray(), groupStatus.getRed(),groupStatus.getGreen());

                }
                // Power is read from the device, not from its group.
                byte[] power = commandImp.PowerCMD((byte) device.getPower());
                if (power != null)
                    cmds.add(power);
                if (cmd != null)
                    cmds.add(cmd);
                cmds.add(mFunc.getSyncTimeData());
                device.sentCmdRead(cmds);
            }
        }

    }


    /**
     * Posts to the host's Handler a reset of the adapter to the current list, followed by a
     * redraw. Returns silently when there is no activity or Handler; a host that is not a
     * SelectLampActivity throws into the catch.
     */
    public void clearData() {
        try {
            SelectLampActivity activity = (SelectLampActivity) getActivity();
            if (activity == null) return;
            Handler mHandler = activity.getmHandler();
            if (mHandler == null) return;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (exAdpt != null) {
                        if (list != null)
                            exAdpt.setData(list);
                        exAdpt.notifyDataSetChanged();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes each group's power flag by group id and inserts every device of non-empty groups
     * through DeviceDAO. Runs on the calling thread and does nothing when list is null.
     */
    public void saveStatus() {


        if (list != null) {
            GroupStatusDAO groupStatusDAO = new GroupStatusDAO(getActivity());
            DeviceDAO deviceDAO = new DeviceDAO(getActivity());


            for (GroupStatus groupStatus : list) {
                groupStatusDAO.updatePowerStatus(groupStatus.getPower(), groupStatus.getId());

                if (groupStatus.getDeviceCount() > 0) {
                    for (Device device : groupStatus.getGroupDevice()) {
                        deviceDAO.insert(device);
                    }
                }
            }
            deviceDAO.close();
            groupStatusDAO.close();
        }
    }

    /**
     * Empties the current list object in place instead of replacing it, so any holder of the same
     * reference sees it empty.
     */
    public void ClearMemoryGroupData() {
        if (list != null)
            list.clear();
    }

    /**
     * Built with the no-argument constructor, so it is tied to the Looper of the thread that
     * creates the fragment.
     */
    private Handler mHandler = new Handler();


    @Override
    public void onResume() {
        // Starts the redraw loop immediately on each resume. Because onPause removes it, the loop
        // runs only while the fragment is resumed.
        mHandler.post(updateProgramImg);
        Log.d("go", "start update UI thread");
        super.onResume();
    }

    @Override
    public void onPause() {
        mHandler.removeCallbacks(updateProgramImg);
        Log.d("go", "remove update UI thread");

        super.onPause();
    }

    private Runnable updateProgramImg = new Runnable() {
        @Override
        public void run() {
            if (exAdpt != null)
                exAdpt.notifyDataSetChanged();
            Log.d("go", "update UI");
            // Reschedules itself, so the loop stops only through removeCallbacks in onPause.
            mHandler.postDelayed(this, 300000L);//5 min

        }
    };

}
