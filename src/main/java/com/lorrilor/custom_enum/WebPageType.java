/*
 * Gives each page constant an int code, from TermsOfService at 1 to OutSide at 5, via getValue.
 */
package com.lorrilor.custom_enum;

public enum WebPageType {
    TermsOfService(1),
    Privacy_context(2),
    Know_More(3),
    UserManual(4),
    OutSide(5);

    private int value;
    private WebPageType(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
