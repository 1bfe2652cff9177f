/*
 * Builds command frames with CommandImp and feeds them to CmdFunction's parser and its format,
 * type and reply checks, both as built and after damage. The tests need only these two objects,
 * with no lamp, network or database. The expected hex and the checksum loop fix the frame layout:
 * a start byte, a length byte, the payload, a checksum and an end byte.
 */
package com.lorrilor.command;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorrilor.function.CmdFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Frames built by CommandImp against the parser and checks of CmdFunction. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FrameTest {
    private final CommandImp cmd = new CommandImp();
    private final CmdFunction fn = new CmdFunction();

    @Test
    public void builtFrameIsParsedOutOfAStreamAndPassesTheChecks() {
        byte[] frame = cmd.PRESETPROGRAM((byte) 4);
        // PRESETPROGRAM(4) gives A9 05 01 00 18 04 DE 5C. The 0x18 is the type byte that the
        // two-argument checkFormat tests for below, and the 04 is the argument.
        assertEquals("A9050100180" + "4DE5C", CmdFunction.bytesToHex(frame));

        // One stray byte goes in front and two zero bytes go behind, so paserCmd has to find the
        // frame inside a longer read and return exactly its eight bytes.
        byte[] stream = new byte[frame.length + 3];
        stream[0] = 0x11;
        System.arraycopy(frame, 0, stream, 1, frame.length);
        byte[] parsed = fn.paserCmd(stream);
        assertArrayEquals(frame, parsed);
        assertTrue(fn.checkFormat(parsed));
        assertTrue(fn.checkFormat(parsed, (byte) 0x18));
        assertFalse(fn.checkFormat(parsed, (byte) 0x19));
        assertTrue(fn.checkCmdType(parsed, frame));
        // checksum: LEN + payload + CHK = 0 mod 256
        int sum = 0;
        // Sums indexes 1 to length-2, leaving out the start and end bytes. For the frame above,
        // 05+01+00+18+04+DE = 0x100, whose low byte is 0.
        for (int i = 1; i < frame.length - 1; i++) sum += frame[i];
        assertEquals(0, sum & 0xFF);
    }

    @Test
    public void badFramesAreRefused() {
        byte[] frame = cmd.Delete_the_user_define_program((byte) 1);
        // Dropping the last two bytes (checksum and end) leaves no whole frame, so the parser
        // returns null rather than a partial frame.
        assertNull(fn.paserCmd(Arrays.copyOf(frame, frame.length - 2)));

        byte[] wrongEnd = frame.clone();
        wrongEnd[wrongEnd.length - 1] = 0;
        assertFalse(fn.checkFormat(wrongEnd));

        byte[] wrongLength = frame.clone();
        // Raising the length byte by one makes it disagree with the real frame, and checkFormat
        // refuses it even though the start and end bytes are intact.
        wrongLength[1]++;
        assertFalse(fn.checkFormat(wrongLength));
        // A four-byte frame with a valid start byte and end byte is still refused.
        assertFalse(fn.checkFormat(new byte[]{(byte) 0xA9, 1, 0, 0x5C}));
        // checkCmdType pairs a reply with its request, so a preset frame does not answer a delete
        // request.
        assertFalse(fn.checkCmdType(cmd.PRESETPROGRAM((byte) 1), frame));
    }

    @Test
    public void calibrationReplyMustMatchIndexAndBe32Bytes() {
        byte[] request = cmd.READ_ALL_CHANNEL_CALIBRATION_INDEX((byte) 7);
        byte[] payload = new byte[28];
        payload[0] = 1;
        payload[2] = 3;
        payload[3] = 7;
        // getSentByte wraps the 28-byte payload with a start byte, length, checksum and end byte,
        // giving 32 bytes. Payload byte 3 holds 7, the index the request asked for, so a request
        // for index 8 does not match.
        byte[] reply = cmd.getSentByte(payload);
        assertEquals(32, reply.length);
        assertTrue(fn.checkFormat(reply));
        assertTrue(fn.checkCmdType(reply, request));
        assertFalse(fn.checkCmdType(reply, cmd.READ_ALL_CHANNEL_CALIBRATION_INDEX((byte) 8)));
        // A request is not accepted as its own reply.
        assertFalse(fn.checkCmdType(request, request));
    }

    @Test
    public void ssidFrameCarriesItsLengthAsTheByteVariantDoes() {
        // SET_WLAN_SSID built from text must equal SET_WALN_STA_MODE_SSID built from the ASCII
        // bytes of the same text, length byte included.
        assertArrayEquals(cmd.SET_WALN_STA_MODE_SSID(cmd.String2ascii("HomeNet")), cmd.SET_WLAN_SSID("HomeNet"));
    }
}
