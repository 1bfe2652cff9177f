/*
 * Opens MainActivity for a group the way the lamp list does: it saves the group id and starts the
 * activity once the app's init queue is done, then checks what each tab does with that group. A
 * group's mode picks the starting tab. The GroupStatus the activity holds is written to the
 * database on pause or Up, and stored() reads it back. Touches are sent as raw MotionEvents and
 * time is moved with the main looper, so repeat buttons and idle timers run without real waiting.
 * open() keeps the controller in a field for the tests that pause it.
 */
package com.lorrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.lorrilor.database.AccountDAO;
import com.lorrilor.database.DeviceDAO;
import com.lorrilor.database.GroupStatusDAO;
import com.lorrilor.database.ProgramDAO;
import com.lorrilor.database.SaveColorDAO;
import com.lorrilor.datastruct.Account;
import com.lorrilor.datastruct.Device;
import com.lorrilor.datastruct.GroupStatus;
import com.lorrilor.datastruct.Program;
import com.lorrilor.datastruct.SaveColor;
import com.lorrilor.datastruct.backup.RegistGfiServer;
import com.lorrilor.fragment.Fragment_effect;
import com.lorrilor.fragment.Fragment_program;
import com.lorrilor.function.DataFunction;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;
import com.zaldarel.fragment.Fragment_manual;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** Group control (MainActivity) reached from a group row of the lamp list, as ExandableAdapter starts it. */
@RunWith(RobolectricTestRunner.class)
public class GroupControlJobsTest {
    /**
     * The same TestPhone rule as in the backup tests, set up again for each test.
     */
    @Rule
    public final TestPhone phone = new TestPhone();
    private MyApp app;
    private Func func;
    /**
     * Set by open(), so a test can pause or otherwise drive the activity it opened.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        app = (MyApp) RuntimeEnvironment.getApplication();
        func = FuncManager.getInstance().getFunc(app);
        TestPhone.launched();
    }

    /**
     * Inserts a group with this name and mode and returns the id the insert gave it. In these
     * tests, mode 3 opens the Program tab and modes -1 and 0 open the Manual tab.
     */
    private long group(String name, int mode) {
        GroupStatusDAO dao = new GroupStatusDAO(app);
        long id = dao.insert(new GroupStatus(45, 1, 0, name, -1, 128, mode, 0)).getId();
        dao.close();
        return id;
    }

    /**
     * Reads the row back from the database, so a check sees what was written rather than the
     * activity's own object.
     */
    private GroupStatus stored(long id) {
        GroupStatusDAO dao = new GroupStatusDAO(app);
        GroupStatus g = dao.getByGroup(id);
        dao.close();
        return g;
    }

    /** ExandableAdapter.goMainPage: the group id saved, then MainActivity; after the app's start-up. */
    private MainActivity open(long id) throws Exception {
        // Waits up to 10000 ms for the init queue. The id is saved before the activity is built,
        // because MainActivity picks its group as it starts.
        TestPhone.waitFor(() -> app.isInitQueue(), 10000);
        new DataFunction(app).saveGroupID(id);
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        TestPhone.waitFor(() -> true, 0);
        return controller.get();
    }

    private static int tab(MainActivity main) {
        return ((TabLayout) main.findViewById(R.id.tabs)).getSelectedTabPosition();
    }

    private static String screen(MainActivity main) {
        return String.join("|", TestPhone.texts(main.getWindow().getDecorView()));
    }

    /**
     * MotionEvent.obtain with down time and event time 0 and no meta state; only the action and
     * position matter to the views here.
     */
    private static void touch(View v, int action, double x, double y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (float) x, (float) y, 0));
    }

    /** A tap on the colour wheel at this angle. */
    private static void wheel(MainActivity main, int angle) {
        // The touch point lies 60 px from the wheel's centre along the angle, with y growing
        // downward, so 0 points right and 90 points down. For 150, x = w/2 − 52 and y = h/2 + 30,
        // using integer halves.
        View wheel = main.findViewById(R.id.color_wheel);
        double x = wheel.getWidth() / 2 + 60 * Math.cos(Math.toRadians(angle));
        double y = wheel.getHeight() / 2 + 60 * Math.sin(Math.toRadians(angle));
        touch(wheel, MotionEvent.ACTION_DOWN, x, y);
        touch(wheel, MotionEvent.ACTION_UP, x, y);
    }

    /**
     * One down and one up, so a repeat button makes a single step.
     */
    private static void press(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 1, 1);
        touch(v, MotionEvent.ACTION_UP, 1, 1);
    }

    /**
     * Moves the main looper's clock forward, running the delayed posts that fall due.
     */
    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /**
     * Mode 3 opens tab 2 with Fragment_program, and pausing stores lock 1. A group deleted before
     * opening falls back to Default Group on tab 0. An intensity of 200 set there is stored with
     * mode 0 when Up finishes the activity.
     */
    @Test
    public void openGroupShowsItsModesTabAndSavesOnPauseAndUp() throws Exception {
        MainActivity main = open(group("Tank", 3));
        assertEquals(2, tab(main));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof Fragment_program);
        controller.pause();
        // the Program tab forces the lock on
        assertEquals(1, stored(main.getGroupStatus().getId()).getLock());

        // a group removed meanwhile: the Default Group (mode 0) opens on the Manual tab
        long gone = group("Gone", 3);
        GroupStatusDAO dao = new GroupStatusDAO(app);
        // delete takes an int id, so the long is narrowed.
        dao.delete((int) gone);
        long byDefault = dao.getIDByGroup("Default Group");
        dao.close();
        main = open(gone);
        assertEquals(byDefault, main.getGroupStatus().getId());
        assertEquals(0, tab(main));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof Fragment_manual);
        ((SeekBar) main.findViewById(R.id.intensity)).setProgress(200);
        shadowOf(main).clickMenuItem(android.R.id.home);
        assertTrue(main.isFinishing());
        assertEquals(200, stored(byDefault).getIntensity());
        assertEquals(0, stored(byDefault).getMode());
    }

    /**
     * A group holding a device cannot be opened: building MainActivity throws
     * NumberFormatException while the device row is being read.
     */
    @Test
    public void groupWithALampEndsAtTheHiddenPowerCommand() throws Exception {
        long id = group("Tank", -1);
        DeviceDAO dao = new DeviceDAO(app);
        dao.insert(new Device(0, "0123", (int) id, "127.0.0.3", "AA:BB", 1, "SN1"));
        dao.close();
        new DataFunction(app).saveGroupID(id);
        // DeviceDAO.getRecord -> Device.setPower -> CommandImp.PowerCMD (Byte.decode("")), a hidden
        // value: a group with a lamp never opens, so no colour frame reaches a lamp
        NumberFormatException e = assertThrows(NumberFormatException.class,
                () -> Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup());
        // Frames 2 and 4 tie the throw to PowerCMD, called beneath getRecord.
        assertEquals("PowerCMD", e.getStackTrace()[2].getMethodName());
        assertEquals("getRecord", e.getStackTrace()[4].getMethodName());
    }

    @Test
    public void manualColourKeepsTheGroupStateWithTheCodesSnapsAndClamps() throws Exception {
        MainActivity main = open(group("Tank", -1));
        GroupStatus group = main.getGroupStatus();
        View boost = main.findViewById(R.id.rgb_layout);
        assertEquals(View.GONE, boost.getVisibility());
        wheel(main, 150);
        assertEquals(150, group.getAngle());
        assertEquals(View.VISIBLE, boost.getVisibility());

        // plus: one step on press, more while held (400 ms, then every 100 ms)
        View redAdd = main.findViewById(R.id.red_add);
        // Pressing down gives 41 at once. Holding for 650 ms passes the repeats at 400, 500 and
        // 600 ms, so 1 + 3 = 4 steps give 164, shown as R+4.
        touch(redAdd, MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(41, group.getRed());
        idle(Duration.ofMillis(650));
        touch(redAdd, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(4 * 41, group.getRed());
        assertTrue(screen(main).contains("R+4\nG+0"));
        // minus snaps 41 and below to 0; a value shown as +0 is kept as 0
        View redSub = main.findViewById(R.id.red_sub);
        // Two presses step 164 down to 123 and then 82; the third press would leave 41, which
        // snaps to 0.
        press(redSub);
        press(redSub);
        assertEquals(82, group.getRed());
        press(redSub);
        assertEquals(0, group.getRed());
        ((SeekBar) main.findViewById(R.id.green)).setProgress(40);
        // 40 on the green bar is stored as 0, while 2048 is kept as set.
        assertEquals(0, group.getGreen());
        ((SeekBar) main.findViewById(R.id.green)).setProgress(2048);
        assertEquals(2048, group.getGreen());
        // intensity stops at the bar's 255
        ((SeekBar) main.findViewById(R.id.intensity)).setProgress(254);
        // 254 plus one press is 255; the second press stays at 255, shown as 100%.
        press(main.findViewById(R.id.intensity_add));
        press(main.findViewById(R.id.intensity_add));
        assertEquals(255, group.getIntensity());
        assertTrue(screen(main).contains("100%"));

        // outside 91..269 the boost is hidden
        wheel(main, 45);
        assertEquals(45, group.getAngle());
        assertEquals(View.GONE, boost.getVisibility());
        // Pause writes the group, so angle, intensity and green come back from the database as
        // they were set.
        controller.pause();
        GroupStatus saved = stored(group.getId());
        assertEquals(45, saved.getAngle());
        assertEquals(255, saved.getIntensity());
        assertEquals(2048, saved.getGreen());
    }

    /**
     * Save keeps angle 45 and intensity 90 but red 0, because the red boost was set at 150 and the
     * colour sits at 45. With 20 colours stored, save shows max_12_point and adds nothing. A tap
     * in the grid applies that colour and closes the grid; delete mode removes the marked colour.
     */
    @Test
    public void savedColoursAreSavedAppliedAndDeleted() throws Exception {
        MainActivity main = open(group("Tank", -1));
        GroupStatus group = main.getGroupStatus();
        ((SeekBar) main.findViewById(R.id.intensity)).setProgress(90);
        // a red boost set on the blue side is not saved with a colour outside 91..269
        wheel(main, 150);
        ((SeekBar) main.findViewById(R.id.red)).setProgress(2048);
        wheel(main, 45);
        assertEquals(2048, group.getRed());
        View fragmentSave = main.findViewById(R.id.frame_container).findViewById(R.id.save);
        fragmentSave.performClick();
        TestPhone.waitFor(() -> true, 0);
        assertTrue(screen(main).contains(main.getString(R.string.color_already_save)));
        SaveColorDAO dao = new SaveColorDAO(app);
        assertEquals(1, dao.getCount());
        SaveColor first = dao.getAll().get(0);
        assertEquals(45, first.getAngle());
        assertEquals(90, first.getIntensity());
        assertEquals(0, first.getRed());
        // 19 more rows bring the table to 20, so the next save is refused.
        for (int i = 1; i < 20; i++)
            dao.insert(new SaveColor(200, 0, -1, 30, 1000));
        fragmentSave.performClick();
        TestPhone.waitFor(() -> true, 0);
        assertTrue(screen(main).contains(main.getString(R.string.max_12_point)));
        assertEquals(20, dao.getCount());

        // apply the second colour from the grid
        main.findViewById(R.id.usesavecolor).performClick();
        TestPhone.waitFor(() -> true, 0);
        Dialog grid = ShadowDialog.getLatestDialog();
        RecyclerView colours = grid.findViewById(R.id.colorgrid);
        assertEquals(20, colours.getAdapter().getItemCount());
        // Child 1 is one of the inserted rows: angle 200, intensity 30, red 1000.
        colours.getChildAt(1).performClick();
        assertFalse(grid.isShowing());
        assertEquals(200, group.getAngle());
        assertEquals(30, group.getIntensity());
        assertEquals(1000, group.getRed());

        // delete mode: mark the first colour and delete it
        main.findViewById(R.id.usesavecolor).performClick();
        TestPhone.waitFor(() -> true, 0);
        grid = ShadowDialog.getLatestDialog();
        // delete_2 switches the grid to marking; the tap on child 0 marks the first saved colour,
        // and delete removes it.
        grid.findViewById(R.id.delete_2).performClick();
        colours = grid.findViewById(R.id.colorgrid);
        TestPhone.waitFor(() -> true, 0);
        colours.getChildAt(0).performClick();
        grid.findViewById(R.id.delete).performClick();
        TestPhone.waitFor(() -> true, 0);
        assertEquals(19, colours.getAdapter().getItemCount());
        assertEquals(19, dao.getCount());
        for (SaveColor c : dao.getAll())
            assertFalse(c.getId() == first.getId());
        dao.close();
    }

    /**
     * With 2 minutes saved as the idle time, the lock sets lock 1 and shows the note with 2. The
     * press at 90 s restarts the count, so 90 s after it tab 0 is still shown, and at 120 s the
     * Program tab takes over.
     */
    @Test
    public void lockSwitchesToTheProgramTabAfterThePreferredIdleTime() throws Exception {
        // saveData takes milliseconds, so 2 × 60000 is 2 minutes.
        func.saveData(2 * 60000);
        MainActivity main = open(group("Tank", -1));
        main.findViewById(R.id.lock).performClick();
        TestPhone.waitFor(() -> true, 0);
        assertEquals(1, main.getGroupStatus().getLock());
        assertTrue(screen(main).contains(String.format(main.getString(R.string.lock_note_manual), 2)));
        idle(Duration.ofSeconds(90));
        // a touch on the manual controls starts the idle time again
        press(main.findViewById(R.id.intensity_add));
        idle(Duration.ofSeconds(90));
        assertEquals(0, tab(main));
        idle(Duration.ofSeconds(30));
        assertEquals(2, tab(main));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof Fragment_program);
    }

    /**
     * With 60000 ms of idle time and no lock, the Effect tab left alone for 60 s returns to tab 0.
     * Rainbow checks without storm, the time bar ends at 3 showing 120 sec, the mode stays -1, and
     * 60 s more returns to tab 0.
     */
    @Test
    public void effectTabOffersTheCodesTypesAndFallsBackToManualWhenUnlocked() throws Exception {
        func.saveData(60000);
        MainActivity main = open(group("Tank", -1));
        idle(Duration.ofSeconds(60)); // the manual tab's idle time runs out, nothing is pending
        TabLayout tabs = main.findViewById(R.id.tabs);
        // unlocked: the effect tab left idle with no tap goes back to the manual tab
        tabs.getTabAt(1).select();
        TestPhone.waitFor(() -> true, 0);
        idle(Duration.ofSeconds(60));
        assertEquals(0, tab(main));
        tabs.getTabAt(1).select();
        TestPhone.waitFor(() -> true, 0);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof Fragment_effect);
        ToggleButton rainbow = main.findViewById(R.id.rainbow);
        rainbow.performClick();
        assertTrue(rainbow.isChecked());
        assertFalse(((ToggleButton) main.findViewById(R.id.storm)).isChecked());
        SeekBar time = main.findViewById(R.id.effect_time);
        assertEquals(3, time.getMax());
        time.setProgress(3);
        assertTrue(screen(main).contains("120 sec"));
        assertEquals(main.getGroupStatus().getMode(), -1);
        // and after the idle time that a tap starts again
        idle(Duration.ofSeconds(60));
        assertEquals(0, tab(main));
    }

    /**
     * Another phone on the same account is mimicked: slot 3 is given the name Reef, the program
     * backup is built, the slot is emptied again and the backup is posted. The Program tab then
     * shows sync, and restoring brings Reef back into slot 3.
     */
    @Test
    public void programTabOffersTheCloudsNewerProgramsAndRestoresThem() throws Exception {
        AccountDAO accounts = new AccountDAO(app);
        Account account = new Account();
        account.setAccount_type(1);
        account.setAccount_id("u1");
        account.setName("Ann");
        accounts.insert(account);
        accounts.close();
        RegistGfiServer login = new RegistGfiServer();
        login.setId("u1");
        login.setType("1");
        // Registers the account so that func has the id sent as the token header below.
        func.registerAppServer(new Gson().toJson(login), app.getString(R.string.app_server_url) + "user_login");
        // another phone of the same account backs up a program this phone lacks
        ProgramDAO programs = new ProgramDAO(app);
        Program slot = programs.getAll().get(3);
        slot.setProgram_name("Reef");
        slot.setEmpty(0);
        programs.insert(slot);
        // The backup JSON is built while slot 3 holds Reef, before the slot is emptied again.
        String backup = func.getBackup_programData(app);
        slot.setProgram_name("");
        slot.setEmpty(1);
        programs.insert(slot);
        new OkHttpClient().newCall(new Request.Builder().url(app.getString(R.string.app_server_url) + "backup_program")
                .addHeader("X-Kessil-Token", func.getKessilId())
                .post(RequestBody.create(MediaType.parse("application/json"), backup)).build()).execute().close();

        MainActivity main = open(group("Tank", 3));
        final View sync = main.findViewById(R.id.sync);
        TestPhone.waitFor(() -> sync.getVisibility() == View.VISIBLE, 10000);
        sync.performClick();
        final Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog shows first, and the question is the next dialog after it.
        TestPhone.waitFor(() -> ShadowDialog.getLatestDialog() != loading, 10000);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestPhone.texts(ask.getWindow().getDecorView()).contains(main.getString(R.string.restore_program)));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestPhone.waitFor(() -> screen(main).contains(main.getString(R.string.restore_program_success)), 10000);
        // Slot 3 in the database is named Reef again, and the name is on screen.
        assertEquals("Reef", programs.getAll().get(3).getProgram_name());
        assertTrue(screen(main).contains("Reef"));
        programs.close();
    }
}
