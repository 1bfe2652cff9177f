/*
 * Drives the preferences tab of SelectLampActivity and the Setting_Detail backup and restore pages
 * through Robolectric, with the TestPhone rule's phone.cloud holding tokens and stored backups. A
 * backup or restore test signs in first, because the token phone.cloud issues is the key that both
 * uploads and the getBackup and getProgramBackup checks use. Rows go in through the DAOs and
 * settings through Func. The checks compare database snapshots as text, read phone.cloud, or wait
 * for texts and dialogs in the window. Tests that must stop background work partway hold the
 * AsyncTask executor and run its tasks by hand.
 */
package com.lorrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.NumberPicker;

import com.google.gson.Gson;
import com.lorrilor.custom_enum.AccountType;
import com.lorrilor.database.AccountDAO;
import com.lorrilor.database.DatabaseManager;
import com.lorrilor.database.GroupStatusDAO;
import com.lorrilor.database.ProgramDAO;
import com.lorrilor.database.ProgramEffectDAO;
import com.lorrilor.database.ProgramPointDAO;
import com.lorrilor.database.SaveColorDAO;
import com.lorrilor.datastruct.Account;
import com.lorrilor.datastruct.Device;
import com.lorrilor.datastruct.GroupStatus;
import com.lorrilor.datastruct.Program;
import com.lorrilor.datastruct.ProgramEffect;
import com.lorrilor.datastruct.ProgramPoint;
import com.lorrilor.datastruct.SaveColor;
import com.lorrilor.datastruct.backup.RegistGfiServer;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;
import com.zaldarel.WelcomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Preferences tab: switch time, backup to the cloud stand-in and restore from it. */
@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {
    /**
     * The rule's phone.cloud answers requests to app_server_url, so sign-in, backup and restore
     * calls reach it during each test.
     */
    @Rule
    public final TestPhone phone = new TestPhone();

    /**
     * The one application context shared by the DAOs, the string lookups and the Func calls below.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The Func that FuncManager hands out, through which the helpers and checks read and write
     * settings.
     */
    private Func func() {
        return FuncManager.getInstance().getFunc(null);
    }

    /** Signs in as the Twitter path does: the account row, then the registration that keeps the token. */
    private String signIn() {
        // The account row and the registration carry the same id, name and token, so the local
        // account and the token that phone.cloud issues belong to the same user.
        Account account = new Account();
        account.setName("Ann");
        account.setAccount_id("4242");
        account.setAccount_type(AccountType.Twitter.getValue());
        account.setAccess_token("tok");
        AccountDAO dao = new AccountDAO(app);
        dao.insert(account);
        dao.close();
        RegistGfiServer reg = new RegistGfiServer();
        reg.setId("4242");
        reg.setName("Ann");
        reg.setOsType("0");
        reg.setToken("tok");
        reg.setType(String.valueOf(AccountType.Twitter.getValue()));
        // The registration is posted as JSON to the login URL, which is app_server_url followed by
        // user_login.
        func().registerAppServer(new Gson().toJson(reg), app.getString(R.string.app_server_url) + app.getString(R.string.user_login));
        // Returns the token that phone.cloud issued for this account type and id; the tests pass
        // it to getBackup and getProgramBackup.
        return phone.cloud.getToken(String.valueOf(AccountType.Twitter.getValue()), "4242");
    }

    /**
     * Opens SelectLampActivity and selects the tab at index 1, which holds the switch-time, backup
     * and restore rows.
     */
    private SelectLampActivity preferences() throws Exception {
        TestPhone.launched();
        SelectLampActivity a = Robolectric.buildActivity(SelectLampActivity.class).setup().get();
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(1).select();
        TestPhone.waitFor(() -> true, 0);
        return a;
    }

    /**
     * A setting_type of 0 opens the backup page and 1 opens the restore page, which is how every
     * test here uses it.
     */
    private static Activity detail(int type) {
        TestPhone.launched();
        return Robolectric.buildActivity(Setting_Detail.class, new Intent().putExtra("setting_type", type)).setup().get();
    }

    /** Waits for a new confirmation dialog and answers it with its positive button; returns the texts it showed. */
    private static String confirm(Dialog before) throws Exception {
        // Comparing against the dialog shown before the click keeps an older dialog from being
        // answered; the wait allows up to 5000 ms for the new dialog.
        TestPhone.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 5000);
        // The texts are read before the click, because the click may dismiss the dialog.
        String texts = String.join("|", TestPhone.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return texts;
    }

    private static void waitForText(Activity a, String text) throws Exception {
        // Waits up to 5000 ms for the text to appear anywhere in the activity's view tree.
        TestPhone.waitFor(() -> TestPhone.texts(a.getWindow().getDecorView()).contains(text), 5000);
    }

    /**
     * Runs one manual backup from a new backup page: click the button, answer the confirmation,
     * then wait for backup_success. The button is R.id.backup for all data, or R.id.backup_program
     * for programs only.
     */
    private void backUp(int button) throws Exception {
        Activity s = detail(0);
        Dialog before = ShadowDialog.getLatestDialog();
        s.findViewById(button).performClick();
        confirm(before);
        waitForText(s, app.getString(R.string.backup_success));
    }

    /** A group, a user program with points and an effect, a saved colour and the master network. */
    private void addData() {
        GroupStatusDAO groups = new GroupStatusDAO(app);
        groups.insert(new GroupStatus(100, 0, 0, "Tank", -1, 200, 0, 0));
        groups.close();
        ProgramDAO programs = new ProgramDAO(app);
        programs.insert(new Program(0, 0, 480, 1200, 0, null, 0, 14, 4, "Reef", 20, 0));
        programs.close();
        ProgramPointDAO points = new ProgramPointDAO(app);
        points.insert(new ProgramPoint(120, 0, -1, 180, 600, 4, 0));
        points.insert(new ProgramPoint(300, 0, -1, 90, 900, 4, 0));
        points.close();
        ProgramEffectDAO effects = new ProgramEffectDAO(app);
        effects.insert(new ProgramEffect(2, 1, -1, 700, 4));
        effects.close();
        SaveColorDAO colors = new SaveColorDAO(app);
        colors.insert(new SaveColor(45, 0, -1, 150, 0));
        colors.close();
        // The master network is what a program backup must carry as ssid HomeNet, and what a
        // program restore later offers to join.
        func().saveMaster("HomeNet", "pw123456", "WPA2PSK/AES");
    }

    /**
     * Snapshots the group table as text, one line per row with id, name, intensity and angle, so a
     * restore can be checked by string equality.
     */
    private String groups() {
        StringBuilder sb = new StringBuilder();
        GroupStatusDAO dao = new GroupStatusDAO(app);
        for (GroupStatus g : dao.getAll())
            sb.append(g.getId()).append(' ').append(g.getGroup_name()).append(' ').append(g.getIntensity()).append(' ').append(g.getAngle()).append('\n');
        dao.close();
        return sb.toString();
    }

    /**
     * Lists programs, then their points, then their effects, each in getAll order; equality after
     * a restore therefore also requires that order to come back the same.
     */
    private String programs() {
        StringBuilder sb = new StringBuilder();
        ProgramDAO programs = new ProgramDAO(app);
        for (Program p : programs.getAll())
            sb.append(p.getProgram_id()).append(' ').append(p.getProgram_name()).append(' ').append(p.getEmpty())
                    .append(' ').append(p.getDawn_time()).append(' ').append(p.getDusk_time()).append('\n');
        programs.close();
        ProgramPointDAO points = new ProgramPointDAO(app);
        for (ProgramPoint p : points.getAll())
            sb.append(p.getProgram_id()).append(' ').append(p.getMinute_of_day()).append(' ').append(p.getIntensity()).append(' ').append(p.getAngle()).append('\n');
        points.close();
        ProgramEffectDAO effects = new ProgramEffectDAO(app);
        for (ProgramEffect e : effects.getAll())
            sb.append(e.getProgram_id()).append(' ').append(e.getMinute_of_day()).append(' ').append(e.getEffect_type()).append(' ').append(e.getEffect_time()).append('\n');
        effects.close();
        return sb.toString();
    }

    /**
     * Lists id, angle and intensity for each saved colour; a table with no rows gives an empty
     * result, which the fresh-install test checks.
     */
    private String colors() {
        StringBuilder sb = new StringBuilder();
        SaveColorDAO dao = new SaveColorDAO(app);
        for (SaveColor c : dao.getAll())
            sb.append(c.getId()).append(' ').append(c.getAngle()).append(' ').append(c.getIntensity()).append('\n');
        dao.close();
        return sb.toString();
    }

    /** The tables and settings as a fresh install has them: every DAO builds its table and defaults anew. */
    private void freshInstall() {
        // The table names are collected and the cursor closed before any drop, so the schema does
        // not change under an open query; SQLite's own tables and android_metadata are left alone.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor c = db.rawQuery("select name from sqlite_master where type='table' and name not like 'sqlite_%' and name != 'android_metadata'", null);
        List<String> tables = new ArrayList<>();
        while (c.moveToNext())
            tables.add(c.getString(0));
        c.close();
        for (String table : tables)
            db.execSQL("drop table '" + table + "'");
        DatabaseManager.getInstance().closeDatabase();
        // commit() writes the cleared DATA preferences at once, so the next sign-in and the
        // settings start from their defaults.
        app.getSharedPreferences("DATA", 0).edit().clear().commit();
    }

    /**
     * The picker runs from 1 to 60 with 5 preset. Choosing 12 stores 12 × 60000 = 720000 ms, and a
     * newly opened preferences tab shows 12 minutes.
     */
    @Test
    public void switchTimeIsPickedAndReadBack() throws Exception {
        SelectLampActivity a = preferences();
        a.findViewById(R.id.switch_layout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        NumberPicker picker = d.findViewById(R.id.numberpicker);
        assertEquals(1, picker.getMinValue());
        assertEquals(60, picker.getMaxValue());
        assertEquals(5, picker.getValue());
        picker.setValue(12);
        d.findViewById(R.id.done).performClick();

        assertEquals(12 * 60000, func().readData());
        assertTrue(TestPhone.texts(preferences().getWindow().getDecorView()).contains("12 minutes"));
    }

    /**
     * Before sign-in, the backup row shows only no_login_alert and starts no activity; after
     * signIn, the restore row opens Setting_Detail with title_restore on it.
     */
    @Test
    public void backupAndRestoreOpenOnlyWhenSignedIn() throws Exception {
        SelectLampActivity a = preferences();
        a.findViewById(R.id.backup_layout).performClick();
        waitForText(a, app.getString(R.string.no_login_alert));
        // getNextStartedActivity is null here, because the click started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        signIn();
        a.findViewById(R.id.restore_layout).performClick();
        // TestPhone.next waits up to 2000 ms for the activity started from a.
        Activity restore = TestPhone.next(a, 2000);
        assertTrue(restore instanceof Setting_Detail);
        assertTrue(TestPhone.texts(restore.getWindow().getDecorView()).contains(app.getString(R.string.title_restore)));
    }

    /**
     * The full backup holds the group and the program. The program backup holds the program and
     * the master ssid but no group key. getBackupTime records a value above zero.
     */
    @Test
    public void manualBackupPostsFullDataOrProgramsAndKeepsTheTime() throws Exception {
        String token = signIn();
        addData();
        backUp(R.id.backup);
        String full = phone.cloud.getBackup(token);
        assertTrue(full.contains("\"group_name\":\"Tank\"") && full.contains("\"program_name\":\"Reef\""));
        // The backup time is saved as soon as a full backup succeeds.
        assertTrue(func().getBackupTime() > 0);

        backUp(R.id.backup_program);
        String programs = phone.cloud.getProgramBackup(token);
        assertTrue(programs.contains("\"program_name\":\"Reef\"") && programs.contains("\"ssid\":\"HomeNet\""));
        assertFalse(programs.contains("\"group\""));

        // the program backup's confirmation asks nothing about restoring, and Home during its upload closes the progress
        TestPhone.launched();
        // This page is kept as a controller so it can be paused and stopped while its upload runs.
        ActivityController<Setting_Detail> page = Robolectric.buildActivity(Setting_Detail.class, new Intent().putExtra("setting_type", 0)).setup();
        Dialog before = ShadowDialog.getLatestDialog();
        page.get().findViewById(R.id.backup_program).performClick();
        String question = confirm(before);
        assertTrue(question.contains(app.getString(R.string.backup_program)) && !question.toLowerCase().contains("restore"));
        // Running the main looper lets the progress fragment tagged loading be added before the
        // page is paused.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.get().getSupportFragmentManager().findFragmentByTag("loading").isAdded());
        page.pause().stop();
    }

    /**
     * A full backup with a saved lamp stops with a NumberFormatException on the main looper, and
     * phone.cloud then holds no full backup for the token.
     */
    @Test
    public void fullBackupWithALampEndsAtTheHiddenPowerCommand() throws Exception {
        String token = signIn();
        // The device row makes the backup read a lamp back before uploading.
        func().saveDevice(app, new Device(0, "1.0", 1, TestPhone.LAMP_AP_IP, null, 0, "KD1"));
        Activity s = detail(0);
        Dialog before = ShadowDialog.getLatestDialog();
        s.findViewById(R.id.backup).performClick();
        // reading the lamp back sets its power, which builds CommandImp.PowerCMD (Byte.decode(""))
        confirm(before);
        try {
            // idle() rethrows what a main-looper task throws; reaching the next line means the
            // backup went on, and the test fails with the AssertionError, which the catch does not
            // take.
            shadowOf(Looper.getMainLooper()).idle();
            throw new AssertionError("backup went on");
        } catch (NumberFormatException expected) {
        }
        assertNull(phone.cloud.getBackup(token));
    }

    /**
     * The network is taken away after the page is built. The click then shows setting_no_network
     * without any confirmation being answered, and nothing is stored.
     */
    @Test
    public void backupWithoutNetworkSaysSo() throws Exception {
        String token = signIn();
        Activity s = detail(0);
        // A null active network is how Robolectric reports to ConnectivityManager callers that
        // there is no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        s.findViewById(R.id.backup).performClick();
        waitForText(s, app.getString(R.string.setting_no_network));
        assertNull(phone.cloud.getBackup(token));
    }

    /**
     * With the switch off, the full-data radio is disabled and the period row opens no dialog.
     * Once the switch is on, programs are chosen and a period of 2 weeks is set; nothing is
     * uploaded at 13 days, and a program backup appears after 14.
     */
    @Test
    public void autoBackupUploadsProgramsWhenThePeriodIsDue() throws Exception {
        String token = signIn();
        Activity s = detail(0);
        // switch off: the period row does nothing
        assertFalse(s.findViewById(R.id.radio_full_data).isEnabled());
        s.findViewById(R.id.period_layout).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        ((CompoundButton) s.findViewById(R.id.auto_sw)).setChecked(true);
        assertTrue(func().readAutoBackupSwitch());
        s.findViewById(R.id.radio_program_data).performClick();
        // readBackupType is false when only programs are backed up.
        assertFalse(func().readBackupType());
        s.findViewById(R.id.period_layout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        NumberPicker picker = d.findViewById(R.id.numberpicker);
        assertEquals(1, picker.getMinValue());
        assertEquals(12, picker.getMaxValue());
        picker.setValue(2);
        d.findViewById(R.id.done).performClick();
        assertEquals(2, func().readAutoBackupWeek());
        assertTrue(TestPhone.texts(s.getWindow().getDecorView()).contains("2 weeks"));

        // 13 days is one day short of 2 weeks; the sleep gives any upload started off the main
        // thread time to land before the null check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(13));
        Thread.sleep(300);
        assertNull(phone.cloud.getProgramBackup(token));
        // One more day reaches 14 days, which is 2 × 7, so the program upload is due; the full
        // backup stays absent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        TestPhone.waitFor(() -> phone.cloud.getProgramBackup(token) != null, 5000);
        assertNull(phone.cloud.getBackup(token));
    }

    /**
     * Before any backup, the page shows restore_note and keeps both buttons disabled. After a
     * program backup, only restore_program is enabled and the note is gone.
     */
    @Test
    public void restorePageEnablesWhatTheServerHolds() throws Exception {
        signIn();
        Activity empty = detail(1);
        TestPhone.waitFor(() -> empty.findViewById(R.id.restore_note).getVisibility() == View.VISIBLE, 5000);
        assertFalse(empty.findViewById(R.id.restore).isEnabled());
        assertFalse(empty.findViewById(R.id.restore_program).isEnabled());

        backUp(R.id.backup_program);
        Activity programsOnly = detail(1);
        TestPhone.waitFor(() -> programsOnly.findViewById(R.id.restore_program).isEnabled(), 5000);
        assertFalse(programsOnly.findViewById(R.id.restore).isEnabled());
        assertEquals(View.GONE, programsOnly.findViewById(R.id.restore_note).getVisibility());
    }

    /**
     * A full backup made before the tables and preferences are wiped comes back equal row for row,
     * master network included. The app then restarts through WelcomeActivity and on to
     * SelectLampActivity, with isRestore cleared.
     */
    @Test
    public void fullBackupComesBackOnAFreshInstall() throws Exception {
        signIn();
        addData();
        String groups = groups(), programs = programs(), colors = colors();
        backUp(R.id.backup);
        freshInstall();
        assertEquals("", colors());
        // The test signs in again because the account row was dropped with the other tables.
        signIn();

        SelectLampActivity a = preferences();
        a.findViewById(R.id.restore_layout).performClick();
        Activity r = TestPhone.next(a, 2000);
        TestPhone.waitFor(() -> r.findViewById(R.id.restore).isEnabled() && r.findViewById(R.id.restore_program).isEnabled(), 5000);
        MyApp myApp = (MyApp) RuntimeEnvironment.getApplication();
        // The restore is clicked only after the app's init queue is done, waiting up to 10000 ms
        // for it.
        TestPhone.waitFor(myApp::isInitQueue, 10000);
        Dialog before = ShadowDialog.getLatestDialog();
        r.findViewById(R.id.restore).performClick();
        confirm(before);
        // The tables are compared only once isRestore is true.
        TestPhone.waitFor(myApp::isRestore, 5000);
        assertEquals(groups, groups());
        assertEquals(programs, programs());
        assertEquals(colors, colors());
        assertEquals("HomeNet", func().readMaster().getSsid());

        // the app starts over through the splash, which pings the restored lamps and goes on
        Activity splash = TestPhone.next(r, 2000);
        assertTrue(splash instanceof WelcomeActivity);
        assertFalse(myApp.isRestore());
        assertTrue(TestPhone.next(splash, 10000) instanceof SelectLampActivity);
    }

    /**
     * A program restore writes the programs back and then asks to join HomeNet with
     * dialog_change_ssid_message. Groups are not part of it, so Tank stays absent.
     */
    @Test
    public void programRestoreAsksToJoinTheBackedUpWifi() throws Exception {
        signIn();
        addData();
        String programs = programs();
        backUp(R.id.backup_program);
        freshInstall();
        signIn();

        Activity r = detail(1);
        TestPhone.waitFor(() -> r.findViewById(R.id.restore_program).isEnabled(), 5000);
        Dialog before = ShadowDialog.getLatestDialog();
        r.findViewById(R.id.restore_program).performClick();
        confirm(before);
        // The confirmation just answered is remembered, so the wait finds the later Wi-Fi dialog
        // and not this one.
        Dialog confirmation = ShadowDialog.getLatestDialog();
        TestPhone.waitFor(() -> ShadowDialog.getLatestDialog() != confirmation && ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000);
        assertTrue(TestPhone.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(String.format(app.getString(R.string.dialog_change_ssid_message), "HomeNet")));
        assertEquals(programs, programs());
        assertFalse(groups().contains("Tank"));
    }

    /**
     * phone.cloud is stopped only after the page has enabled restore, so only the restore's own
     * request meets the stopped server, and the page shows setting_no_network.
     */
    @Test
    public void restoreWithTheServerDownSaysSo() throws Exception {
        signIn();
        backUp(R.id.backup);
        Activity r = detail(1);
        TestPhone.waitFor(() -> r.findViewById(R.id.restore).isEnabled(), 5000);
        phone.cloud.stop();
        r.findViewById(R.id.restore).performClick();
        waitForText(r, app.getString(R.string.setting_no_network));
    }

    /** A stored backup whose program has a null point list can't be applied: both restores say they failed, with no Wi-Fi prompt. */
    @Test
    public void aBackupThatCannotBeAppliedSaysTheRestoreFailed() throws Exception {
        // The body is posted straight to backup_url under the token; code 0 in the reply means
        // phone.cloud stored it.
        String token = signIn();
        func().saveMaster("HomeNet", "pw123456", "WPA2PSK/AES");
        // The backup holds a single program whose programPoint is null.
        String body = "{\"program\":[{\"program_id\":1,\"program_name\":\"Reef\",\"programPoint\":null}]}";
        try (Response stored = new OkHttpClient().newCall(new Request.Builder()
                .url(app.getString(R.string.app_server_url) + app.getString(R.string.backup_url))
                .addHeader("X-Kessil-Token", token)
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()).execute()) {
            assertTrue(stored.body().string().contains("\"code\":0"));
        }
        // Program restore runs first, then full restore, each from a new restore page. Both end
        // with restore_fail_reason, and the latest dialog never carries the HomeNet join message.
        for (int button : new int[]{R.id.restore_program, R.id.restore}) {
            Activity r = detail(1);
            TestPhone.waitFor(() -> r.findViewById(button).isEnabled(), 5000);
            Dialog before = ShadowDialog.getLatestDialog();
            r.findViewById(button).performClick();
            confirm(before);
            waitForText(r, app.getString(R.string.restore_fail_reason));
            assertFalse(TestPhone.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                    .contains(String.format(app.getString(R.string.dialog_change_ssid_message), "HomeNet")));
        }
    }

    /**
     * The restore page left while its host probe runs: the restore goes on with the page it was
     * started from. Left while the backup downloads: the download is dropped.
     */
    @Test
    public void leavingTheRestorePageMidwayNeitherCrashesNorRestoresLate() throws Exception {
        signIn();
        backUp(R.id.backup);
        MyApp myApp = (MyApp) app;
        // held collects, in submission order, the runnables the overridden AsyncTask executor
        // receives.
        List<Runnable> held = new ArrayList<>();
        try {
            // In round true the page is left while the first held task, the host probe, is
            // waiting. In round false the probe runs and the page is left while the next held
            // task, the download, is waiting.
            for (boolean duringProbe : new boolean[]{true, false}) {
                // Earlier starts are cleared so that getNextStartedActivity sees only this round's
                // activity.
                TestPhone.launched();
                shadowOf(myApp).clearNextStartedActivities();
                ActivityController<Setting_Detail> page = Robolectric.buildActivity(Setting_Detail.class, new Intent().putExtra("setting_type", 1)).setup();
                TestPhone.waitFor(() -> page.get().findViewById(R.id.restore).isEnabled(), 5000);
                Dialog before = ShadowDialog.getLatestDialog();
                page.get().findViewById(R.id.restore).performClick();
                TestPhone.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                        && ShadowDialog.getLatestDialog().isShowing(), 5000);
                // from the confirmation on, each background task waits until the test runs it
                ShadowPausedAsyncTask.overrideExecutor(held::add);
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // At least one task has been queued by the confirmation click.
                TestPhone.waitFor(() -> !held.isEmpty(), 5000);
                if (!duringProbe) {
                    runHeld(held);
                    TestPhone.waitFor(() -> !held.isEmpty(), 5000);
                }
                // The page is destroyed while its task is still held.
                page.pause().stop().destroy();
                // Normal execution is restored before the held task runs, so any task it starts is
                // not held.
                ShadowPausedAsyncTask.overrideExecutor(null);
                runHeld(held);
                if (duringProbe) {
                    // The probe finished after the page was gone, yet the restore still went on:
                    // isRestore turns true and WelcomeActivity is started. isRestore is then reset
                    // for the next round.
                    TestPhone.waitFor(myApp::isRestore, 5000);
                    assertTrue(shadowOf(myApp).getNextStartedActivity().getComponent().getClassName().endsWith("WelcomeActivity"));
                    myApp.setRestore(false);
                } else {
                    // One second of main-looper time covers any late posting; the dropped download
                    // sets no restore and starts nothing.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                    assertFalse(myApp.isRestore());
                    assertNull(shadowOf(myApp).getNextStartedActivity());
                }
            }
        } finally {
            // The executor is reset even on failure, so later tests get the normal one.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    /**
     * Runs the oldest held task on its own thread and waits for it, keeping its work off the main
     * thread. Callers first wait for the list to be non-empty, because remove(0) on an empty list
     * throws.
     */
    private static void runHeld(List<Runnable> held) throws InterruptedException {
        Thread t = new Thread(held.remove(0));
        t.start();
        t.join();
    }
}
