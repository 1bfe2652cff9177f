/*
 * Framing helpers that turn a command payload into a length-prefixed, checksummed, delimited byte
 * frame.
 */
package com.lorrilor.command;

public interface CommandFunc {
    byte productCheckSum(byte[] a,int len);
    byte[] merge_checksum(byte[] aa,byte a);
    byte culmessageLength(byte[] a);
    byte[][] getAllpoint(byte type);
    byte[] mergerLenght(byte[] a);
    byte[] getSentByte(byte[] a);
    byte[] String2ascii(String a);
}
