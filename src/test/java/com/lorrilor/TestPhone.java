package com.lorrilor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrilor.database.DatabaseManager;
import com.lorrilor.database.MyDBHelper;
import com.lorrilor.function.FuncManager;
import com.lorrilor.value.Define_Value;
import com.lorrilor.value.Utils;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.CloudServer;
import standin.LampStandIn;

/**
 * The host's part for tests and the launcher: starts the stand-ins (the cloud server, and the
 * lamp whose access point the phone joins at the address the lamp setting points to), gives the
 * phone's Wi-Fi and the location permission, drives the main looper, and resets the app's
 * process-wide singletons after each test, as a new process would.
 */
public class TestPhone extends ExternalResource {
    public static final String LAMP_AP_IP = "127.0.0.2";
    public static final String PHONE_IP = "127.0.0.1";
    public CloudServer cloud;
    public LampStandIn apLamp;
    private final List<LampStandIn> lamps = new ArrayList<>();
    private long started;

    @Override
    protected void before() throws Throwable {
        started = System.currentTimeMillis();
        Define_Value.Default_IP = LAMP_AP_IP;
        // animations run through the views' own drawing, as on a phone
        ShadowView.setUseRealViewAnimations(true);
        // the content providers the manifest declares start with the app, as on a phone
        Context app = RuntimeEnvironment.getApplication();
        // Class.forName fails the test at once if the manifest names a provider class that is not
        // on the classpath.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        // Port 18090 is fixed, so only one cloud can run per JVM. after() stops it before the next
        // before() binds it again.
        cloud = new CloudServer(18090);
        cloud.start();
        // The access-point lamp goes into lamps like any other, so after() stops it too.
        apLamp = lamp(LAMP_AP_IP);
        // Give the SSID without quotes; onWifi adds them.
        onWifi("HomeNet", PHONE_IP);
        // The app's location permission checks pass with no prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Override
    protected void after() {
        // MyApp's start-up task (3 s after the app is made) opens and closes the database: it ends
        // in this test, not against the next test's fresh DatabaseManager
        try {
            // Sleeps until 4 s after before() began, a second past the task's 3 s. A test that
            // took 1.5 s sleeps 2.5 s; one over 4 s does not sleep.
            Thread.sleep(Math.max(0, started + 4000 - System.currentTimeMillis()));
        } catch (InterruptedException ignored) {
        }
        // This also stops lamps a test added through lamp(), so their addresses are free for the
        // next test.
        for (LampStandIn lamp : lamps)
            lamp.stop();
        cloud.stop();
        // The next test builds these again against its own application, instead of one left from
        // this test.
        reset(DatabaseManager.class, "instance");
        reset(FuncManager.class, "instance");
        reset(MyDBHelper.class, "database");
        // the click-debounce times in Utils: a sign-in's skip click in the next test may fall
        // within the last test's second on the looper clock
        for (Field f : Utils.class.getDeclaredFields()) {
            // Only long fields are reset, and reset() sets them to 0.
            if (f.getType() == long.class)
                reset(Utils.class, f.getName());
        }
    }

    private static void reset(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            // Static fields only, so the target is null. A long takes 0L because a primitive field
            // cannot hold null; any other type takes null.
            f.set(null, f.getType() == long.class ? (Object) 0L : null);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the run instead of leaving state behind for the
            // next test.
            throw new IllegalStateException(e);
        }
    }

    /** Another lamp on this machine, at its own loopback address. */
    public LampStandIn lamp(String ip) throws Exception {
        // Started before it is kept, so a lamp that fails to start is not stopped later.
        LampStandIn lamp = new LampStandIn(ip);
        lamp.start();
        lamps.add(lamp);
        return lamp;
    }

    /** The phone joins the Wi-Fi ssid with the address ip. */
    public void onWifi(String ssid, String ip) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        // Android reports an SSID wrapped in double quotes, so app code that strips or compares
        // them sees the real form.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(info).setInetAddress(java.net.InetAddress.getByName(ip));
        shadowOf(info).setSupplicantState(android.net.wifi.SupplicantState.COMPLETED);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Both the per-type entry and the active network are set, so code reading either one sees
        // Wi-Fi connected.
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** Runs the main looper, 100 ms of its clock a turn, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // The timeout is wall-clock time, not looper time. Each turn advances the looper 100 ms
        // but takes at least 20 ms of real time, so a 10 s timeout allows up to 500 turns, about
        // 50 s of looper time.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Gives socket threads and AsyncTask workers real time to run between turns.
            Thread.sleep(20);
        }
        // Runs whatever is already due once more, so tasks posted along with the change the
        // condition saw have run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user has started the app from its launcher icon, so its screens don't restart it. */
    public static void launched() {
        // create() only: the activity is made but never started, resumed or shown.
        Robolectric.buildActivity(com.zaldarel.WelcomeActivity.class).create();
    }

    /** A peer on address:port (0 for any port) that reads each request and hangs up, until closed. */
    public static java.net.ServerSocket hangingUpPeer(String address, int port) throws java.io.IOException {
        // Port 0 picks a free port; read it back with getLocalPort(). The backlog is 50.
        final java.net.ServerSocket peer = new java.net.ServerSocket(port, 50, java.net.InetAddress.getByName(address));
        new Thread(() -> {
            try {
                while (true) {
                    // accept() throws once peer is closed, which ends the loop and the thread.
                    java.net.Socket s = peer.accept();
                    // Reads once, at most 256 bytes, and closes without replying.
                    s.getInputStream().read(new byte[256]);
                    s.close();
                }
            } catch (java.io.IOException closed) {
            }
        }).start();
        return peer;
    }

    /** The controller of the activity that next() built last. */
    public static ActivityController<? extends Activity> nextController;

    /** Waits for the activity to start another one, and builds and shows that one. */
    public static Activity next(Activity from, long timeoutMs) throws Exception {
        // A one-slot array, so the anonymous Callable can hand the intent out.
        final Intent[] started = new Intent[1];
        final android.app.Application app = RuntimeEnvironment.getApplication();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each call takes the next started intent off the shadow's queue, so an intent
                // seen here is gone for later calls.
                started[0] = shadowOf(app).getNextStartedActivity();
                return started[0] != null;
            }
        }, timeoutMs);
        // Built with the started intent, so its extras reach the new activity. setup() creates,
        // starts, resumes and shows it.
        nextController = Robolectric.buildActivity(classOf(started[0]), started[0]).setup();
        return nextController.get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        // The intent must name its component; only explicit intents work here.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** The texts the screen shows. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only this view's own visibility counts. INVISIBLE and GONE both skip the view and
        // everything under it.
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        // Empty texts are left out. Buttons and edit fields are TextViews, so their texts count
        // too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Depth-first, in child order, so the list follows the layout's order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
