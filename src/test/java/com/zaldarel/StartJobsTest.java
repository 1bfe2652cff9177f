/*
 * Robolectric tests that start WelcomeActivity and check which screen it opens next, depending on
 * a saved account, a saved master network, a saved lamp and the answer to the location permission
 * request. Each test stores its data through the DAOs or FuncManager before building the splash,
 * so the data is in place when the splash starts. Results are read from the started-activity
 * intents, the splash's finishing state and MyApp's start-up queue flags.
 */
package com.zaldarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.lorrilor.MyApp;
import com.lorrilor.SelectLampActivity;
import com.lorrilor.TestPhone;
import com.lorrilor.custom_enum.AccountType;
import com.lorrilor.database.AccountDAO;
import com.lorrilor.database.DeviceDAO;
import com.lorrilor.datastruct.Account;
import com.lorrilor.datastruct.Device;
import com.lorrilor.function.FuncManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** First start and splash routing, and the start-up connection pool. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    @Rule
    public final TestPhone phone = new TestPhone();

    /**
     * The cast requires Robolectric's application to be a MyApp; any other class makes every test
     * fail with a ClassCastException when the test object is created.
     */
    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();

    /**
     * Inserts one Google-type account and closes the DAO; the tests that route past sign-in call
     * this before the splash is built.
     */
    private void saveAccount() {
        Account account = new Account();
        account.setAccount_type(AccountType.Google.getValue());
        account.setAccount_id("1077");
        account.setName("Ann");
        AccountDAO dao = new AccountDAO(app);
        dao.insert(account);
        dao.close();
    }

    private static AlertDialog settingsDialog(WelcomeActivity splash) throws Exception {
        // Waits up to 2000 for the fragment tagged "MSG", then casts it to a support
        // DialogFragment holding an AlertDialog; any other type there throws ClassCastException.
        TestPhone.waitFor(() -> splash.getSupportFragmentManager().findFragmentByTag("MSG") != null, 2000);
        return (AlertDialog) ((DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("MSG")).getDialog();
    }

    @Test
    public void refusedLocationOffersAppSettingsThenGoesOnToSignIn() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // setup() runs the splash through create and resume, and the permission request is made
        // during that run, as the next assertion checks.
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity splash = controller.get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // This drains the permission dialog's intent, so the next read of started activities
        // returns only the settings intent.
        shadowOf(app).getNextStartedActivity(); // the system's permission dialog

        // the user refuses; the system's permission dialog had paused the splash
        controller.pause();
        // The result arrives between pause and resume, in the same order as when the system dialog
        // closes.
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        controller.resume();
        settingsDialog(splash).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.lorrilor", settings.getDataString());

        // back from the settings without allowing it, the user says no and the app goes on
        controller.pause().resume();
        settingsDialog(splash).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(LoginActivity.class, TestPhone.next(splash, 20000).getClass());
    }

    @Test
    public void accountWithoutMasterGoesToWifiSetup() throws Exception {
        saveAccount();
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // With an account but no saved master network, the next screen is SetUpWiFiActivity.
        assertEquals(SetUpWiFiActivity.class, TestPhone.next(splash, 20000).getClass());
    }

    @Test
    public void accountAndMasterGoToLampList() throws Exception {
        saveAccount();
        FuncManager.getInstance().getFunc(app).saveMaster("HomeNet", "pass1234", "WPA2PSK/AES");
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(SelectLampActivity.class, TestPhone.next(splash, 20000).getClass());
        // After routing to the lamp list, the start-up queue is initialised and holds no sockets.
        assertTrue(app.isInitQueue());
        assertTrue(app.getQueueSOcketList().isEmpty());
    }

    @Test
    public void savedLampStopsStartUpAtHiddenPowerCommand() throws Exception {
        saveAccount();
        Device lamp = new Device();
        lamp.setSn("KD0001");
        // The lamp is stored with TestPhone.LAMP_AP_IP so the start-up ping reaches an address the
        // test knows.
        lamp.setIp(TestPhone.LAMP_AP_IP);
        DeviceDAO dao = new DeviceDAO(app);
        dao.insert(lamp);
        dao.close();
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // MyApp's ping reads the saved lamps 3 s after start; each read sets the lamp's power,
        // which builds CommandImp.PowerCMD (Byte.decode("")) and ends the start-up thread
        final long end = System.nanoTime() + 5000000000L;
        // The condition turns true only once 5 s have passed, so this blocks for at least 5 s,
        // past the 3 s ping, with 8000 as the limit.
        TestPhone.waitFor(() -> System.nanoTime() > end, 8000);
        // The start-up queue was never initialised, no screen was started and the splash stays
        // open.
        assertFalse(app.isInitQueue());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void screenReachedWithoutSplashRestartsThroughIt() throws Exception {
        // LoginActivity is built without passing through the splash first.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
        // The restart must carry FLAG_ACTIVITY_CLEAR_TASK so the splash starts in a fresh task.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(login.isFinishing());
    }

    @Test
    public void splashStartsTheNextScreenOnce() throws Exception {
        // the splash runs out and its spin is cancelled: one sign-in screen
        WelcomeActivity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TestPhone.waitFor(splash::isFinishing, 20000);
        TestPhone.waitFor(() -> true, 0);
        // The first read must be the sign-in screen and the second must be null, which proves only
        // one screen was started.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());

        // location granted on first launch: the answer and the resume that follows it
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(app).getNextStartedActivity(); // the system's permission dialog
        controller.pause();
        // The grant is delivered only after the app has initialised its start-up queue.
        TestPhone.waitFor(app::isInitQueue, 10000); // the user answers once the app has started up
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        controller.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        TestPhone.waitFor(controller.get()::isFinishing, 20000);
        TestPhone.waitFor(() -> true, 0);
        // Granting the permission followed by the resume must still lead to exactly one sign-in
        // screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
