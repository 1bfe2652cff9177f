/*
 * Maps PowerON to 1 and PowerOFF to 0, both returned by getValue.
 */
package com.lorrilor.custom_enum;

public enum PowerType {
    PowerON(1),
    PowerOFF(0);

    private int value;
    private PowerType(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
