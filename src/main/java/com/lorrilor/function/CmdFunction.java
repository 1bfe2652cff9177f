/*
 * Parses and checks byte-array command frames that start with 0xA9, carry a length byte at offset
 * 1 and end with 0x5C, so a whole frame is the length byte plus 3 bytes long. paserCmd cuts such a
 * frame out of a larger buffer, the checkFormat overloads validate one frame, checkCmdType and
 * compare match two frames, and bytesToHex renders bytes as text.
 */
package com.lorrilor.function;

import android.util.Log;

import java.util.Arrays;

/**
 * Command Function
 */
public class CmdFunction {
    /**
     * Lookup table indexed by a nibble value from 0 to 15, so the output is uppercase.
     */
    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();


    /**
     * Byte to Hex.
     *
     * @param bytes bytes
     * @return String
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0;j < bytes.length; j++ ) {
            // Masking with 0xFF turns negative bytes into 0..255 so the shift indexes the table in
            // range; for 0xA9, v is 169, 169>>>4 is 10 ('A') and 169&0x0F is 9, giving "A9".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    public byte[] paserCmd(byte[] temp){
        int pos = 0;
        byte[] cmd = null;
        try {

            // find '0xA9' position.
            for ( byte listItem : temp ) {
                if ( listItem != (byte)0xA9 ) {
                    // pos ends at the index of the first 0xA9, or at temp.length when there is
                    // none.
                    pos++;
                } else {
                    break;
                }
            }
            // The frame ends at pos + length byte + 3. For example, {00, A9, 04, x, x, x, x, 5C}
            // gives pos 1 and end 8, so bytes 1 to 7 are copied. With no 0xA9, temp[pos+1] runs
            // past the end; the exception is caught and null is returned.
            if(temp.length < temp[pos+1]+pos+3)
                return null;
            cmd = Arrays.copyOfRange(temp, pos, temp[pos+1] + pos+3);
        }catch (Exception e){
            e.printStackTrace();
        }
        return cmd;
    }




    public boolean compare(byte[] temp1, byte[] temp2) {
        // True only when both arrays are non-null and hold the same bytes in the same order.
        if ( temp1 != null && temp2 != null ) {

            if ( Arrays.equals(temp1, temp2) ) {
            } else {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean checkFormat(byte[] temp1) {
        // Needs more than 6 bytes, 0xA9 first, a total length equal to the length byte plus 3, and
        // 0x5C at index length byte + 2, the last byte.
        if ( temp1 != null && temp1.length > 6 && temp1[0] == (byte) 0xA9 ) {
            if ( temp1.length == temp1[1] + 3 ) {
                if ( temp1[temp1[1] + 2] == (byte) 0x5C ) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }


    public boolean checkFormat(byte[] cmd, byte deviceType) {
        if ( cmd != null && cmd.length > 6 && cmd[0] == (byte) 0xA9 ) {
            if ( cmd.length == cmd[1] + 3 ) {
                // Same frame checks as the one-argument overload, plus byte 4 matching the given
                // device type.
                if ( cmd[cmd[1] + 2] == (byte) 0x5C && cmd[4] == deviceType) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Check Compare command type.
     *
     * @param temp1 byte[]
     * @param temp2 byte[]
     */
    public boolean checkCmdType(byte[] temp1, byte[] temp2) {
        boolean type = false;
        try {
            // Byte 4 is compared as the command type. Type 0x03 also needs equal bytes at index 5
            // and a 32-byte temp1. Arrays too short for these indexes throw; the exception is
            // printed and false is returned.
            if ( temp1 != null && temp2 != null && temp1[4] == temp2[4] ) {
                if ( temp1[4] != (byte) 0x03 ) {
                    type = true;
                    Log.d("go", " check command Type " + temp1[4] + " " + type);
                    return true;
                } else {
                    if ( temp1[5] == temp2[5] && temp1.length == 32 ) {
                        // check Calibration.
                        type = true;
                        Log.d("go", " check Calibration " + temp1[5] + " command Type " + type);
                        return true;
                    } else {
                        type = false;
                    }
                }
            } else {
                type = false;
            }
        } catch (Exception e) {
            System.out.print(e.toString());
        }
        Log.d("go", " check command Type fail");

        return type;
    }

}
