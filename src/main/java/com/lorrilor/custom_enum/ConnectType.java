/*
 * Ways of joining a lamp, each with the int code that Master.type stores.
 */
package com.lorrilor.custom_enum;

public enum ConnectType {
    UseWiressRouter(0),
    DirectConnect(1),
    AddAnotherLamp(2);

    private int value;
    private ConnectType(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
