/*
 * Drives the Wi-Fi setup wizard in Robolectric from the path chooser through its step fragments.
 * The TestPhone rule provides the phone's Wi-Fi, the lamp on the lamp's access point and the
 * stored master network. Helpers open the chooser with a saved entry type, press a path button and
 * return the wizard activity. Tests then press Next and Back and check which fragment fills the
 * frame, which dialog shows and what the lamp object received. Between clicks, tests move the
 * phone with phone.onWifi, because step 2 only lets the wizard pass on a network whose name has
 * the app's SSID prefix.
 */
package com.zaldarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorrilor.R;
import com.lorrilor.SelectLampActivity;
import com.lorrilor.TestPhone;
import com.lorrilor.custom_enum.AddLampFromType;
import com.lorrilor.custom_enum.ConnectType;
import com.lorrilor.datastruct.Master;
import com.lorrilor.function.DataFunction;
import com.lorrilor.function.FuncManager;
import com.lorrilor.network.QueueSOcket;
import com.zaldarel.fragment.Fragment_Step1_1;
import com.zaldarel.fragment.Fragment_Step1_2;
import com.zaldarel.fragment.Fragment_Step1_3;
import com.zaldarel.fragment.Fragment_Step2;
import com.zaldarel.fragment.Fragment_Step3;
import com.zaldarel.fragment.Fragment_Step3_direct_connect;
import com.zaldarel.fragment.Fragment_Step4;
import com.zaldarel.fragment.Fragment_Step5;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.LampStandIn;

/** The Wi-Fi setup wizard with the lamp stand-in at the lamp address. */
@RunWith(RobolectricTestRunner.class)
public class SetUpWiFiJobsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own rule. Its apLamp,
     * lamp() and onWifi members are what the assertions on frames, passwords and modes use.
     */
    @Rule
    public final TestPhone phone = new TestPhone();

    /**
     * The lamp's own access point SSID is the app's SSID prefix string followed by KD0001, so it
     * passes the prefix check at step 2. The second lamp in j12 uses KD0002 with the same prefix.
     */
    private final String lampAp = RuntimeEnvironment.getApplication().getString(R.string.ssid_start_str) + "KD0001";

    /**
     * Returns the fragment now in the wizard's frame layout; tests check its class to tell which
     * step is showing.
     */
    private static Fragment step(SetUpWiFiManualActivity m) {
        return m.getSupportFragmentManager().findFragmentById(R.id.myframlayout);
    }

    private static void click(Activity a, int id) throws Exception {
        a.findViewById(id).performClick();
        // Calls waitFor with an always-true condition and a zero timeout after every click, the
        // same settle call the wizard helper makes before returning.
        TestPhone.waitFor(() -> true, 0);
    }

    private static List<String> dialogTexts() {
        // Only the most recent dialog is read, and a dismissed one gives an empty list. Callers
        // that call get(0) therefore fail with an exception instead of reading stale text.
        Dialog d = ShadowDialog.getLatestDialog();
        return d.isShowing() ? TestPhone.texts(d.getWindow().getDecorView()) : new ArrayList<String>();
    }

    private static List<String> screen(Activity a) {
        return TestPhone.texts(a.getWindow().getDecorView());
    }

    private static Master master() {
        // Reads the stored master network through FuncManager with a null argument; the failure
        // tests expect null here when no lamp has become master.
        return FuncManager.getInstance().getFunc(null).readMaster();
    }

    /** The chooser opened from the given screen; the path button pressed; the wizard shown. */
    private static SetUpWiFiManualActivity wizard(int fromType, int pathButton) throws Exception {
        // TestPhone.launched runs before the entry type is stored and before the chooser is built.
        TestPhone.launched();
        // The entry type is stored before the chooser exists, so the chooser and the wizard read
        // it from storage; j8 reads it back afterwards to show it is unchanged.
        new DataFunction(RuntimeEnvironment.getApplication()).saveFromType(fromType);
        Activity chooser = Robolectric.buildActivity(SetUpWiFiActivity.class).setup().get();
        chooser.findViewById(pathButton).performClick();
        // The path button starts the wizard as the chooser's next activity, and TestPhone.next
        // returns it, waiting up to 3000 ms.
        SetUpWiFiManualActivity m = (SetUpWiFiManualActivity) TestPhone.next(chooser, 3000);
        TestPhone.waitFor(() -> true, 0);
        return m;
    }

    private static void nextThroughSteps1(SetUpWiFiManualActivity m) throws Exception {
        // Three Next presses walk steps 1_1, 1_2 and 1_3 and land on step 2; none of these steps
        // looks at the phone's network.
        for (int i = 0; i < 3; i++)
            click(m, R.id.next);
        assertTrue(step(m) instanceof Fragment_Step2);
    }

    /** Direct connect on the lamp's network up to step 4, with the countdown closed. */
    private SetUpWiFiManualActivity directToStep4(int fromType) throws Exception {
        SetUpWiFiManualActivity m = wizard(fromType, R.id.connect_direct);
        nextThroughSteps1(m);
        // Joining the lamp's access point is what lets Next at step 2 reach the password step.
        phone.onWifi(lampAp, TestPhone.PHONE_IP);
        click(m, R.id.next);
        ((EditText) m.findViewById(R.id.input_password)).setText("secret123");
        // This second Next submits the password; the wizard then talks to the lamp and opens a
        // countdown dialog on reaching step 4.
        click(m, R.id.next);
        // Waits up to 10 s for step 4 with the countdown closed, so callers start with no dialog
        // over the step 4 buttons.
        TestPhone.waitFor(() -> step(m) instanceof Fragment_Step4 && !ShadowDialog.getLatestDialog().isShowing(), 10000);
        return m;
    }

    private static void assertAnimates(SetUpWiFiManualActivity m, int imageId) {
        ImageView image = (ImageView) m.findViewById(imageId);
        // Records the resource the current drawable was created from, lets 80 ms of main-looper
        // time pass, and expects a different resource. The animation must therefore have moved at
        // least one frame in those 80 ms.
        int frame = shadowOf(image.getDrawable()).getCreatedFromResId();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
        assertNotEquals(frame, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void j8ChoosesThePathOrCancelsToTheLampList() throws Exception {
        TestPhone.launched();
        DataFunction data = new DataFunction(RuntimeEnvironment.getApplication());
        data.saveFromType(AddLampFromType.Login.getValue());
        Activity chooser = Robolectric.buildActivity(SetUpWiFiActivity.class).setup().get();
        // With entry type Login, Cancel on the chooser starts the lamp list and finishes the
        // chooser.
        click(chooser, R.id.cancel);
        assertEquals(SelectLampActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
        assertTrue(chooser.isFinishing());

        SetUpWiFiManualActivity m = wizard(AddLampFromType.Login.getValue(), R.id.use_wireless_router);
        // The router path button gives the wizard connect type UseWiressRouter and leaves the
        // saved entry type as it was.
        assertEquals(ConnectType.UseWiressRouter.getValue(), m.getType());
        assertEquals(AddLampFromType.Login.getValue(), data.getFromType());
        assertTrue(step(m) instanceof Fragment_Step1_1);
    }

    @Test
    public void j9StepsAnimateGoBackAndNeedTheLampNetwork() throws Exception {
        SetUpWiFiManualActivity m = wizard(AddLampFromType.Login.getValue(), R.id.connect_direct);
        assertAnimates(m, R.id.animation1_1);
        click(m, R.id.next);
        assertAnimates(m, R.id.animation1_2);
        // Back from step 1_2 returns to 1_1, so the two Next presses that follow put the wizard on
        // 1_3.
        click(m, R.id.back);
        assertTrue(step(m) instanceof Fragment_Step1_1);
        click(m, R.id.next);
        click(m, R.id.next);
        assertAnimates(m, R.id.animation1_3);
        click(m, R.id.next);
        assertTrue(step(m) instanceof Fragment_Step2);

        // on the home network: the dialog, and the step stays
        click(m, R.id.next);
        // The phone starts on a network without the SSID prefix, so the dialog names the prefix
        // the network must start with.
        assertTrue(dialogTexts().get(0).contains("starts with " + RuntimeEnvironment.getApplication().getString(R.string.ssid_start_str)));
        ShadowDialog.getLatestDialog().dismiss();
        assertTrue(step(m) instanceof Fragment_Step2);

        phone.onWifi(lampAp, TestPhone.PHONE_IP);
        click(m, R.id.next);
        // On the direct path, the lamp's network leads to Fragment_Step3_direct_connect rather
        // than Fragment_Step3.
        assertTrue(step(m) instanceof Fragment_Step3_direct_connect);

        // Back all the way to the chooser
        click(m, R.id.back);
        assertTrue(step(m) instanceof Fragment_Step2);
        click(m, R.id.back);
        assertTrue(step(m) instanceof Fragment_Step1_3);
        click(m, R.id.back);
        assertTrue(step(m) instanceof Fragment_Step1_2);
        click(m, R.id.back);
        // The fourth Back reaches step 1_1 and the fifth leaves the wizard: it starts the chooser
        // again and finishes itself.
        click(m, R.id.back);
        assertEquals(SetUpWiFiActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertTrue(m.isFinishing());
    }

    @Test
    public void j10RouterScanEndsAtTheBlankScanCommand() throws Exception {
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread are collected in the list instead of ending the run,
        // so the test thread can inspect them; the previous handler is restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            SetUpWiFiManualActivity m = wizard(AddLampFromType.Login.getValue(), R.id.use_wireless_router);
            nextThroughSteps1(m);
            phone.onWifi(lampAp, TestPhone.PHONE_IP);
            click(m, R.id.next);
            assertTrue(step(m) instanceof Fragment_Step3);

            // step 3 scans at once: SCAN_AP has no bytes, the socket thread dies before it writes
            TestPhone.waitFor(() -> !crashes.isEmpty(), 5000);
            assertTrue(crashes.get(0) instanceof ArrayIndexOutOfBoundsException);
            // Checks the top stack frame, so only an exception raised inside QueueSOcket satisfies
            // the test.
            assertEquals(QueueSOcket.class.getName(), crashes.get(0).getStackTrace()[0].getClassName());
            // No frame reached the lamp, the loading dialog is still open and the network list
            // never got an adapter.
            assertTrue(phone.apLamp.getFrames().isEmpty());
            assertTrue(dialogTexts().contains("Loading…"));
            assertNull(((ListView) m.findViewById(R.id.list)).getAdapter());

            // nothing to pick, so Next only asks for a network
            click(m, R.id.next);
            final TextView ssid = (TextView) m.findViewById(R.id.ssidtext);
            // The error is set on the SSID text view within 3 s; the wizard stays on step 3 and no
            // master is saved.
            TestPhone.waitFor(() -> ssid.getError() != null, 3000);
            assertEquals("Please choose a network.", ssid.getError().toString());
            assertTrue(step(m) instanceof Fragment_Step3);
            assertNull(master());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void j11DirectConnectMakesTheLampTheMaster() throws Exception {
        SetUpWiFiManualActivity m = wizard(AddLampFromType.Login.getValue(), R.id.connect_direct);
        nextThroughSteps1(m);
        phone.onWifi(lampAp, TestPhone.PHONE_IP);
        click(m, R.id.next);
        // The password step shows the lamp network's SSID.
        assertTrue(screen(m).contains(lampAp));

        ((EditText) m.findViewById(R.id.input_password)).setText("short");
        // A five-character password is refused on screen before anything is sent to the lamp.
        click(m, R.id.next);
        assertTrue(screen(m).contains("Wrong password."));
        assertTrue(phone.apLamp.getFrames().isEmpty());

        Thread.sleep(1600); // Next is ignored for 1.5 s after a press
        ((EditText) m.findViewById(R.id.input_password)).setText("secret123");
        click(m, R.id.next);
        // Waits for step 4 and for the lamp to hold a wlan mode other than -1.
        TestPhone.waitFor(() -> step(m) instanceof Fragment_Step4 && phone.apLamp.getWlanMode() != -1, 10000);
        final Dialog countdown = ShadowDialog.getLatestDialog();
        // The lamp receives its own SSID as AP SSID, the typed password as station password, and
        // wlan mode 1.
        assertEquals(lampAp, phone.apLamp.getApSsid());
        assertEquals("secret123", phone.apLamp.getStaPassword());
        assertEquals(1, phone.apLamp.getWlanMode());
        // The countdown must show 100% and then close before the master is read.
        TestPhone.waitFor(() -> TestPhone.texts(countdown.getWindow().getDecorView()).contains("100%"), 5000);
        TestPhone.waitFor(() -> !countdown.isShowing(), 5000);

        // The saved master is the lamp's network with the typed password and type DirectConnect.
        Master saved = master();
        assertEquals(lampAp, saved.getSsid());
        assertEquals("secret123", saved.getPassword());
        assertEquals(ConnectType.DirectConnect.getValue(), saved.getType());
    }

    @Test
    public void j11EmptyPasswordPassesAfterAnOpenMaster() throws Exception {
        // A master with an empty password and security NONE is stored first, which is what lets
        // the empty password field pass at step 3.
        FuncManager.getInstance().getFunc(null).saveMaster("OpenRouter", "", "NONE");
        SetUpWiFiManualActivity m = wizard(AddLampFromType.SelectLamp.getValue(), R.id.connect_direct);
        nextThroughSteps1(m);
        phone.onWifi(lampAp, TestPhone.PHONE_IP);
        click(m, R.id.next);
        // Next at step 3 with the password field left empty.
        click(m, R.id.next);
        // The wait ends once step 4 shows and the stored master has become the lamp's network.
        TestPhone.waitFor(() -> step(m) instanceof Fragment_Step4 && lampAp.equals(master().getSsid()), 10000);
        assertEquals("", phone.apLamp.getStaPassword());
        assertArrayEquals(new byte[5], phone.apLamp.getStaSecurity());
        assertEquals(1, phone.apLamp.getWlanMode());
    }

    @Test
    public void j11LampNotAnsweringFailsBackToStep2() throws Exception {
        SetUpWiFiManualActivity m = wizard(AddLampFromType.Login.getValue(), R.id.connect_direct);
        nextThroughSteps1(m);
        phone.onWifi(lampAp, TestPhone.PHONE_IP);
        click(m, R.id.next);
        ((EditText) m.findViewById(R.id.input_password)).setText("secret123");
        // The lamp is stopped before Next, so the submission gets no answer. Within 10 s the
        // wizard falls back to step 2 with the failure text and saves no master.
        phone.apLamp.stop();
        click(m, R.id.next);
        TestPhone.waitFor(() -> step(m) instanceof Fragment_Step2, 10000);
        assertTrue(screen(m).contains("Adding the lamp failed. Please try again."));
        assertNull(master());
    }

    @Test
    public void j12AnotherLampJoinsTheMaster() throws Exception {
        SetUpWiFiManualActivity m = directToStep4(AddLampFromType.SelectLamp.getValue());
        // From step 4, Another restarts the wizard at step 1_1 for a second lamp.
        click(m, R.id.another);
        TestPhone.waitFor(() -> step(m) instanceof Fragment_Step1_1, 3000);
        nextThroughSteps1(m);

        // still on the master network
        click(m, R.id.next);
        // The phone is still on the first lamp's network, which is now the master, so step 2
        // refuses with a dialog naming it.
        assertTrue(dialogTexts().get(0).contains("not " + lampAp));
        ShadowDialog.getLatestDialog().dismiss();

        // the new lamp's own network, its lamp at the same address
        phone.apLamp.stop();
        // After the first lamp stops, a second lamp object starts at the same lamp address.
        final LampStandIn newLamp = phone.lamp(TestPhone.LAMP_AP_IP);
        phone.onWifi(RuntimeEnvironment.getApplication().getString(R.string.ssid_start_str) + "KD0002", TestPhone.PHONE_IP);
        final List<String> prefilled = new ArrayList<>();
        // Captures the texts of Fragment_Step3_direct_connect as its view is created, since that
        // step is replaced by the time step 4 is awaited. The false argument limits the callback
        // to fragments of this manager, not nested ones.
        m.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                if (f instanceof Fragment_Step3_direct_connect)
                    prefilled.addAll(TestPhone.texts(v));
            }
        }, false);
        click(m, R.id.next);
        TestPhone.waitFor(() -> step(m) instanceof Fragment_Step4 && newLamp.getModeChange() != null, 10000);
        // Step 3 is prefilled with the master SSID and password. The new lamp gets them as station
        // settings plus a mode change equal to the bytes 0 and 1.
        assertTrue(prefilled.contains(lampAp));
        assertTrue(prefilled.contains("secret123"));
        assertEquals(lampAp, newLamp.getStaSsid());
        assertEquals("secret123", newLamp.getStaPassword());
        assertArrayEquals(new byte[]{0, 1}, newLamp.getModeChange());
    }

    @Test
    public void j13DoneNeedsTheMasterNetworkThenTheLampList() throws Exception {
        SetUpWiFiManualActivity m = directToStep4(AddLampFromType.Login.getValue());
        // Done from step 4 leads to step 5, which tells the user to rejoin the master network.
        click(m, R.id.done);
        TestPhone.waitFor(() -> step(m) instanceof Fragment_Step5, 3000);
        assertTrue(screen(m).contains("Open the Wi-Fi settings of your phone, join the network " + lampAp + ", then come back and tap Next."));

        // On another network, Next shows a dialog naming the master SSID and the wizard stays
        // open.
        phone.onWifi("HomeNet", TestPhone.PHONE_IP);
        click(m, R.id.next);
        assertEquals("Connect the phone to the Wi-Fi " + lampAp + ".", dialogTexts().get(0));
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(m.isFinishing());

        phone.onWifi(lampAp, TestPhone.PHONE_IP);
        click(m, R.id.next);
        // Back on the master network with entry type Login, Next starts the lamp list and finishes
        // the wizard.
        assertEquals(SelectLampActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        assertTrue(m.isFinishing());
    }

    @Test
    public void j13FromTheLampListGoesBackToIt() throws Exception {
        SetUpWiFiManualActivity m = directToStep4(AddLampFromType.SelectLamp.getValue());
        click(m, R.id.done);
        TestPhone.waitFor(() -> step(m) instanceof Fragment_Step5, 3000);
        // When the wizard was entered from the lamp list, Next at step 5 starts no activity and
        // only finishes the wizard.
        click(m, R.id.next);
        assertNull(shadowOf(m).getNextStartedActivity());
        assertTrue(m.isFinishing());
    }

    @Test
    public void anotherLampLoadingClosesWhenLeftOnOlderAndroid() throws Exception {
        SetUpWiFiManualActivity m = directToStep4(AddLampFromType.SelectLamp.getValue());
        // Keeps the controller of the activity TestPhone.next last started, which is the wizard,
        // so the test can drive its lifecycle.
        ActivityController<? extends Activity> wizard = TestPhone.nextController;
        click(m, R.id.another);
        TestPhone.waitFor(() -> step(m) instanceof Fragment_Step1_1, 3000);
        nextThroughSteps1(m);
        phone.onWifi(RuntimeEnvironment.getApplication().getString(R.string.ssid_start_str) + "KD0002", TestPhone.PHONE_IP);
        click(m, R.id.next);
        // Next on the second lamp's network adds a fragment tagged loading.
        assertTrue(m.getSupportFragmentManager().findFragmentByTag("loading").isAdded());
        // Home within the second; Android 8.1 and older save the state before onStop
        wizard.pause().saveInstanceState(new Bundle()).stop();
        // After the state save and stop, the latest dialog must no longer be showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
