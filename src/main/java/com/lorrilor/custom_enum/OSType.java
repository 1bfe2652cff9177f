/*
 * Gives each platform constant an int code, from android_phone at 0 to web at 4.
 */
package com.lorrilor.custom_enum;

public enum OSType {
    android_phone(0),
    android_pad(1),
    iphone(2),
    ipad(3),
    web(4);

    private int value;
    private OSType(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
