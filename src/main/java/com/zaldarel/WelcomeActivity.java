/*
 * Splash screen that spins a search icon, gets location permission on Android O and later, then
 * routes to login, Wi-Fi setup or the lamp list. Once permission is settled, onResume leads to
 * oNResumeMethod. That method waits for the application's init queue, may ping saved lamps to
 * rebuild sockets, and schedules nextPage. The splash therefore lasts about ANIMATIONTIME counted
 * from StartAnimationTime, which onPostCreate sets. Several paths may schedule nextPage, so it
 * returns early once the activity is finishing. onPause removes the init-queue registration that
 * oNResumeMethod makes.
 */
package com.zaldarel;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.lorrilor.MyApp;
import com.lorrilor.R;
import com.lorrilor.SelectLampActivity;
import com.lorrilor.custom_callback.Search_Call_back;
import com.lorrilor.custom_enum.AddLampFromType;
import com.lorrilor.custom_interface.NoticeDialogListener;
import com.lorrilor.database.AccountDAO;
import com.lorrilor.database.DeviceDAO;
import com.lorrilor.database.MasterDAO;
import com.lorrilor.datastruct.Account;
import com.lorrilor.datastruct.Device;
import com.lorrilor.datastruct.Master;
import com.lorrilor.function.DataFunction;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;
import com.zaldarel.fragment.ConfirmDialogFragment;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class WelcomeActivity extends AppCompatActivity implements Observer,NoticeDialogListener {
    /**
     * Minimum splash length in milliseconds; each scheduling path subtracts the time already spent
     * since StartAnimationTime.
     */
    private final long ANIMATIONTIME = 5000;
    /**
     * Set in onPostCreate, right after initUI starts the spin.
     */
    private long StartAnimationTime;
    /**
     * Created with the activity on its thread, so every runnable posted here runs on that thread,
     * including those posted from the refresh callback.
     */
    private Handler mHander = new Handler();
    private RotateAnimation mAnimation;
    private Func mFunc;

    @Override
    protected void onResume() {
        super.onResume();
        // Below Android O the permission check is skipped and startup goes straight on. From O on,
        // the first resume that has neither fine nor coarse location asks for fine location with
        // request code 1. Once a result has set alreadRequest, a resume with both still denied
        // shows a dialog leading to the app's settings page instead of asking again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (alreadRequest) {//請求過了。
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(2,getString(R.string.permission_note),getString(R.string.permission_setting),
                            getString(R.string.permission_setting_button),getString(R.string.cancel));
                    dialog.show(getSupportFragmentManager(), "MSG");
                } else {
                    oNResumeMethod();
                }
            } else {//還沒請求過。
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }else{
                    oNResumeMethod();
                }
            }
        }else {
            oNResumeMethod();
        }
    }
    //获获取权限结果的回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Marks the request as made whatever the outcome, so a later resume with permission still
        // denied shows the settings dialog rather than requesting again.
        alreadRequest = true;
        switch (requestCode) {
            case 1:
                // An empty result array, which Android delivers when the request is interrupted,
                // is treated like a denial.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {//允许获取权限
                    oNResumeMethod();
                }
                break;
            default:
                break;
        }
    }

    private void oNResumeMethod(){
        // If the application's init queue is not ready, this activity registers with it and waits.
        // Otherwise startup goes on. A pending restore is cleared before pinging so that it runs
        // once.
        if(((MyApp)getApplication()).isInitQueue()){
            if(((MyApp)getApplication()).isRestore()){
                ((MyApp)getApplication()).setRestore(false);
                pingDataBaseLampIp();
            }else {
                // Remaining splash time. For example, a start at 10000 ms checked at 11200 ms
                // gives 10000 + 5000 - 11200 = 3800 ms.
                long nextTime = StartAnimationTime + ANIMATIONTIME - System.currentTimeMillis();
                mHander.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nextPage();
                    }
                }, nextTime);
            }
        }else {
            ((MyApp)getApplication()).AddWQueueinit(this);
        }
    }

    @Override
    protected void onPause() {
        ((MyApp)getApplication()).removeQueueuinit(this);
        super.onPause();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        //SetKeepScreenOn
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must be set here, before onResume, because the ping path and the SSID check both use
        // mFunc.
        mFunc = FuncManager.getInstance().getFunc(this);

        ((MyApp)getApplication()).checkNeedRebot(this);
    }

    //判断service是否开启
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initUI();
        StartAnimationTime = System.currentTimeMillis();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Init UI method
     */
    private void initUI() {
        final ImageView image = (ImageView)findViewById(R.id.search);
        Matrix m = image.getImageMatrix();
        RectF viewRect = new RectF();
        RectF drawableRect = new RectF(image.getDrawable().getBounds());
        m.mapRect(viewRect, drawableRect);
        // Spins the icon about its own centre from 0 to 358 degrees every 1600 ms at constant
        // speed, repeating forever, so the animation ends only when nextPage cancels it.
        mAnimation = new RotateAnimation(0, 358, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mAnimation.setDuration(1600);
        mAnimation.setFillEnabled(true);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.setRepeatCount(Animation.INFINITE);
        image.startAnimation(mAnimation);
        image.setImageMatrix(m);

        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Cancel in nextPage triggers this after the splash is finishing, so this call
                // returns at once.
                nextPage();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }


    private Thread mPingThread = new Thread(new Runnable() {
        @Override
        public void run() {
            pingDataBaseLampIp();
        }
    });
    private boolean alreadRequest = false;

    //Ping database ip for change socket
    private void pingDataBaseLampIp(){
        // Collects the IPs of every stored device, closing the DAO before any network work starts.
        DeviceDAO mDeviceDAO = new DeviceDAO(this);
        List<Device> mList = mDeviceDAO.getAll();
        mDeviceDAO.close();
        final String[] lampIps = mFunc.getDeviceListIP(mList);

        Master master = mFunc.readMaster();
        // Lamps are pinged only when there are saved IPs and the phone's current SSID matches the
        // stored master's. In every other case the splash just waits out its remaining time.
        if(lampIps == null || lampIps.length<=0 || master==null || master.getSsid() == null ||
                !mFunc.getCurrentSsid(this).equals(master.getSsid())){
            mHander.post(new Runnable() {
                @Override
                public void run() {
                    long nextTime=StartAnimationTime+ANIMATIONTIME-System.currentTimeMillis();
                    // Clamped so a splash that already ran past 5000 ms moves on at once; for
                    // example, 5600 ms elapsed gives -600, which becomes 0.
                    if(nextTime<0){
                        nextTime=0;
                    }
                    mHander.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nextPage();
                        }
                    },nextTime);
                }
            });
        }else {
            //check lamp status
            mFunc.refresh(this, lampIps, new Search_Call_back() {
                @Override
                public void onRequestComplete() {
                    ((MyApp)getApplicationContext()).genSocketList(((MyApp)getApplicationContext()).getPingFailList());
                    mHander.post(new Runnable() {
                        @Override
                        public void run() {
                            long nextTime = StartAnimationTime + ANIMATIONTIME - System.currentTimeMillis();
                            if (nextTime < 0) {
                                nextTime = 0;
                            }
                            mHander.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    nextPage();
                                }
                            }, nextTime);
                        }
                    });

                }
            });
        }
    }
    private void nextPage() {
        // Several callers may schedule this (permission result and onResume, animation end); only
        // the first leaves the splash.
        if (isFinishing()) {
            return;
        }
        AccountDAO accountDAO = new AccountDAO(this);
        List<Account> accounts = accountDAO.getAll();
        accountDAO.close();
        // With no stored account, the user goes to LoginActivity. With an account but no stored
        // master, Wi-Fi setup opens with fromType Login saved in DataFunction. Otherwise the lamp
        // list opens with fromType Login as an intent extra.
        if(accounts == null || accounts.size() == 0){
            startActivity(new Intent(this, LoginActivity.class));
        }else {
            MasterDAO masterDAO = new MasterDAO(this);
            List<Master> masters = masterDAO.getAll();
            masterDAO.close();
            if (masters == null || masters.size() == 0) {
                Intent mIntent = new Intent(this, SetUpWiFiActivity.class);
                new DataFunction(this).saveFromType(AddLampFromType.Login.getValue());
                startActivity(mIntent);
            } else {
                startActivity(new Intent(this, SelectLampActivity.class).putExtra("fromType", AddLampFromType.Login.getValue()));
            }
        }
        // Stops the endless spin before the splash closes.
        mAnimation.cancel();
        finish();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Observer callback that schedules nextPage after the rest of the splash time, the same
        // way the ready-queue path in oNResumeMethod does.
        long nextTime = StartAnimationTime + ANIMATIONTIME- System.currentTimeMillis();
        mHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                nextPage();
            }
        }, nextTime);
    }

    @Override
    public void onDialogPositiveClick() {
        //去setting權限
        startInstalledAppDetailsActivity(this);
    }
    /**
     * Opens the system detail settings for this package so the user can grant location there. It
     * runs in a new task that keeps no history and stays out of recents. Coming back resumes the
     * splash, and onResume checks the permission again.
     */
    public void startInstalledAppDetailsActivity(Activity context) {
        if (context == null) return;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }
    @Override
    public void onDialogNegativeClick() {
        // Declining the settings dialog continues startup without location permission.
        oNResumeMethod();
    }
}
