/*
 * Holds app-wide shared state and starts the device connection setup. The constructor creates the
 * Func and database singletons and two thread pools. onCreate waits 3000 ms on a timer,
 * initializes Twitter, then runs pingThreaed, which may refresh device reachability before calling
 * genSocketList to build one QueueSOcket per distinct non-null IP in pingFailList on
 * QUEUE_TASK_EXECUTOR. When that finishes, initQueue becomes true and observers added through
 * AddWQueueinit are notified. Activities share group, program and progress data through getters
 * and setters, and the lifecycle callbacks track whether SelectLampActivity is visible or
 * destroyed.
 */
package com.lorrilor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.lorrilor.custom_callback.Search_Call_back;
import com.lorrilor.custom_observable.QueueInitObservable;
import com.lorrilor.custom_view.TypefaceUtil;
import com.lorrilor.database.DatabaseManager;
import com.lorrilor.database.DeviceDAO;
import com.lorrilor.database.MyDBHelper;
import com.lorrilor.datastruct.Device;
import com.lorrilor.datastruct.GroupStatus;
import com.lorrilor.datastruct.Master;
import com.lorrilor.datastruct.ProgramEffect;
import com.lorrilor.datastruct.ProgramPoint;
import com.lorrilor.datastruct.Stop_Object;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;
import com.lorrilor.network.QueueSOcket;
import com.zaldarel.WelcomeActivity;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApp extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {


    private boolean IS_DEBUG = false;
    public List<GroupStatus> allGroup;
    public boolean forceStopService = false;
    /**
     * Keyed by IP. Each value also runs as a task on QUEUE_TASK_EXECUTOR, and entries leave the
     * table only through clearQueue.
     */
    public Hashtable<String, QueueSOcket> queueSOcketList = new Hashtable<>();
    public SelectLampActivity selectLampActivity;
    public Func mFunc;
    /**
     * True while Twitter.initialize is running on the init thread in onCreate, false once it
     * returns.
     */
    boolean initTwitter = true;
    public ExecutorService LIMITED_TASK_EXECUTOR;
    public ExecutorService QUEUE_TASK_EXECUTOR;
    GoogleApiClient mGoogleApiClient;
    private boolean DEBUG = false;
    private boolean search = false;
    private TwitterAuthConfig authConfig;

    /**
     * setPersent keeps persent at or below max.
     */
    private int persent = 0;
    private int max = 0;
    private long nextMove = 0;
    /**
     * This list is the input for genSocketThread. setPingFailList can replace it with any list,
     * including null, and clearPingFailList recreates it when it is null.
     */
    private List<String> pingFailList = new ArrayList<>();
    /**
     * Set true at the end of genSocketThread and reset only by clearInitQueue.
     */
    private boolean initQueue = false;
    private QueueInitObservable queueInitObservable = new QueueInitObservable();
    private boolean isRestore = false;
    private boolean fromWelcom = false;
    /**
     * These are static and are written only by the lifecycle callbacks, for SelectLampActivity
     * alone.
     */
    private static boolean isInterestingActivityVisible;
    private static boolean isInterestingActivityDestory;
    private GroupStatus nowGroup;

    private List<ProgramPoint> programPointList;
    private List<ProgramEffect> programEffectList;
    public String outside_url;

    private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

    /**
     * Runs before onCreate. FuncManager and DatabaseManager get their instances here so that
     * onCreate's FuncManager.getInstance() call finds one.
     */
    public MyApp() {
        search = false;
        FuncManager.initializeInstance(new Func(this));
        DatabaseManager.initializeInstance(new MyDBHelper(this, "", null, 0));

        LIMITED_TASK_EXECUTOR = Executors.newCachedThreadPool();
        QUEUE_TASK_EXECUTOR = Executors.newCachedThreadPool();
    }

    public boolean isInitQueue() {
        return initQueue;
    }

    public boolean isRestore() {
        return isRestore;
    }

    public void setRestore(boolean restore) {
        isRestore = restore;
    }

    public void clearInitQueue() {
        this.initQueue = false;
    }

    /**
     * Latches: once called with a WelcomeActivity, fromWelcom stays true and every later call
     * returns false. Until then, any other context gives true.
     */
    public boolean checkNeedRebot(Context now) {
        if (now instanceof WelcomeActivity)
            fromWelcom = true;

        return fromWelcom ? false : true;
    }

    public boolean isDEBUG() {
        return DEBUG;
    }

    /**
     * get all group list
     */
    public List<GroupStatus> getAllGroup() {
        return allGroup;
    }

    /**
     * set all group list
     */
    public void setAllGroup(List<GroupStatus> allGroup) {
        this.allGroup = allGroup;
    }

    /**
     * put queue into pool
     */
    public boolean genSocketList(List<String> IPlist) {
        // The join makes the caller block until genSocketThread has filled queueSOcketList and
        // notified observers. The result is true even if the join is interrupted.
        Thread thread = new Thread(genSocketThread);
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * clear queue pool
     */
    public void clearQueue() {
        // One shared Stop_Object goes into each socket's queue before the table is emptied. After
        // clear(), genSocketThread builds new QueueSOcket objects for those IPs instead of
        // reporting them as already in the pool.
        Stop_Object stop = new Stop_Object();
        for (Enumeration<String> e = queueSOcketList.keys(); e.hasMoreElements(); ) {
            String IP = e.nextElement();
            queueSOcketList.get(IP).put(stop);
        }

        queueSOcketList.clear();
    }

    public Hashtable<String, QueueSOcket> getQueueSOcketList() {
        return queueSOcketList;
    }

    /**
     * get ping module fail IP
     */
    public List<String> getPingFailList() {
        return pingFailList;
    }

    public void setPingFailList(List<String> pingFailList) {
        this.pingFailList = pingFailList;
    }

    /**
     * remove ping lose IP
     */
    public void clearPingFailList() {
        // Clears in place when the list exists, so any other holder of the same reference sees it
        // emptied; a null list is replaced with a new empty one.
        if (pingFailList != null)
            pingFailList.clear();
        else
            pingFailList = new ArrayList<>();
    }

    public String getOutside_url() {
        return outside_url;
    }

    public void setOutside_url(String outside_url) {
        this.outside_url = outside_url;
    }

    public long getNextMove() {
        return nextMove;
    }

    public void setNextMove(long nextMove) {
        this.nextMove = nextMove;
    }

    public int getPersent() {


        return persent;
    }

    private List<Thread> threadList = new ArrayList<>();

    @Override
    public void onTerminate() {
        // Order: the fail list is emptied, then every queue gets its stop object, then the
        // executor is shut down. Shutdown refuses new tasks but does not interrupt QueueSOcket
        // tasks that are already running.
        clearPingFailList();
        clearQueue();
        QUEUE_TASK_EXECUTOR.shutdown();
        super.onTerminate();

    }

    public void setPersent(int persent, int max) {
        // max is always overwritten, and persent is capped at it. For example, setPersent(120,
        // 100) stores 100 and setPersent(40, 100) stores 40.
        this.max = max;

        this.persent = persent > max ? max : persent;

    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public List<ProgramPoint> getProgramPointList() {
        return programPointList;
    }

    public void setProgramPointList(List<ProgramPoint> pointList) {
        this.programPointList = pointList;
    }

    public List<ProgramEffect> getProgramEffectList() {
        return programEffectList;
    }

    public void setProgramEffectList(List<ProgramEffect> programEffectList) {
        this.programEffectList = programEffectList;
    }

    public GroupStatus getNowGroup() {
        return nowGroup;
    }

    public void setNowGroup(GroupStatus nowGroup) {
        this.nowGroup = nowGroup;
    }

    public void handleUncaughtException(Thread thread, Throwable e) {


        // Prints the stack trace, then ends the whole process with exit status 1.
        e.printStackTrace();
        System.exit(1);
    }

    public boolean isInterestingActivityVisible() {

        return isInterestingActivityVisible;
    }

    @Override
    public void onCreate() {
        // Registered before anything else so the callbacks see the very first activity.
        registerActivityLifecycleCallbacks(this);

        // StrictMode is applied only when IS_DEBUG is set. The thread policy logs disk and network
        // use on the calling thread, and the VM policy kills the process on a leaked SQLite or
        // closable object.
        if (IS_DEBUG) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
        }


        super.onCreate();

        //init font from assets
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/RobotoCondensed-Regular.ttf");


        // This depends on the constructor having already called FuncManager.initializeInstance.
        mFunc = FuncManager.getInstance().getFunc(this);


        // The task runs once on the Timer's own background thread 3000 ms after onCreate, so app
        // startup does not wait for Twitter or the device checks.
        final Timer mTimer = new Timer();


        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {

                // init twitter, then start the device ping / socket setup
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        initTwitter = true;

                        TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);

                        TwitterConfig config = new TwitterConfig.Builder(getApplicationContext())
                                .logger(new DefaultLogger(Log.DEBUG))
                                .twitterAuthConfig(authConfig)
                                .debug(true)
                                .build();
                        Twitter.initialize(config);
                        initTwitter = false;
                    }
                });
                thread.start();
                // The join keeps the ping work below from starting until Twitter.initialize has
                // returned.
                try {
                    thread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                Log.d("go", "Twitter init ok");


                new Thread(pingThreaed).run();
                // one-shot task: let the timer's thread end
                mTimer.cancel();

            }
        }, 3000);

    }

    Runnable pingThreaed = new Runnable() {
        @Override
        public void run() {

            // The stored devices are read and the DAO closed before any network work begins.
            DeviceDAO deviceDAO = new DeviceDAO(getApplicationContext());
            List<Device> deviceList = deviceDAO.getAll();
            deviceDAO.close();
            String[] deviceStringList = mFunc.getDeviceListIP(deviceList);

            Master master = mFunc.readMaster();

            // The refresh is skipped and sockets are built straight from the current pingFailList
            // when there are no stored device IPs, no master or master SSID, or the phone's
            // current SSID differs from the master's. Otherwise mFunc.refresh runs over the device
            // IPs and genSocketList starts from its completion callback.
            if (deviceStringList == null || deviceStringList.length <= 0 || master == null ||
                    master.getSsid() == null || !mFunc.getCurrentSsid(getApplicationContext()).equals(master.getSsid()))
                genSocketList(getPingFailList());
            else {

                mFunc.refresh(getApplicationContext(), deviceStringList, new Search_Call_back() {
                    @Override
                    public void onRequestComplete() {
                        genSocketList(getPingFailList());
                    }
                });
            }


            return;
        }
    };
    /**
     * builds the socket queue pool from the ping fail IP list
     */
    Runnable genSocketThread = new Runnable() {
        @Override
        public void run() {
            Log.d("go", "gen Socket List start");
            mFunc.getAllDevice();
            // Null IPs are skipped, and an IP already in the table keeps its existing socket, so
            // repeated runs only add new IPs. For example, the list [A, null, A] creates one
            // socket, for A.
            for (String IP : getPingFailList()) {
                if (IP == null) continue;
                Log.d("go", "check IP: " + IP);
                if (!queueSOcketList.containsKey(IP)) {
                    QueueSOcket qt = new QueueSOcket(IP);
                    queueSOcketList.put(IP, qt);
                    QUEUE_TASK_EXECUTOR.execute(qt);
                    Log.d("go", "put a new Socket: " + IP + " Thread in pool  Hashtable size:" + queueSOcketList.size());
                } else {
                    Log.d("go", IP + " alread in pool");
                }
            }
            Log.d("go", "gen Socket List finish");
            // initQueue is set before setData so that notified observers already read
            // isInitQueue() as true.
            initQueue = true;
            queueInitObservable.setData();
        }
    };

    public boolean isSearch() {
        return search;
    }

    public void setSearch(boolean search) {
        this.search = search;
    }


    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        this.mGoogleApiClient = googleApiClient;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // isInterestingActivityDestory is false from SelectLampActivity's creation until its
        // destruction.
        if (activity instanceof SelectLampActivity)
            isInterestingActivityDestory = false;
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Visible counts from onResume until onStop, so a paused but not yet stopped
        // SelectLampActivity still reads as visible.
        if (activity instanceof SelectLampActivity)
            isInterestingActivityVisible = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

        if (activity instanceof SelectLampActivity)
            isInterestingActivityVisible = false;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof SelectLampActivity)
            isInterestingActivityDestory = true;
    }

    /**
     * Observers added here are notified through queueInitObservable.setData() when genSocketThread
     * finishes building the pool.
     */
    public void AddWQueueinit(Observer observer) {
        queueInitObservable.addObserver(observer);
    }

    public void removeQueueuinit(Observer observer) {
        queueInitObservable.deleteObserver(observer);
    }
}
