/*
 * Drives the lamp list screen, SelectLampActivity, under Robolectric with the TestPhone rule. Each
 * test seeds the app's database through the DAOs before launch, then checks visible texts, view
 * state, dialogs and stored rows. Most tests follow the same order: saveMaster stores a Wi-Fi
 * master, TestPhone.launched is called, and the activity is built and set up; listWithDefaultGroup
 * also puts the access-point address on the ping-fail list before setup. Other tests call ScanFunc
 * and RefreshFunc directly. One reads DatabaseManager's private open counter by reflection to
 * check that reloads balance their opens and closes.
 */
package com.lorrilor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewFragment;
import android.widget.EditText;

import com.lorrilor.custom_enum.ConnectType;
import com.lorrilor.custom_enum.ResultType;
import com.lorrilor.database.DatabaseManager;
import com.lorrilor.database.DeviceDAO;
import com.lorrilor.database.GroupStatusDAO;
import com.lorrilor.database.MasterDAO;
import com.lorrilor.datastruct.Device;
import com.lorrilor.datastruct.GroupStatus;
import com.lorrilor.datastruct.Master;
import com.lorrilor.fragment.Fragment_Select_lamp;
import com.lorrilor.function.RefreshFunc;
import com.lorrilor.function.ScanFunc;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.LampStandIn;

/** The lamp list screen's jobs: list and search, groups, news, user manual and preferences. */
@RunWith(RobolectricTestRunner.class)
public class LampListJobsTest {
    @Rule
    public final TestPhone phone = new TestPhone();

    /**
     * ctx and app are the same application object; app is the MyApp view used for the in-memory
     * state: the search flag, the ping-fail list and the groups.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();

    /**
     * Stores one master network row (SSID, password, an empty JSON object as security, and the
     * wireless-router connect type) and closes the DAO; without this row the list shows no Default
     * Group, as withoutMasterNetworkTheListIsEmpty checks.
     */
    private void saveMaster() {
        Master master = new Master();
        master.setSsid("HomeNet");
        master.setPassword("secret12");
        master.setSecury("{}");
        master.setType(ConnectType.UseWiressRouter.getValue());
        MasterDAO dao = new MasterDAO(ctx);
        dao.insert(master);
        dao.close();
    }

    /** A group row as a restored backup leaves it. */
    private void restoreGroup(String name) {
        // Only the group name is set; searchFindsTheLampsPortButNoSerialNumber expects a group
        // left like this, with no lamps, to be dropped from the list.
        GroupStatus group = new GroupStatus();
        group.setGroup_name(name);
        GroupStatusDAO dao = new GroupStatusDAO(ctx);
        dao.insert(group);
        dao.close();
    }

    /**
     * Searches only the views in the activity's own window, because the root is the activity's
     * decor view.
     */
    private static List<String> texts(Activity a) {
        return TestPhone.texts(a.getWindow().getDecorView());
    }

    /** The list as it stands once the subnet scan has found the lamp at 127.0.0.2. */
    private ActivityController<SelectLampActivity> listWithDefaultGroup() {
        // All three steps run before setup(), so the activity's creation already sees the master
        // row, the launch state and the ping-fail entry.
        saveMaster();
        TestPhone.launched();
        app.getPingFailList().add(TestPhone.LAMP_AP_IP);
        return Robolectric.buildActivity(SelectLampActivity.class).setup();
    }

    /**
     * Returns the top child of the lamplist RecyclerView, here the Default Group header; on an
     * empty list getChildAt gives null and the findViewById call throws NullPointerException.
     */
    private static View firstRow(Activity a, int id) {
        return ((RecyclerView) a.findViewById(R.id.lamplist)).getChildAt(0).findViewById(id);
    }

    /**
     * Keeps the view in the pressed state while its click listener runs, as a real touch would.
     */
    private static void tap(View v) {
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
    }

    // after a Wi-Fi setup the list searches the phone's subnet
    @Test
    public void searchFindsTheLampsPortButNoSerialNumber() throws Exception {
        LampStandIn lamp = phone.lamp("127.0.0.3");
        saveMaster();
        restoreGroup("Group 1");
        TestPhone.launched();
        app.setSearch(true);
        final SelectLampActivity a = Robolectric.buildActivity(SelectLampActivity.class).setup().get();
        // Right after setup the search is still running, so the list shows its empty text.
        assertTrue(texts(a).contains("No lamps yet."));

        // Waits up to 40 s for the search flag to clear and the Default Group header to appear.
        TestPhone.waitFor(() -> !app.isSearch() && texts(a).contains("Default Group"), 40000);
        assertTrue(app.getPingFailList().containsAll(Arrays.asList("127.0.0.2", "127.0.0.3")));
        // GET_SERIAL_NUMBER has no payload: four tries, never answered, so no lamp is stored
        assertEquals(4, lamp.getFrames().size());
        for (byte[] frame : lamp.getFrames())
            assertArrayEquals(new byte[]{(byte) 0xA9, 0x01, (byte) 0xFF, 0x5C}, frame);
        DeviceDAO devices = new DeviceDAO(ctx);
        assertTrue(devices.getAll().isEmpty());
        devices.close();
        // the empty restored group is dropped, the Default Group stays
        assertFalse(texts(a).contains("Group 1"));
    }

    /**
     * No master row is stored here, so the ping-fail entry alone leaves the list empty and shows
     * no Default Group header.
     */
    @Test
    public void withoutMasterNetworkTheListIsEmpty() {
        TestPhone.launched();
        app.getPingFailList().add(TestPhone.LAMP_AP_IP);
        SelectLampActivity a = Robolectric.buildActivity(SelectLampActivity.class).setup().get();
        assertTrue(texts(a).contains("No lamps yet."));
        assertFalse(texts(a).contains("Default Group"));
    }

    // reading a stored lamp sets its power, and PowerCMD has no bytes
    @Test
    public void aStoredLampStopsTheListAtPowerCmd() {
        // One Device is placed in the Default Group; the group id is looked up in the seeded
        // database, so setup loads this lamp.
        saveMaster();
        GroupStatusDAO groups = new GroupStatusDAO(ctx);
        Device device = new Device();
        device.setSn("KD0001");
        device.setIp("127.0.0.3");
        device.setGroup_id((int) groups.getIDByGroup("Default Group"));
        groups.close();
        DeviceDAO devices = new DeviceDAO(ctx);
        devices.insert(device);
        devices.close();
        TestPhone.launched();

        // setup() itself throws. The test pins both the message and the call chain: frames 2, 3
        // and 4 must be PowerCMD, setPower and getRecord, in that order.
        NumberFormatException e = assertThrows(NumberFormatException.class,
                () -> Robolectric.buildActivity(SelectLampActivity.class).setup());
        assertEquals("Zero length string", e.getMessage());
        StackTraceElement[] at = e.getStackTrace();
        assertEquals("PowerCMD", at[2].getMethodName());
        assertEquals("setPower", at[3].getMethodName());
        assertEquals("getRecord", at[4].getMethodName());
    }

    /**
     * The arrow starts at 0 degrees with the group extended. One tap turns it to 180 and clears
     * isExtend on the app's first group; a second tap sets isExtend again.
     */
    @Test
    public void groupCollapsesAndExpands() throws Exception {
        SelectLampActivity a = listWithDefaultGroup().get();
        assertEquals(0f, firstRow(a, R.id.exandlayout).getRotation(), 0);
        tap(firstRow(a, R.id.exandlayout));
        // The condition is already true, so the rotation is read only after this one pass through
        // TestPhone.waitFor.
        TestPhone.waitFor(() -> true, 100);
        assertEquals(180f, firstRow(a, R.id.exandlayout).getRotation(), 0);
        assertFalse(app.getAllGroup().get(0).isExtend());
        tap(firstRow(a, R.id.exandlayout));
        TestPhone.waitFor(() -> true, 100);
        assertTrue(app.getAllGroup().get(0).isExtend());
    }

    // a group switch is kept when the list pauses
    @Test
    public void groupPowerIsSavedWhenTheListPauses() throws Exception {
        // The stored group power is set to 0 before launch, so the switch starts unchecked.
        GroupStatusDAO dao = new GroupStatusDAO(ctx);
        long id = dao.getIDByGroup("Default Group");
        dao.updatePowerStatus(0, id);
        dao.close();
        ActivityController<SelectLampActivity> list = listWithDefaultGroup();
        SwitchCompat power = (SwitchCompat) firstRow(list.get(), R.id.power);
        assertFalse(power.isChecked());
        tap(power);
        TestPhone.waitFor(() -> true, 100);
        assertTrue(((SwitchCompat) firstRow(list.get(), R.id.power)).isChecked());

        // The database is read only after pause(), the lifecycle step this test ties the save to.
        list.pause();
        dao = new GroupStatusDAO(ctx);
        assertEquals(1, dao.getByGroup(id).getPower());
        dao.close();
    }

    // with no lamp the app can read, adding stops at the checks
    @Test
    public void addGroupProposesANameAndChecksIt() throws Exception {
        // With a master row and a restored Group 1 stored, the add screen proposes the next
        // number, Group 2, and offers no lamps to pick.
        saveMaster();
        restoreGroup("Group 1");
        TestPhone.launched();
        final SelectLampActivity a = Robolectric.buildActivity(SelectLampActivity.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.action_add_group);
        // TestPhone.next returns the activity started from a, waiting up to 2 s.
        final Activity add = TestPhone.next(a, 2000);
        EditText name = add.findViewById(R.id.group_name);
        assertEquals("Group 2", name.getText().toString());
        assertEquals(0, ((RecyclerView) add.findViewById(R.id.default_group_list)).getAdapter().getItemCount());

        // Three attempts, each meant to trip a different check: the proposed name with no lamp
        // ticked, a name already taken, and a name of two spaces.
        add.findViewById(R.id.add).performClick();
        TestPhone.waitFor(() -> texts(add).contains("Select at least one lamp."), 2000);
        name.setText("Group 1");
        add.findViewById(R.id.add).performClick();
        TestPhone.waitFor(() -> texts(add).contains("The group Group 1 already exists."), 2000);
        name.setText("  ");
        add.findViewById(R.id.add).performClick();
        TestPhone.waitFor(() -> texts(add).contains("Please enter a group name."), 2000);
        GroupStatusDAO dao = new GroupStatusDAO(ctx);
        // After the three rejections the table still holds only its two groups: the seeded Default
        // Group and Group 1.
        assertEquals(2, dao.getAll().size());
        dao.close();

        // the screen answers NEED_REFRESH however it closes, and the list reloads
        add.findViewById(R.id.cancel).performClick();
        assertEquals(ResultType.NEED_REFRESH.getValue(), shadowOf(add).getResultCode());
        // Until receiveResult passes the result code back, the list keeps its empty text.
        assertTrue(texts(a).contains("No lamps yet."));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, shadowOf(add).getResultCode(), null);
        TestPhone.waitFor(() -> texts(a).contains("Default Group"), 2000);
    }

    @Test
    public void newsItemOpensItsPage() throws Exception {
        TestPhone.launched();
        SelectLampActivity a = Robolectric.buildActivity(SelectLampActivity.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.action_news);
        TestPhone.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000);
        final Dialog empty = ShadowDialog.getLatestDialog();
        assertTrue(TestPhone.texts(empty.getWindow().getDecorView()).contains("No news"));
        empty.dismiss();

        phone.cloud.addNews("2024/01/02", "Spring sale", "http://127.0.0.1:18090/");
        phone.cloud.addNews("2024/02/03", "New lamp", "http://127.0.0.1:18090/lamp");
        shadowOf(a).clickMenuItem(R.id.action_news);
        // getLatestDialog keeps returning the dismissed empty dialog until the new one shows, so
        // the wait compares against it.
        TestPhone.waitFor(() -> ShadowDialog.getLatestDialog() != empty, 5000);
        AlertDialog news = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> items = TestPhone.texts(news.getWindow().getDecorView());
        assertTrue(items.containsAll(Arrays.asList("2024/01/02  Spring sale", "2024/02/03  New lamp")));
        // Position 1 is the second entry, so its link is the one expected in the WebView of the
        // News page.
        news.getListView().performItemClick(null, 1, 1);
        Activity page = TestPhone.next(a, 2000);
        assertTrue(page instanceof TERMS_OF_SERVICE_Activity);
        assertTrue(texts(page).contains("News"));
        assertEquals("http://127.0.0.1:18090/lamp", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void userManualAndPreferencesTabs() throws Exception {
        TestPhone.launched();
        SelectLampActivity a = Robolectric.buildActivity(SelectLampActivity.class).setup().get();
        WebView manual = ((WebViewFragment) a.getFragmentManager().findFragmentByTag("user_manual")).getWebView();
        TabLayout tabs = a.findViewById(R.id.tabs);
        tabs.getTabAt(2).select();
        TestPhone.waitFor(() -> true, 100);
        assertTrue(manual.isShown());
        assertEquals("file:///android_asset/html/ap700_user_manual_phone.html", shadowOf(manual).getLastLoadedUrl());
        assertFalse(texts(a).contains("No lamps yet."));

        tabs.getTabAt(1).select();
        TestPhone.waitFor(() -> true, 100);
        assertFalse(manual.isShown());
        assertTrue(texts(a).containsAll(Arrays.asList("Back up to cloud", "Restore from cloud", "Auto lock time", "5 minutes")));
    }

    @Test
    public void subnetIsWrittenInAsciiDigitsUnderAnyLocale() {
        // Under Persian the default number formatting uses non-ASCII digits; the locale is
        // restored in finally, so later tests run under the original one.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("fa"));
        try {
            assertEquals("127.0.0", new ScanFunc(ctx).getSubnet());
            assertEquals("127.0.0", new RefreshFunc(ctx).getSubnet());
        } finally {
            Locale.setDefault(before);
        }
    }

    // a host that takes the request and closes without a reply ends both sweeps
    @Test
    public void scansEndWhenAHostClosesWithoutReplying() throws Exception {
        // The peer listens on port 8899 in a subnet of its own. Each sweep runs on a separate
        // thread with a 60 s limit, so a sweep that never ends fails the test by timeout instead
        // of hanging it.
        ServerSocket host = TestPhone.hangingUpPeer("127.0.22.9", 8899);
        ExecutorService runner = Executors.newSingleThreadExecutor();
        try {
            assertTrue(runner.submit(() -> new ScanFunc(ctx).doScan("127.0.22")).get(60, TimeUnit.SECONDS).isEmpty());
            assertTrue(runner.submit(() -> new RefreshFunc(ctx).doScan("127.0.22")).get(60, TimeUnit.SECONDS).isEmpty());
            // The host that closed without a reply is recorded as a ping failure.
            assertTrue(app.getPingFailList().contains("127.0.22.9"));
        } finally {
            // shutdownNow interrupts a sweep still running after a timeout; the socket is closed
            // whatever the outcome.
            runner.shutdownNow();
            host.close();
        }
    }

    // a tap on the name of a group (manual row, then program row) opens one rename dialog
    @Test
    public void oneTapOnAGroupNameOpensOneRenameDialog() throws Exception {
        // Mode -1 gives the manual row and mode 2 the program row. For each mode the adapter is
        // rebound, then one down/up pair on the name must raise the shown-dialog count by exactly
        // one.
        SelectLampActivity a = listWithDefaultGroup().get();
        GroupStatus group = app.getAllGroup().get(0);
        group.setGroup_name("Tank");
        for (int mode : new int[]{-1, 2}) {
            group.setMode(mode);
            ((RecyclerView) a.findViewById(R.id.lamplist)).getAdapter().notifyDataSetChanged();
            TestPhone.waitFor(() -> true, 100);
            int shown = ShadowDialog.getShownDialogs().size();
            View name = firstRow(a, R.id.group_name);
            // A down at time 0 and an up at 50 ms on the same point make a single tap with no
            // movement.
            name.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            name.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    /** Each reload of the list, after a search or a group move, gives back the database handles it opens. */
    @Test
    public void reloadingTheListClosesTheDatabaseItOpens() throws Exception {
        // Finds Fragment_Select_lamp among the support fragments; if none is found, list stays
        // null and the refresh call throws. mOpenCounter, read from the singleton by reflection,
        // must be back at its starting value once both reloads return.
        SelectLampActivity a = listWithDefaultGroup().get();
        Fragment_Select_lamp list = null;
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof Fragment_Select_lamp)
                list = (Fragment_Select_lamp) f;
        }
        Field counter = DatabaseManager.class.getDeclaredField("mOpenCounter");
        counter.setAccessible(true);
        AtomicInteger open = (AtomicInteger) counter.get(DatabaseManager.getInstance());
        int before = open.get();
        list.refreshData();
        list.refreshData_MoveGroup();
        assertEquals(before, open.get());
    }
}
