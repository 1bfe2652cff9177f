/*
 * Pairs each constant with an int code, Login 1 and SelectLamp 2, read through getValue.
 */
package com.lorrilor.custom_enum;

public enum AddLampFromType {
    Login(1),
    SelectLamp(2);

    private int value;
    private AddLampFromType(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
