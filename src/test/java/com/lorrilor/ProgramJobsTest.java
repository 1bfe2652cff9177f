/*
 * Drives the program tab of MainActivity for the Default Group and the editors it opens:
 * EditProgramActivity, AddPtActivity, AddEffectPtActivity and SetLunarCycleActivity. Each test
 * checks both the views and the rows stored by the program, point and effect DAOs. programTab
 * saves the group id, builds MainActivity, selects tab 2 and keeps the controller in main, which
 * tile, add and the tests then share. Robolectric does not launch started activities itself:
 * opened takes the next started intent for the wanted class and builds that activity, and back
 * hands its result to the parent. Tests pause main before an editor opens and resume it afterwards
 * to see the grid reload.
 */
package com.lorrilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorrilor.Adapter.ProgramAdapter;
import com.lorrilor.custom_enum.EffectType;
import com.lorrilor.custom_loader.LoadImage;
import com.lorrilor.custom_view.UpdataTextView;
import com.lorrilor.database.DeviceDAO;
import com.lorrilor.database.GroupStatusDAO;
import com.lorrilor.database.ProgramDAO;
import com.lorrilor.database.ProgramEffectDAO;
import com.lorrilor.database.ProgramPointDAO;
import com.lorrilor.database.SaveColorDAO;
import com.lorrilor.datastruct.Device;
import com.lorrilor.datastruct.GroupStatus;
import com.lorrilor.datastruct.Program;
import com.lorrilor.datastruct.ProgramEffect;
import com.lorrilor.datastruct.ProgramPoint;
import com.lorrilor.datastruct.SaveColor;
import com.lorrilor.function.DataFunction;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;
import com.zaldarel.AddPtActivity;
import com.zaldarel.fragment.PersentDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.LampStandIn;

/**
 * The program tab of a group and the screens it opens. The group is the
 * Default Group without lamps: a stored lamp ends every one of these screens at the hidden
 * PowerCMD (see the last test).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class ProgramJobsTest {
    @Rule
    public final TestPhone phone = new TestPhone();
    /**
     * The application context, cast to MyApp where its init flag or point list is needed.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set from the seeded Default Group's id by programTab, and by the lamp test.
     */
    private long groupId;
    /**
     * The MainActivity controller built by programTab. tile, add and the tests read it, so
     * programTab must run first.
     */
    private ActivityController<MainActivity> main;

    /** The user opens the Default Group (as ExandableAdapter does) and its program tab. */
    private GridView programTab() throws Exception {
        // The group id is saved as current before MainActivity is built, after the init queue is
        // ready (waiting up to 10 s), so the activity opens this group.
        GroupStatusDAO groupDAO = new GroupStatusDAO(app);
        groupId = groupDAO.getIDByGroup("Default Group");
        groupDAO.close();
        TestPhone.launched();
        TestPhone.waitFor(() -> ((MyApp) app).isInitQueue(), 10000);
        new DataFunction(app).saveGroupID(groupId);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) main.get().findViewById(R.id.tabs)).getTabAt(2).select();
        // Tab index 2 is the program tab; the grid is returned only after this pass through
        // waitFor.
        TestPhone.waitFor(() -> true, 0);
        return main.get().findViewById(R.id.programgrid);
    }

    /** The tile of a program (0..7 = ids 1..8) as the grid shows it now. */
    private View tile(int index) {
        // getChildAt returns laid-out children only; the class runs with an h900dp screen height
        // for this grid.
        return ((GridView) main.get().findViewById(R.id.programgrid)).getChildAt(index);
    }

    /** Taps an empty tile and picks an entry of the add dialog (0 = blank). */
    private EditProgramActivity add(int index, int entry) throws Exception {
        // Tapping an empty tile opens the add dialog. For entry 1 or more the list scrolls first,
        // because findViewHolderForAdapterPosition gives null for a position with no bound holder.
        // After done, main is paused and the started EditProgramActivity is built.
        tile(index).performClick();
        TestPhone.waitFor(() -> true, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.program_list);
        if (entry > 0) {
            list.scrollToPosition(entry);
            TestPhone.waitFor(() -> true, 0);
            list.findViewHolderForAdapterPosition(entry).itemView.performClick();
        }
        dialog.findViewById(R.id.done).performClick();
        main.pause();
        return opened(EditProgramActivity.class);
    }

    /** The screen just started, built and shown. */
    private <T extends Activity> T opened(Class<T> type) {
        // Skips started intents until one names the requested class. If none matches,
        // getNextStartedActivity returns null and the getComponent call throws.
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        // setup() takes the activity through create, start and resume with the intent it was
        // started with.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The child screen has finished: its result goes back to the screen that started it. */
    private static void back(Activity parent, Activity child) throws Exception {
        // The child must already be finishing; its intent, result code and result data go to the
        // parent as an activity result.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        TestPhone.waitFor(() -> true, 0);
    }

    /**
     * Clicks the clock view, sets the TimePickerDialog it shows and presses OK; 8:30 is stored as
     * minute 510 (8 × 60 + 30).
     */
    private static void setTime(View clock, int hour, int minute) {
        clock.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * A down, then an up 50 ms later at the same point: one tap with no movement.
     */
    private static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The cast fails if the latest dialog is not an AlertDialog.
     */
    private static void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestPhone.waitFor(() -> true, 0);
    }

    /**
     * Each read helper opens its DAO, reads and closes it. program returns null for an id with no
     * row, as the assertNull checks rely on.
     */
    private List<ProgramPoint> points(int programId) {
        ProgramPointDAO dao = new ProgramPointDAO(app);
        List<ProgramPoint> list = dao.getAll(programId);
        dao.close();
        return list;
    }

    private List<ProgramEffect> effects(int programId) {
        ProgramEffectDAO dao = new ProgramEffectDAO(app);
        List<ProgramEffect> list = dao.getAll(programId);
        dao.close();
        return list;
    }

    private Program program(int programId) {
        ProgramDAO dao = new ProgramDAO(app);
        Program program = dao.getAll(programId);
        dao.close();
        return program;
    }

    /** Custom programs in slots 4.. (copies of Standard), each with a point at 6:00 and 18:00. */
    private void storePrograms(int count) {
        // Program ids 1 to 3 hold the templates. For count 4 this fills ids 4 to 7 with copies of
        // Standard, each with points at minute 360 (6:00) and 1080 (18:00), leaving only id 8
        // free.
        ProgramDAO dao = new ProgramDAO(app);
        ProgramPointDAO pointDAO = new ProgramPointDAO(app);
        for (int id = 4; id < 4 + count; id++) {
            dao.copyFromStandardTemplate(id);
            pointDAO.insertNewProgramPoint(new ProgramPoint(200, 0, -1, 100, 360, id, 0));
            pointDAO.insertNewProgramPoint(new ProgramPoint(265, 0, -1, 255, 1080, id, 0));
        }
        pointDAO.close();
        dao.close();
    }

    /**
     * The selected program's name is white (0xffffffff) and the others black (0xff000000), as the
     * selection test expects.
     */
    private static int nameColour(View tile) {
        return ((TextView) tile.findViewById(R.id.program_name)).getCurrentTextColor();
    }

    @Test
    public void selectProgramHighlightsItAndSavesTheGroupMode() throws Exception {
        // the group was left on program 5, an empty slot: the tab falls back to program 1
        GroupStatusDAO groupDAO = new GroupStatusDAO(app);
        // The group is written back with mode 5, a slot that holds no program in a fresh database.
        GroupStatus group = groupDAO.getByGroup(groupDAO.getIDByGroup("Default Group"));
        group.setMode(5);
        groupDAO.insert(group);
        groupDAO.close();
        programTab();
        // The tab has moved the group to mode 1 and highlights tile 0.
        assertEquals(1, main.get().getGroupStatus().getMode());
        assertEquals(0xffffffff, nameColour(tile(0)));

        // Tapping tile 1's enter layout selects program 2; the following pause must write mode 2
        // to the database.
        tile(1).findViewById(R.id.enter_layout).performClick();
        TestPhone.waitFor(() -> true, 0);
        assertEquals(0xffffffff, nameColour(tile(1)));
        assertEquals(0xff000000, nameColour(tile(0)));
        main.pause();
        groupDAO = new GroupStatusDAO(app);
        assertEquals(2, groupDAO.getByGroup(groupId).getMode());
        groupDAO.close();
    }

    @Test
    public void addCopiesACustomProgramIntoTheLastFreeSlot() throws Exception {
        // storePrograms(4) leaves only id 8 free, which is tile 7. In the dialog, entry 0 is
        // blank, entries 1 to 3 are the templates and entry 4 is Quick Set 1 (id 4), so the copy
        // becomes Quick Set 5 with both of its points.
        storePrograms(4);
        programTab();
        // the add dialog: blank, the three templates, then Quick Set 1..4
        EditProgramActivity edit = add(7, 4);
        assertEquals("Quick Set 5", program(8).getProgram_name());
        assertEquals(2, points(8).size());
        assertEquals(1080, points(8).get(1).getMinute_of_day());
        edit.findViewById(R.id.save).performClick();
        TestPhone.waitFor(edit::isFinishing, 5000);

        // With all eight slots used, the grid shows eight names and no add-new tile.
        main.resume();
        TestPhone.waitFor(() -> true, 0);
        List<String> names = TestPhone.texts(main.get().findViewById(R.id.programgrid));
        assertEquals(8, names.size());
        assertFalse(names.contains(app.getString(R.string.add_new_program)));
    }

    @Test
    public void editAProgramAndSaveIt() throws Exception {
        programTab();
        // Adding blank at tile 3 creates program 4.
        EditProgramActivity edit = add(3, 0);
        // a blank program has one point: 12:00, angle 265, intensity 127
        List<ProgramPoint> points = points(4);
        assertEquals(1, points.size());
        assertEquals(720, points.get(0).getMinute_of_day());
        assertEquals(265, points.get(0).getAngle());
        assertEquals(127, points.get(0).getIntensity());

        edit.findViewById(R.id.acclimation).performClick();
        SeekBar period = edit.findViewById(R.id.period_day);
        SeekBar start = edit.findViewById(R.id.start_percent);
        // Touches at 90% and 50% of the bar widths set the period and start values, and the period
        // text must show the chosen day count.
        touch(period, period.getWidth() * 0.9f, period.getHeight() / 2f);
        touch(start, start.getWidth() * 0.5f, start.getHeight() / 2f);
        assertTrue(TestPhone.texts(edit.getWindow().getDecorView()).contains(
                edit.getString(R.string.edit_program_period_day, period.getProgress())));
        edit.findViewById(R.id.save).performClick();
        TestPhone.waitFor(edit::isFinishing, 5000);

        // The saved row has acclimation on and both bar values; a touch at 90% of the width must
        // give a period above 14 days.
        Program saved = program(4);
        assertEquals(1, saved.getAcclimation());
        assertEquals(period.getProgress(), saved.getPeriod_day());
        assertEquals(start.getProgress(), saved.getStart_percent());
        assertTrue(saved.getPeriod_day() > 14);
        main.resume();
        TestPhone.waitFor(() -> true, 0);
        // The new program 4 is named Quick Set 1 on tile 3.
        assertEquals("Quick Set 1", ((TextView) tile(3).findViewById(R.id.program_name)).getText().toString());
    }

    @Test
    public void cancellingANewProgramLeavesItsSlotEmpty() throws Exception {
        // Back without saving removes the new program row and its blank point, and tile 3 shows
        // the add-new text again.
        programTab();
        EditProgramActivity edit = add(3, 0);
        edit.findViewById(R.id.acclimation).performClick();
        edit.onBackPressed();

        assertNull(program(4));
        assertTrue(points(4).isEmpty());
        main.resume();
        TestPhone.waitFor(() -> true, 0);
        assertEquals(app.getString(R.string.add_new_program), TestPhone.texts(tile(3)).get(0));
    }

    @Test
    public void programPointsAddOverwriteAndKeepOne() throws Exception {
        // A saved colour is stored first, so the saved-colour grid has an entry at position 0.
        SaveColorDAO colours = new SaveColorDAO(app);
        colours.insert(new SaveColor(120, 0, -1, 90, 1000));
        colours.close();
        programTab();
        EditProgramActivity edit = add(3, 0);

        // a new point at 8:30, a colour from the wheel and an intensity
        Thread.sleep(1000);
        edit.findViewById(R.id.add_point).performClick();
        AddPtActivity pt = opened(AddPtActivity.class);
        TestPhone.waitFor(() -> true, 0);
        setTime(pt.findViewById(R.id.time_click_view), 8, 30);
        View wheel = pt.findViewById(R.id.color_wheel);
        // A touch a quarter of the wheel's width left of centre, at mid height, gives angle 180,
        // as asserted below.
        touch(wheel, wheel.getWidth() / 2f - wheel.getWidth() / 4f, wheel.getHeight() / 2f);
        ((SeekBar) pt.findViewById(R.id.intensity)).setProgress(200);
        // Up closes the point screen. The 8:30 point comes before the 12:00 one in the stored
        // list, so it is index 0.
        pt.onSupportNavigateUp();
        back(edit, pt);
        List<ProgramPoint> points = points(4);
        assertEquals(2, points.size());
        assertEquals(510, points.get(0).getMinute_of_day());
        assertEquals(180, points.get(0).getAngle());
        assertEquals(200, points.get(0).getIntensity());

        // the 12:00 point on the chart gets a saved colour and moves onto 8:30: overwrite
        Thread.sleep(1000);
        View chart = edit.findViewById(R.id.edit_program_view);
        // The chart is drawn into a throwaway bitmap before each touch. The touch point comes from
        // Func.getTimeX for minute 720 and getTIntensityY for intensity 127: the blank point.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        Func func = FuncManager.getInstance().getFunc(app);
        touch(chart, func.getTimeX(app, chart.getWidth(), 720, chart.getWidth() / 4),
                func.getTIntensityY(app, chart.getHeight(), 127));
        pt = opened(AddPtActivity.class);
        TestPhone.waitFor(() -> true, 0);
        // The screen is titled point 2, because the 12:00 point now follows the one at 8:30.
        assertTrue(TestPhone.texts(pt.getWindow().getDecorView()).contains(app.getString(R.string.program_point) + " 2"));
        pt.findViewById(R.id.usesavecolor).performClick();
        TestPhone.waitFor(() -> true, 0);
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.colorgrid)).getChildAt(0).performClick();
        // Moving this point onto 8:30, where point 1 already is, makes Up ask first. After
        // confirm, one point is left, carrying the saved colour's angle 120, intensity 90 and red
        // 1000.
        setTime(pt.findViewById(R.id.time_click_view), 8, 30);
        pt.onSupportNavigateUp();
        TestPhone.waitFor(() -> true, 0);
        confirm();
        back(edit, pt);
        points = points(4);
        assertEquals(1, points.size());
        assertEquals(510, points.get(0).getMinute_of_day());
        assertEquals(120, points.get(0).getAngle());
        assertEquals(90, points.get(0).getIntensity());
        assertEquals(1000, points.get(0).getRed());

        // the only point cannot be deleted
        Thread.sleep(1000);
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        // The one remaining point, at minute 510 and intensity 90, is opened the same way. Delete
        // then shows the must-one-point message and the screen stays open.
        touch(chart, func.getTimeX(app, chart.getWidth(), 510, chart.getWidth() / 4),
                func.getTIntensityY(app, chart.getHeight(), 90));
        pt = opened(AddPtActivity.class);
        pt.findViewById(R.id.delete).performClick();
        TestPhone.waitFor(() -> true, 0);
        assertTrue(TestPhone.texts(pt.getWindow().getDecorView()).contains(app.getString(R.string.must_one_point)));
        assertFalse(pt.isFinishing());
        assertEquals(1, points(4).size());
    }

    @Test
    public void programEffectsAddOverwriteAndDelete() throws Exception {
        programTab();
        EditProgramActivity edit = add(3, 0);

        // Cloud for 60 s at 18:00; one type at a time
        Thread.sleep(1000);
        edit.findViewById(R.id.add_effect).performClick();
        AddEffectPtActivity effect = opened(AddEffectPtActivity.class);
        // Picking aurora and then cloud leaves only cloud checked.
        effect.findViewById(R.id.aurora).performClick();
        effect.findViewById(R.id.cloud).performClick();
        assertFalse(((android.widget.ToggleButton) effect.findViewById(R.id.aurora)).isChecked());
        // After one press of intensity_add the stored effect time is 1.
        effect.findViewById(R.id.intensity_add).performClick();
        // The effect editor's clock is hour_txt; 18:00 is stored as minute 1080.
        setTime(effect.findViewById(R.id.hour_txt), 18, 0);
        effect.onSupportNavigateUp();
        back(edit, effect);
        List<ProgramEffect> effects = effects(4);
        assertEquals(1, effects.size());
        assertEquals(1080, effects.get(0).getMinute_of_day());
        assertEquals(EffectType.Cloud.getValue(), effects.get(0).getEffect_type());
        assertEquals(1, effects.get(0).getEffect_time());

        // a Rainbow at the same minute overwrites it
        Thread.sleep(1000);
        edit.findViewById(R.id.add_effect).performClick();
        effect = opened(AddEffectPtActivity.class);
        effect.findViewById(R.id.rainbow).performClick();
        setTime(effect.findViewById(R.id.hour_txt), 18, 0);
        effect.onSupportNavigateUp();
        // The Rainbow is at the same minute as the stored Cloud, so Up asks first; confirm
        // replaces it, leaving one effect.
        confirm();
        back(edit, effect);
        effects = effects(4);
        assertEquals(1, effects.size());
        assertEquals(EffectType.Rainbow.getValue(), effects.get(0).getEffect_type());

        // opened from the editor's list and deleted
        Thread.sleep(1000);
        ((ViewGroup) edit.findViewById(R.id.effect_list)).getChildAt(0).performClick();
        // The row in the editor's effect list opens the stored effect. Delete asks, and after
        // confirm no effect row is left and the list view is empty.
        effect = opened(AddEffectPtActivity.class);
        effect.findViewById(R.id.delete).performClick();
        confirm();
        back(edit, effect);
        assertTrue(effects(4).isEmpty());
        assertEquals(0, ((ViewGroup) edit.findViewById(R.id.effect_list)).getChildCount());
    }

    @Test
    public void lunarCycleIsStoredOnTheProgram() throws Exception {
        programTab();
        EditProgramActivity edit = add(3, 0);
        // Lunar cycle on, full moon, red, dawn at 6:15. These are stored as phase 3, colour 1 and
        // dawn minute 375 (6 × 60 + 15), and the editor then shows 21:00 to 06:15.
        edit.findViewById(R.id.lunar_cycle).performClick();
        SetLunarCycleActivity lunar = opened(SetLunarCycleActivity.class);
        lunar.findViewById(R.id.switch_compat).performClick();
        lunar.findViewById(R.id.full_mood).performClick();
        lunar.findViewById(R.id.moon_red).performClick();
        setTime(lunar.findViewById(R.id.dawnlayout), 6, 15);
        TestPhone.waitFor(() -> true, 0);
        assertTrue(TestPhone.texts(lunar.getWindow().getDecorView()).contains("06:15"));
        lunar.onSupportNavigateUp();
        back(edit, lunar);

        Program program = program(4);
        assertEquals(1, program.getLnunarcycle());
        assertEquals(3, program.getLunar_phase());
        assertEquals(1, program.getLunar_color());
        assertEquals(375, program.getDawn_time());
        assertTrue(TestPhone.texts(edit.getWindow().getDecorView()).contains(
                edit.getString(R.string.edit_program_lunar_on, "21:00", "06:15")));
    }

    @Test
    public void previewRunsThroughTheDayUntilStopped() throws Exception {
        programTab();
        // Tile 0's program_select opens program 1 in the editor. Preview must advance the shown
        // time to 01:00 within 5 s; a second press stops it and restores the Preview label.
        tile(0).findViewById(R.id.program_select).performClick();
        main.pause();
        EditProgramActivity edit = opened(EditProgramActivity.class);
        TextView time = edit.findViewById(R.id.time_text);
        edit.findViewById(R.id.preview).performClick();
        TestPhone.waitFor(() -> time.getText().toString().equals("01:00"), 5000);
        assertTrue(edit.isPreview());
        Thread.sleep(1000);
        edit.findViewById(R.id.preview).performClick();
        assertFalse(edit.isPreview());
        assertEquals(app.getString(R.string.edit_program_preview), ((TextView) edit.findViewById(R.id.preview)).getText().toString());
    }

    @Test
    public void deleteTickedCustomPrograms() throws Exception {
        // Ids 4 and 5 hold custom programs. In delete mode tile 0, a template, cannot be ticked,
        // but tile 4 (id 5) can.
        storePrograms(2);
        programTab();
        main.get().findViewById(R.id.delete).performClick();
        TestPhone.waitFor(() -> true, 0);
        // a template cannot be ticked; Quick Set 2 (id 5) is
        tile(0).findViewById(R.id.enter_layout).performClick();
        tile(4).findViewById(R.id.enter_layout).performClick();
        View bar = main.get().getWindow().getDecorView();
        Snackbar.SnackbarLayout snackbar = null;
        // The snackbar is found by walking every child of the decor view; if none is found,
        // snackbar stays null and the click throws. Its delete button removes program 5 and its
        // points, while program 4's two points and the Standard template stay.
        for (View v : FuncManager.getInstance().getFunc(app).getAllChildren(bar)) {
            if (v instanceof Snackbar.SnackbarLayout)
                snackbar = (Snackbar.SnackbarLayout) v;
        }
        snackbar.findViewById(R.id.delete).performClick();
        TestPhone.waitFor(() -> true, 0);

        assertNull(program(5));
        assertTrue(points(5).isEmpty());
        assertEquals(2, points(4).size());
        assertEquals("Standard", program(1).getProgram_name());
        assertEquals(app.getString(R.string.add_new_program), TestPhone.texts(tile(4)).get(0));
    }

    @Test
    public void aGroupWithALampEndsAtTheHiddenPowerCommand() throws Exception {
        // The tab would send the preset and the clock, save, delete and preview on the lamp and
        // push the programs on the master's Wi-Fi; loading the stored lamp builds PowerCMD first.
        LampStandIn lamp = phone.lamp("127.0.0.3");
        // One lamp is stored in the Default Group and a master network is saved before
        // MainActivity is built.
        GroupStatusDAO groupDAO = new GroupStatusDAO(app);
        groupId = groupDAO.getIDByGroup("Default Group");
        groupDAO.close();
        DeviceDAO deviceDAO = new DeviceDAO(app);
        deviceDAO.insert(new Device(0, "0110", (int) groupId, "127.0.0.3", "00:11:22:33:44:55", 0, "SN3"));
        deviceDAO.close();
        FuncManager.getInstance().getFunc(app).saveMaster("HomeNet", "secret12", "WPA2PSK/AES");
        TestPhone.launched();
        new DataFunction(app).saveGroupID(groupId);

        NumberFormatException e = assertThrows(NumberFormatException.class,
                () -> Robolectric.buildActivity(MainActivity.class).setup());
        assertEquals("Zero length string", e.getMessage());
        assertTrue(lamp.getFrames().isEmpty());
    }

    @Test
    public void eachTileShowsItsOwnProgram() throws Exception {
        // getView is given position 3 with tile 0's view as convertView; the returned view must
        // show the add-new text, not Standard.
        GridView grid = programTab();
        String addNew = app.getString(R.string.add_new_program);
        // the grid hands the Standard tile back for the first empty slot
        View recycled = ((ProgramAdapter) grid.getAdapter()).getView(3, tile(0), grid);
        assertEquals(addNew, TestPhone.texts(recycled).get(0));
        // fewer than 8 programs: the leading tile adds a program
        ProgramDAO dao = new ProgramDAO(app);
        // An adapter over only the three templates must put the add tile at position 0.
        List<Program> templates = new ArrayList<>(dao.getAll().subList(0, 3));
        dao.close();
        ProgramAdapter few = new ProgramAdapter(main.get(), templates, false, 1, main.get().getGroupStatus());
        assertEquals(addNew, TestPhone.texts(few.getView(0, null, grid)).get(0));
    }

    @Test
    public void anEffectThatIsGoneOpensAsANewOne() throws Exception {
        programTab();
        // Program 4 and effect id 99 are saved as current, and no effect 99 is stored. The effect
        // screen opens titled as a new effect, and Up stores a new effect at minute 720 (12:00).
        DataFunction data = new DataFunction(app);
        data.saveProgramID(4);
        data.savePrograEffectID(99);
        AddEffectPtActivity effect = Robolectric.buildActivity(AddEffectPtActivity.class).setup().get();
        assertEquals(app.getString(R.string.new_effect), ((Toolbar) effect.findViewById(R.id.toolbar)).getTitle().toString());
        effect.onSupportNavigateUp();
        assertEquals(720, effects(4).get(0).getMinute_of_day());
    }

    @Test
    public void programPictureLoadsIntoItsView() throws Exception {
        programTab();
        // The ImageView is attached under frame_container before loading. LoadImage for program 1
        // must set a drawable within 5 s and leave a BitmapDrawable as the background.
        ImageView picture = new ImageView(main.get());
        ((ViewGroup) main.get().findViewById(R.id.frame_container)).addView(picture);
        TestPhone.waitFor(() -> true, 0);
        new LoadImage(picture, main.get(), 1).execute();
        TestPhone.waitFor(() -> picture.getDrawable() != null, 5000);
        assertTrue(picture.getBackground() instanceof BitmapDrawable);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void programPercentIsDrawnInsideItsView() {
        // Program 4 is stored with its two points, and the view is drawn natively into a 60 × 20
        // bitmap. More than 20 non-transparent pixels count as the percent text being drawn inside
        // it.
        storePrograms(1);
        UpdataTextView percent = new UpdataTextView(app, null);
        percent.SetProgramID(4);
        Bitmap bitmap = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        percent.draw(new Canvas(bitmap));
        int inked = 0;
        for (int x = 0; x < 60; x++)
            for (int y = 0; y < 20; y++)
                if (bitmap.getPixel(x, y) != 0)
                    inked++;
        assertTrue(inked > 20);
    }

    @Test
    public void backOnAnotherPointsMinuteAsksBeforeOverwriting() throws Exception {
        // A stored point at minute 720 for program 4 is loaded into MyApp's point list; point id
        // -1 makes the screen a new point.
        ProgramPointDAO dao = new ProgramPointDAO(app);
        dao.insertNewProgramPoint(new ProgramPoint(200, 0, -1, 100, 720, 4, 0));
        ((MyApp) app).setProgramPointList(dao.getAll(4));
        dao.close();
        DataFunction data = new DataFunction(app);
        data.saveProgramID(4);
        data.saveProgramPointID(-1);
        TestPhone.launched();
        AddPtActivity pt = Robolectric.buildActivity(AddPtActivity.class).setup().get();
        TestPhone.waitFor(() -> true, 0);

        // the new point stays at 12:00, where the stored one is: hardware Back asks as Up does
        pt.onBackPressed();
        TestPhone.waitFor(() -> true, 0);
        assertFalse(pt.isFinishing());
        confirm();
        assertTrue(pt.isFinishing());
        List<ProgramPoint> points = points(4);
        assertEquals(1, points.size());
        assertEquals(265, points.get(0).getAngle());
    }

    @Test
    public void savingProgressShowsItsPercentWithoutCrashing() throws Exception {
        final List<Throwable> crashes = new java.util.ArrayList<>();
        // The default uncaught-exception handler is swapped for one that collects throwables, and
        // restored in finally so later tests keep the original.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            android.support.v7.app.AppCompatActivity host = Robolectric.buildActivity(android.support.v7.app.AppCompatActivity.class).setup().get();
            // The dialog starts at 0 and is set to 40. It must show 40, and 200 ms later no
            // exception may have been collected.
            PersentDialogFragment progress = PersentDialogFragment.newInstance(0);
            progress.show(host.getSupportFragmentManager(), "save");
            progress.setPersent(40);
            TestPhone.waitFor(() -> progress.getView() != null && TestPhone.texts(progress.getView()).contains("40"), 5000);
            Thread.sleep(200);
            assertTrue(crashes.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
