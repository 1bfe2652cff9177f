/*
 * Checks the rules Func is built on against hand-worked numbers. These cover mapping minutes and
 * intensity onto chart coordinates, building the colour frame from calibration, turning Wi-Fi
 * security text into an opcode, and parsing serial, channel and Wi-Fi scan replies. They also
 * cover a backup and restore through the database, and the preview's interpolation across
 * midnight. Func comes from the FuncManager singleton, which the TestPhone rule clears after each
 * test, so each test gets a new one.
 */
package com.lorrilor.function;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.Gson;
import com.lorrilor.TestPhone;
import com.lorrilor.command.CommandImp;
import com.lorrilor.database.GroupStatusDAO;
import com.lorrilor.database.ProgramDAO;
import com.lorrilor.database.ProgramEffectDAO;
import com.lorrilor.database.ProgramPointDAO;
import com.lorrilor.database.SaveColorDAO;
import com.lorrilor.datastruct.Calibration;
import com.lorrilor.datastruct.Device;
import com.lorrilor.datastruct.GroupStatus;
import com.lorrilor.datastruct.PasswordOPcode;
import com.lorrilor.datastruct.ProgramEffect;
import com.lorrilor.datastruct.ProgramPoint;
import com.lorrilor.datastruct.SaveColor;
import com.lorrilor.datastruct.backup.BackUp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The rules Func's jobs rest on: the chart maths, the colour frame, Wi-Fi security, reply parsing, backup and restore. */
@RunWith(RobolectricTestRunner.class)
public class FuncTest {
    @Rule
    public final TestPhone phone = new TestPhone();
    private final Context app = RuntimeEnvironment.getApplication();
    private final Func func = FuncManager.getInstance().getFunc(null);

    @Test
    public void chartMapsMinutesAndIntensityAndWrapsTheCurveAcrossMidnight() {
        // For width 1000 and margin 250, getTimeX maps minute 0 to 250, minute 720 to 500 and
        // minute 1440 to 750. These fit x = 250 + minute × 500 / 1440, so a full day spans the
        // width less both margins.
        assertEquals(250f, func.getTimeX(app, 1000, 0, 250), 0.01);
        assertEquals(500f, func.getTimeX(app, 1000, 720, 250), 0.01);
        assertEquals(750f, func.getTimeX(app, 1000, 1440, 250), 0.01);
        // For height 400, intensity 0 lies at y 380 and full intensity 255 at y 100, so brighter
        // values sit higher on the screen.
        assertEquals(380f, func.getTIntensityY(app, 400, 0), 0.01);
        assertEquals(100f, func.getTIntensityY(app, 400, 255), 0.01);

        // There are two points: minute 360 at intensity 0 and minute 1080 at intensity 200. The
        // curve gains one extra point at each edge for midnight.
        List<int[]> line = func.getLinePoint(app, 1000, 400, Arrays.asList(
                new ProgramPoint(265, 0, 1, 0, 360, 4, 0), new ProgramPoint(265, 0, 2, 200, 1080, 4, 0)), 250);
        // The curve from 1080 (intensity 200) wraps to 360 the next day (intensity 0), a span of
        // 720 minutes. Midnight is 360 minutes in, exactly halfway, so both edges sit at intensity
        // 100.
        int midnight = (int) func.getTIntensityY(app, 400, 100);
        assertEquals(4, line.size());
        assertArrayEquals(new int[]{250, midnight}, line.get(0));
        // Minute 360 maps to x = 250 + 360 × 500 / 1440 = 375, and intensity 0 maps to y 380.
        // Minute 1080 maps the same way to x 625.
        assertArrayEquals(new int[]{375, 380}, line.get(1));
        assertArrayEquals(new int[]{625, (int) func.getTIntensityY(app, 400, 200)}, line.get(2));
        assertArrayEquals(new int[]{750, midnight}, line.get(3));
    }

    @Test
    public void colourFrameFollowsTheRegionTheIntensityAndTheRedBoost() {
        Calibration[] cal = new Device().getCalibrationAllIntArray();
        CmdFunction cmd = new CmdFunction();
        // Angle 265 at full intensity 255, with 500 as the fifth argument. The frame must be type
        // 0x01, and its bytes 5 to 28 must be calibration 0's twelve channels at two bytes each,
        // with channel 11 replaced by 500.
        byte[] full = func.getClibrationByAngle(app, 265, 255, cal, 500, 0);
        assertTrue(cmd.checkFormat(full, (byte) 0x01));
        int[] expected = cal[0].getCalibrationIntArray();
        expected[11] = 500;
        assertArrayEquals(func.genSet_Chanel_Array(expected), Arrays.copyOfRange(full, 5, 29));

        // Intensity 85 selects calibration 2, used unchanged because the fifth argument is 0.
        byte[] low = func.getClibrationByAngle(app, 265, 85, cal, 0, 0);
        assertArrayEquals(func.genSet_Chanel_Array(cal[2].getCalibrationIntArray()), Arrays.copyOfRange(low, 5, 29));
        // Intensity 0 makes all 24 channel bytes zero, and a null calibration table gives no frame
        // at all.
        byte[] off = func.getClibrationByAngle(app, 265, 0, cal, 0, 0);
        assertArrayEquals(new byte[24], Arrays.copyOfRange(off, 5, 29));
        assertNull(func.getClibrationByAngle(app, 265, 255, null, 0, 0));

        // angleToColor returns the colour name first. Angles 268 and 269 fall on either side of a
        // boundary between two names, and angle 5 shows that low angles map to Orange.
        assertEquals("Yellow", func.angleToColor(30)[0]);
        assertEquals("Sky Blue", func.angleToColor(100)[0]);
        assertEquals("Deep Ocean Blue", func.angleToColor(268)[0]);
        assertEquals("Indigo", func.angleToColor(269)[0]);
        assertEquals("Orange", func.angleToColor(5)[0]);
    }

    @Test
    public void securityTextGivesThePasswordOpcode() {
        // Each secured kind gets 1 in the third field, and in every case checked the first two
        // fields are equal.
        assertOpcode(func.getSecurityPasswordOPcode("NONE"), 0, 0, 0);
        assertOpcode(func.getSecurityPasswordOPcode("WPA2PSK/AES"), 3, 3, 1);
        assertOpcode(func.getSecurityPasswordOPcode("WPAPSK/TKIP"), 2, 2, 1);
        assertOpcode(func.getSecurityPasswordOPcode("WPA1PSKWPA2PSK/TKIPAES"), 4, 4, 1);
        assertOpcode(func.getSecurityPasswordOPcode("WEP"), 1, 1, 1);
    }

    private void assertOpcode(PasswordOPcode opcode, int sec, int enc, int asc) {
        assertEquals(sec, opcode.SecIndex);
        assertEquals(enc, opcode.EncIndex);
        assertEquals(asc, opcode.ASC);
    }

    @Test
    public void repliesAreParsedIntoTextChannelsAndNetworks() {
        CommandImp commandImp = new CommandImp();
        // The payload starts with the three bytes 1, 0, 0x0B, and the serial is the text that
        // follows them.
        assertEquals("KD1234", func.getParserSN(commandImp.getSentByte(new byte[]{1, 0, 0x0B, 'K', 'D', '1', '2', '3', '4'})));
        // A frame with no payload has no serial, so the result is null.
        assertNull(func.getParserSN(new byte[]{(byte) 0xA9, 1, (byte) 0xFF, 0x5C}));

        // Values such as 256, 4095 and 3028 need both bytes of a channel, so a byte-order mix-up
        // or a dropped high byte would show.
        int[] values = {0, 1, 255, 256, 4095, 720, 3028, 2, 3, 4, 5, 6};
        byte[] payload = new byte[28];
        payload[0] = 1;
        payload[2] = 3;
        // Four header bytes come first, then the 24 channel bytes at offset 4, making 28 bytes as
        // a calibration reply carries.
        payload[3] = 9;
        System.arraycopy(func.genSet_Chanel_Array(values), 0, payload, 4, 24);
        assertArrayEquals(values, func.parserChannelIndex(commandImp.getSentByte(payload)));

        // The header row, the blank line and the trailing newline are all skipped. The signal is
        // read as a number with or without a % sign, so 80% becomes 80.
        List<com.lorrilor.datastruct.Wi_Fi_list> networks = func.parseWifi(
                "Ch,SSID,BSSID,Security,Signal\n6,Home Net,00:11:22:33:44:55,WPA2PSK/AES,80%\n\n11,Cafe,66:77:88:99:AA:BB,NONE,35\n");
        assertEquals(2, networks.size());
        assertEquals("Home Net", networks.get(0).getSSID());
        assertEquals(80, networks.get(0).getSiganl());
        assertEquals("NONE", networks.get(1).getSecurity());
    }

    @Test
    public void backupBodyRestoresGroupsProgramsAndColours() {
        // One row goes into each of the five tables the backup covers, and the program comes from
        // the standard template copied into slot 4.
        GroupStatusDAO groups = new GroupStatusDAO(app);
        GroupStatus group = groups.insert(new GroupStatus(120, 0, 0, "Group 1", -1, 200, 4, 0));
        groups.close();
        ProgramDAO programs = new ProgramDAO(app);
        programs.copyFromStandardTemplate(4);
        programs.close();
        ProgramPointDAO points = new ProgramPointDAO(app);
        points.insert(new ProgramPoint(200, 0, -1, 90, 615, 4, 0));
        points.close();
        ProgramEffectDAO effects = new ProgramEffectDAO(app);
        effects.insert(new ProgramEffect(2, 1, -1, 700, 4));
        effects.close();
        SaveColorDAO colors = new SaveColorDAO(app);
        colors.insert(new SaveColor(33, 0, -1, 180, 0));
        colors.close();

        // The backup text is parsed back into a BackUp. The five tables are then emptied with raw
        // SQL, so the restore writes into empty tables.
        BackUp backUp = new Gson().fromJson(func.getBackupData(app), BackUp.class);
        for (String table : new String[]{"GroupStatus", "Program", "ProgramPoint", "ProgramEffect", "SaveColor"})
            com.lorrilor.database.MyDBHelper.getDatabase(app).execSQL("delete from " + table);
        func.restoreProcess(app, backUp);

        groups = new GroupStatusDAO(app);
        // The group is found again by its name, not by the id that insert returned.
        long groupId = groups.getIDByGroup("Group 1");
        assertEquals(200, groups.getByGroup(groupId).getIntensity());
        groups.close();
        programs = new ProgramDAO(app);
        // Copying the template into slot 4 names the program Quick Set 1, and that name must
        // survive the restore.
        assertEquals("Quick Set 1", programs.getAll(4).getProgram_name());
        programs.close();
        points = new ProgramPointDAO(app);
        assertEquals(615, points.getAll(4).get(0).getMinute_of_day());
        points.close();
        effects = new ProgramEffectDAO(app);
        assertEquals(700, effects.getAll(4).get(0).getMinute_of_day());
        effects.close();
        colors = new SaveColorDAO(app);
        assertEquals(33, colors.getAll().get(0).getAngle());
        colors.close();
        // backupdate is set when getBackupData builds the backup text.
        assertNotEquals(0, backUp.backupdate);
    }

    @Test
    public void previewSpansMidnightAndRampsInTheTenMinutesBeforeDawn() {
        // The points sit at minute 120 (intensity 200) and minute 1320 (intensity 100), so the
        // night between them runs across midnight.
        ProgramPoint[] night = {new ProgramPoint(265, 0, 1, 200, 120, 4, 0), new ProgramPoint(265, 0, 2, 100, 1320, 4, 0)};
        PreViewImp preview = new PreViewImp(app, null, null, night);
        // From 1320 to 120 the next day is 1440 − 1320 + 120 = 240 minutes. Minute 1380 is 60
        // minutes in, so the part done is 60 / 240 = 0.25.
        assertEquals(240, preview.getRegion(night[1], night[0], 1380));
        assertEquals(0.25, preview.getPart(night[1], night[0], 1380), 0.001);

        ProgramPoint[] dawn = {new ProgramPoint(30, 0, 1, 0, 300, 4, 0), new ProgramPoint(30, 0, 2, 255, 600, 4, 0)};
        // In the dawn case, the points sit at minute 300 (intensity 0) and minute 600 (intensity
        // 255), with a default Device supplying the calibration.
        preview = new PreViewImp(app, new Device(), null, dawn);
        int[] off = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        // At minute 400 the channels are all 1. At minute 595, five minutes before the 600 point,
        // they no longer match that array.
        assertArrayEquals(off, preview.getCalibrationData(400));
        assertFalse(Arrays.equals(off, preview.getCalibrationData(595)));
    }
}
