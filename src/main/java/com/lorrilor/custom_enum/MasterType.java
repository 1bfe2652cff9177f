/*
 * Maps each master kind to a byte code: AP700_Master is 1, Home_Router is 0.
 */
package com.lorrilor.custom_enum;

public enum MasterType {
    AP700_Master((byte)0x01),
    Home_Router((byte)0x00);

    private byte value;
    private MasterType(byte value) {
        this.value = value;
    }
    public byte getValue() {
        return value;
    }
}
