/*
 * Maps each mode to a one-byte code: AP_MODE is 1, SAT_MODE is 0.
 */
package com.lorrilor.custom_enum;

public enum AP700Mode {
    AP_MODE((byte)0x01),
    SAT_MODE((byte)0x00);

    private byte value;
    private AP700Mode(byte value) {
        this.value = value;
    }
    public byte getValue() {
        return value;
    }
}
