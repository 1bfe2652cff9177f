package com.lorrilor.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.google.gson.Gson;
import com.lorrilor.R;
import com.lorrilor.TestPhone;
import com.lorrilor.command.CommandImp;
import com.lorrilor.custom_callback.Backup_Call_back;
import com.lorrilor.custom_callback.PackageCallback;
import com.lorrilor.custom_callback.Restore_Call_back;
import com.lorrilor.datastruct.CommandPackage;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        byte[] colour = func.getClibrationByAngle(app, 265, 255, new Device().getCalibrationAllIntArray(), 0, 0);
        List<byte[]> frames = new ArrayList<>();
        frames.add(colour);
        frames.add(new CommandImp().READ_ALL_CHANNEL_CALIBRATION_INDEX((byte) 7));
        final String[] replies = new String[1];
        QueueSOcket queue = new QueueSOcket(TestPhone.LAMP_AP_IP);
        new Thread(queue).start();
        queue.add(new CommandPackage(frames, true, new PackageCallback() {
            @Override
            public void onRequestComplete(String data, String error) {
                replies[0] = data;
            }
        }, 3));
        queue.add(new Stop_Object());
        TestPhone.waitFor(() -> replies[0] != null, 10000);

        byte[][] bytes = new Gson().fromJson(replies[0], byte[][].class);
        assertArrayEquals(colour, bytes[0]);
        assertEquals(32, bytes[1].length);
        assertArrayEquals(LampStandIn.defaultCalibration()[6], func.parserChannelIndex(bytes[1]));
        assertArrayEquals(java.util.Arrays.copyOfRange(colour, 5, 29), phone.apLamp.getChannelData());
    }

    @Test
    public void backupPostedThroughBackupTaskComesBackThroughRestoreTask() throws Exception {
        RegistGfiServer account = new RegistGfiServer();
        account.setId("1001");
        account.setType("2");
        String server = app.getString(R.string.app_server_url);
        func.registerAppServer(new Gson().toJson(account), server + app.getString(R.string.user_login));

        final BackResponse[] saved = new BackResponse[1];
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
        new RestoreTask(app, func.getRestoreData(), server + app.getString(R.string.restore_url), new Restore_Call_back() {
            @Override
            public void onRequestComplete(BackUp backUp) {
                restored[0] = backUp;
            }
        }).execute();
        TestPhone.waitFor(() -> restored[0] != null, 10000);
        assertNotNull(restored[0].program);
        assertEquals("Default Group", restored[0].group[0].group_name);
        assertEquals(phone.cloud.getBackup(func.getKessilId()).length() > 0, true);
    }
}
