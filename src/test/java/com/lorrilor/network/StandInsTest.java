/*
 * Runs the app's own socket queue, lamp socket tasks and server tasks against the LampStandIn and
 * CloudServer that TestPhone starts, and checks what comes back. Each task reports through a
 * callback that stores into a one-slot array. TestPhone.waitFor then turns the main looper until
 * that slot fills, so any callback posted to the main looper can run. Queues run on their own
 * thread and are ended with a Stop_Object. A peer that hangs up and a restore URL that returns no
 * JSON check that the tasks still answer when the other side fails.
 */
package com.lorrilor.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.lorrilor.R;
import com.lorrilor.TestPhone;
import com.lorrilor.command.CommandImp;
import com.lorrilor.SelectLamp_LoginActivity;
import com.lorrilor.custom_callback.Backup_Call_back;
import com.lorrilor.custom_callback.CalibrationList_CallBack;
import com.lorrilor.custom_callback.Login_Call_back;
import com.lorrilor.custom_callback.PackageCallback;
import com.lorrilor.custom_callback.Restore_Call_back;
import com.lorrilor.custom_callback.Single_Data_CallBack;
import com.lorrilor.datastruct.Calibration;
import com.lorrilor.datastruct.CommandPackage;
import com.lorrilor.datastruct.CommandSingle;
import com.lorrilor.datastruct.Device;
import com.lorrilor.datastruct.Stop_Object;
import com.lorrilor.datastruct.backup.BackResponse;
import com.lorrilor.datastruct.backup.BackUp;
import com.lorrilor.datastruct.backup.RegistGfiServer;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import standin.LampStandIn;

/** The app's own sockets and server tasks against the lamp and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class StandInsTest {
    @Rule
    public final TestPhone phone = new TestPhone();
    private final Context app = RuntimeEnvironment.getApplication();
    private final Func func = FuncManager.getInstance().getFunc(null);

    @Test
    public void lampRepliesToAColourFrameAndACalibrationReadPassTheQueuesChecks() throws Exception {
        // First a full-intensity colour frame for angle 265, built from a default Device's
        // calibration, then a read of calibration index 7.
        byte[] colour = func.getClibrationByAngle(app, 265, 255, new Device().getCalibrationAllIntArray(), 0, 0);
        List<byte[]> frames = new ArrayList<>();
        frames.add(colour);
        frames.add(new CommandImp().READ_ALL_CHANNEL_CALIBRATION_INDEX((byte) 7));
        final String[] replies = new String[1];
        // The queue connects to the lamp at the access-point address TestPhone starts, and it
        // works through its items on its own thread.
        QueueSOcket queue = new QueueSOcket(TestPhone.LAMP_AP_IP);
        new Thread(queue).start();
        // One package carries both frames. The reply the callback gets is JSON holding one byte
        // array per frame, in the same order.
        queue.add(new CommandPackage(frames, true, new PackageCallback() {
            @Override
            public void onRequestComplete(String data, String error) {
                replies[0] = data;
            }
        }, 3));
        // Stop_Object is queued behind the package to end the queue's thread.
        queue.add(new Stop_Object());
        TestPhone.waitFor(() -> replies[0] != null, 10000);

        byte[][] bytes = new Gson().fromJson(replies[0], byte[][].class);
        // The lamp answers the colour frame with the same bytes.
        assertArrayEquals(colour, bytes[0]);
        assertEquals(32, bytes[1].length);
        // Index 7 is 1-based, so the values come from row 6 of the lamp's default calibration
        // table.
        assertArrayEquals(LampStandIn.defaultCalibration()[6], func.parserChannelIndex(bytes[1]));
        // The lamp keeps the colour frame's bytes 5 to 28 as its current channel data.
        assertArrayEquals(java.util.Arrays.copyOfRange(colour, 5, 29), phone.apLamp.getChannelData());
    }

    @Test
    public void backupPostedThroughBackupTaskComesBackThroughRestoreTask() throws Exception {
        // The account is registered first, at the login path under the server URL taken from
        // resources.
        RegistGfiServer account = new RegistGfiServer();
        account.setId("1001");
        account.setType("2");
        String server = app.getString(R.string.app_server_url);
        func.registerAppServer(new Gson().toJson(account), server + app.getString(R.string.user_login));

        final BackResponse[] saved = new BackResponse[1];
        // BackupTask posts the backup of the current database to the backup path. Code 0 in the
        // response means the backup was stored, and Func must then hold the same backup time the
        // server returned.
        new BackupTask(app, func.getBackupData(app), server + app.getString(R.string.backup_url), new Backup_Call_back() {
            @Override
            public void onRequestComplete(BackResponse backResponse) {
                saved[0] = backResponse;
            }
        }).execute();
        TestPhone.waitFor(() -> saved[0] != null, 10000);
        assertEquals(0, saved[0].getCode());
        assertEquals(saved[0].getBackup_time(), func.getBackupTime());

        final BackUp[] restored = new BackUp[1];
        // RestoreTask asks for the backup back using getRestoreData, and the reply parses into a
        // BackUp that carries a program and the groups.
        new RestoreTask(app, func.getRestoreData(), server + app.getString(R.string.restore_url), new Restore_Call_back() {
            @Override
            public void onRequestComplete(BackUp backUp) {
                restored[0] = backUp;
            }
        }).execute();
        TestPhone.waitFor(() -> restored[0] != null, 10000);
        assertNotNull(restored[0].program);
        // The first restored group is named Default Group, a group this test never inserts.
        assertEquals("Default Group", restored[0].group[0].group_name);
        // The cloud keeps a non-empty backup under the id that Func reports.
        assertEquals(phone.cloud.getBackup(func.getKessilId()).length() > 0, true);
    }

    private final String[] reply = new String[1];
    private final PackageCallback toReply = new PackageCallback() {
        @Override
        public void onRequestComplete(String data, String error) {
            reply[0] = data;
        }
    };

    /** Queues one item whose callback is toReply and returns the replies it hands over. */
    private String send(QueueSOcket queue, Object item) throws Exception {
        // The slot is cleared before each send so that waitFor cannot see the previous reply. One
        // queue and one callback serve several sends within a test.
        reply[0] = null;
        queue.add(item);
        TestPhone.waitFor(() -> reply[0] != null, 10000);
        return reply[0];
    }

    @Test
    public void queueSendsTheFramesAfterA0x78FrameThatIsNotLast() throws Exception {
        CommandImp cmd = new CommandImp();
        List<byte[]> frames = new ArrayList<>();
        // The frames go in order: the SSID frame, the AP-to-station notice, then the set-mode
        // frame. The lamp's wlan mode becoming 1 shows that the frame after the notice was still
        // sent.
        frames.add(cmd.SET_WALN_STA_MODE_SSID(cmd.String2ascii("HomeNet")));
        frames.add(cmd.NOTICE_CHANGE_AP_MODE_TO_STATION_MODE((byte) 0x00, (byte) 0x01));
        frames.add(cmd.SET_WLAN_MODE((byte) 1));
        QueueSOcket queue = new QueueSOcket(TestPhone.LAMP_AP_IP);
        new Thread(queue).start();
        String replies = send(queue, new CommandPackage(frames, true, toReply, 1));
        queue.add(new Stop_Object());
        // Each frame comes back as sent, so the reply JSON equals the JSON of the frames.
        assertEquals(new Gson().toJson(frames), replies);
        assertEquals(1, phone.apLamp.getWlanMode());
    }

    @Test
    public void queueReportsNoRepliesOnceTheLampCannotBeReached() throws Exception {
        // A second lamp runs at its own loopback address, so this test can stop it without
        // touching the access-point lamp.
        LampStandIn lamp = phone.lamp("127.0.0.3");
        CommandImp cmd = new CommandImp();
        List<byte[]> frames = new ArrayList<>();
        frames.add(cmd.SET_WLAN_MODE((byte) 1));
        frames.add(cmd.SET_WLAN_MODE((byte) 2));
        QueueSOcket queue = new QueueSOcket("127.0.0.3");
        new Thread(queue).start();
        assertEquals(new Gson().toJson(frames), send(queue, new CommandPackage(frames, true, toReply, 1)));
        // Once the lamp is stopped, the queue still answers each item with one null per frame,
        // both for a single frame and for a package.
        lamp.stop();
        assertEquals("[null]", send(queue, new CommandSingle(frames.get(0), true, toReply, 1)));
        assertEquals("[null,null]", send(queue, new CommandPackage(frames, true, toReply, 1)));
        queue.add(new Stop_Object());
    }

    @Test
    public void lampSocketsEndAndCloseWhenTheLampHangsUp() throws Exception {
        // Port 0 lets the system choose a free port. The peer reads each request and hangs up
        // without replying.
        ServerSocket peer = TestPhone.hangingUpPeer(TestPhone.PHONE_IP, 0);
        try {
            byte[] frame = new CommandImp().SET_WLAN_MODE((byte) 1);
            List<byte[]> frames = new ArrayList<>();
            frames.add(frame);
            final Object[] answers = new Object[2];
            // Three tasks send the same frame to the peer, and each must reach its end against the
            // dropped connection.
            new MutiCommandSocket(app, frames, TestPhone.PHONE_IP, peer.getLocalPort(), new CalibrationList_CallBack() {
                @Override
                public void onRequestComplete(List<Calibration> source) {
                    answers[0] = source;
                }
            }, "SN").execute();
            new ScanAPCommandSocket(app, TestPhone.PHONE_IP, peer.getLocalPort(), frame, 1, new Single_Data_CallBack() {
                @Override
                public void onRequestComplete(String id, byte[] bytes) {
                    answers[1] = bytes;
                }
            }).execute();
            final SavePointSocket save = new SavePointSocket(app, new byte[][]{frame}, TestPhone.PHONE_IP, peer.getLocalPort());
            save.execute();
            // All three tasks must finish: the list task with an empty list, the scan task through
            // its callback, and the save task with FINISHED status.
            TestPhone.waitFor(() -> answers[0] != null && answers[1] != null && save.getStatus() == AsyncTask.Status.FINISHED, 20000);
            assertTrue(((List<?>) answers[0]).isEmpty());
            // The save task's socket must be closed once the task has finished.
            assertTrue(save.nsocket.isClosed());
        } finally {
            // Closing the peer's socket ends its thread, and this runs even if an assertion fails.
            peer.close();
        }
    }

    @Test
    public void restoreTaskAnswersNoBackupWhenTheServerSendsNoJson() throws Exception {
        RegistGfiServer account = new RegistGfiServer();
        account.setId("1001");
        account.setType("2");
        func.registerAppServer(new Gson().toJson(account), app.getString(R.string.app_server_url) + app.getString(R.string.user_login));
        final boolean[] answered = new boolean[1];
        final BackUp[] restored = new BackUp[1];
        // RestoreTask is aimed at the news URL from resources instead of the restore path. That
        // reply is not JSON, yet the callback must still run, with null.
        new RestoreTask(app, func.getRestoreData(), app.getString(R.string.kessil_news_url), new Restore_Call_back() {
            @Override
            public void onRequestComplete(BackUp backUp) {
                answered[0] = true;
                restored[0] = backUp;
            }
        }).execute();
        // answered is kept separate from restored, because null is the value the test expects.
        TestPhone.waitFor(() -> answered[0], 10000);
        assertNull(restored[0]);
    }

    @Test
    public void googleNameTaskAnswersWhenNoTokenOrProfileComes() throws Exception {
        // GetUsernameTask needs an activity, so a sign-in screen is built and shown.
        Activity login = Robolectric.buildActivity(SelectLamp_LoginActivity.class).setup().get();
        final Boolean[] result = new Boolean[1];
        // No account or token can be fetched here, so the task must still call back, with false.
        new GetUsernameTask(login, "user@example.com", "oauth2:profile", new Login_Call_back() {
            @Override
            public void onRequestComplete(boolean ok) {
                result[0] = ok;
            }
        }).execute();
        TestPhone.waitFor(() -> result[0] != null, 10000);
        assertFalse(result[0]);
    }
}
