/*
 * Creates a new lamp group. The screen proposes the first free numbered group name and lists the
 * devices of the group named "Default Group" so lamps can be ticked. On Add it inserts a
 * GroupStatus row, then moves the ticked devices into it through DeviceDAO. The default group ID,
 * name number and device list are saved on instance save and restored instead of queried again.
 * After a save, a progress dialog shows for two seconds before the activity finishes.
 */
package com.lorrilor;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorrilor.Adapter.Add_Group_Adapter;
import com.lorrilor.custom_enum.ResultType;
import com.lorrilor.database.DeviceDAO;
import com.lorrilor.database.GroupStatusDAO;
import com.lorrilor.datastruct.Device;
import com.lorrilor.datastruct.GroupStatus;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;
import com.zaldarel.fragment.ProgressDialogFragment;

import java.util.ArrayList;

public class Add_Group_Activity extends AppCompatActivity {

    private ArrayList<Device> deviceList;
    private EditText group_name;
    /**
     * The number used inside the proposed group name, not a database ID.
     */
    private int groupid=0;
    private Func mFunc;
    private ProgressDialogFragment progressDialogFragment;
    /**
     * ID of the "Default Group" row; when it is -1, deviceList stays null.
     */
    private long Defaultid;
    private Button btnAdd;
    /**
     * Posts the delayed dismiss-and-finish step after a save.
     */
    private Handler mHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);
        mFunc = FuncManager.getInstance().getFunc(this);
        mHandler    = new Handler();
        initToolbar();
        initEditText(savedInstanceState);
        initButton();
        initRecycleView(savedInstanceState);
        // Set up front, so every exit, Cancel included, reports NEED_REFRESH to the caller.
        setResult(ResultType.NEED_REFRESH.getValue());
    }

    @Override
    protected void onResume() {
        if (((MyApp) getApplication()).checkNeedRebot(this)){
            mFunc.restartAPP(this);
        }
        super.onResume();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception from dismissing is ignored so that super.onDestroy still runs.
            if (progressDialogFragment != null && progressDialogFragment.getShowsDialog()){
                progressDialogFragment.dismiss();
            }
        } catch (Exception e){}
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("Defaultid",Defaultid);
        outState.putInt("groupid",groupid);
        // Saving the device list as parcelables keeps the tick state across recreation.
        outState.putParcelableArrayList("deviceList",deviceList);
        super.onSaveInstanceState(outState);
    }

    private void initRecycleView(Bundle bundle) {
        if (bundle == null){
            // The devices come from the database only on a fresh start; after recreation they come
            // from the bundle.
            Defaultid = getDefaultGroupID();
            if (Defaultid != -1)
                deviceList = (ArrayList<Device>) new DeviceDAO(this).getByGroup(Defaultid);
        } else {
            Defaultid = bundle.getLong("Defaultid");
            deviceList = bundle.getParcelableArrayList("deviceList");
        }
        RecyclerView group = (RecyclerView) findViewById(R.id.default_group_list);
        Add_Group_Adapter adapter = new Add_Group_Adapter(this,deviceList);
        group.setAdapter(adapter);
        group.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initEditText(Bundle savedInstanceState) {
        String s;
        if (savedInstanceState == null) {
            GroupStatusDAO groupStatusDAO = new GroupStatusDAO(this);
            // Tries names numbered 1 to 99 and stops at the first one with no ID above 0. For
            // example, if names 1 and 2 exist, groupid becomes 3; if all are taken, it ends at 99.
            for (int i = 1; i < 100; i++) {
                groupid = i;
                s = String.format(getString(R.string.new_group_name), groupid);
                if (groupStatusDAO.getIDByGroup(s) < 1) {
                    break;
                }
            }
            groupStatusDAO.close();
        } else {
            groupid = savedInstanceState.getInt("groupid");
        }
        s = String.format(getString(R.string.new_group_name), groupid);
        group_name = (EditText)findViewById(R.id.group_name);
        group_name.setText(s);
        group_name.setMaxLines(1);
        mFunc.setTextFontFamily(group_name,true);
        // Any editor action, such as Done, acts as a tap on Add; returning false lets the default
        // key handling go on.
        group_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                btnAdd.performClick();
                return false;
            }
        });
    }

    private void initButton() {
        final Button btnCancel  = (Button) findViewById(R.id.cancel);
        btnAdd = (Button) findViewById(R.id.add);
        mFunc.setTextFontFamily(btnCancel,false);
        mFunc.setTextFontFamily(btnAdd,false);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: name already exists, then blank after trimming, then no
                // lamp ticked.
                if (checkGroupName(group_name.getText().toString())){
                    mFunc.showSnackBar(view,String.format(getString(R.string.group_exist_message),group_name.getText().toString()),BaseTransientBottomBar.LENGTH_SHORT);
                } else if(group_name.getText().toString().trim().equals("")) {
                    mFunc.showSnackBar(view,getString(R.string.group_empty_alert),BaseTransientBottomBar.LENGTH_SHORT);
                } else {
                    // Stays false if isCheck throws, so the progress dialog and finish are
                    // skipped.
                    boolean checck = false;
                    try {
                        checck = isCheck();
                        if (!checck){
                            mFunc.showSnackBar(btnAdd,getString(R.string.select_at_least_1_lamp),BaseTransientBottomBar.LENGTH_LONG);
                        }else {
                            long new_groupid = insertGroup();
                            // An ID of -1 skips moving devices, but checck is still true, so the
                            // screen still shows the dialog and closes.
                            if (new_groupid != -1) {
                                updateLampGroup(new_groupid);
                            }
                        }
                    } catch (Exception e){
                    } finally {
                        if (checck) {
                            progressDialogFragment = new ProgressDialogFragment();
                            progressDialogFragment.show(getSupportFragmentManager(), "loading");
                            // After 2000 ms the dialog is dismissed and the activity finishes,
                            // whether the insert worked or not.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (progressDialogFragment != null && progressDialogFragment.getShowsDialog()) {
                                            progressDialogFragment.dismiss();
                                        }
                                    } catch (Exception e) {
                                    }
                                    finish();
                                }
                            }, 2000);
                        }
                    }

                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Any exception from the lookup counts as "name not taken".
     */
    private boolean checkGroupName(String groupName) {
        boolean isExist = false;
        try {
            GroupStatusDAO groupStatusDAO = new GroupStatusDAO(this);
            isExist = groupStatusDAO.getByGroup(groupName);
            groupStatusDAO.close();
        } catch (Exception e) {
            isExist = false;
        }

        return isExist;
    }

    //建立群組
    private long insertGroup() {
        // A new group starts with fixed angle, intensity and mode values.
        GroupStatus groupStatus = new GroupStatus();
        groupStatus.setGroup_name(group_name.getText().toString());
        groupStatus.setAngle(265);
        groupStatus.setIntensity(127);
        groupStatus.setMode(0);
        GroupStatusDAO groupStatusDAO = new GroupStatusDAO(this);
        long id = groupStatusDAO.insert(groupStatus).getId();
        groupStatusDAO.close();
        return id;
    }

    //取得default id
    public long getDefaultGroupID(){
        long id;
        GroupStatusDAO groupStatusDAO=new GroupStatusDAO(this);
        id=groupStatusDAO.getIDByGroup("Default Group");
        groupStatusDAO.close();
        return id;
    }

    /**
     * Each ticked device is switched on with power 1 and reassigned to the new group, then written
     * back through insert.
     */
    private void updateLampGroup(long new_groupid) {
        DeviceDAO deviceDAO = new DeviceDAO(this);
        for (Device device : deviceList) {
            if (device.isCheck()) {
                device.setPower(1);
                device.setGroup_id((int)new_groupid);
                deviceDAO.insert(device);
            }
        }
        deviceDAO.close();
    }

    //檢查是否有勾選燈具
    private boolean isCheck() {
        for (Device device : deviceList) {
            if (device.isCheck()) {
                return true;
            }
        }
        return  false;
    }
}
