/*
 * Social sign-in providers, each with the int code stored in Account.account_type.
 */
package com.lorrilor.custom_enum;

public enum AccountType {
    FaceBook(0),
    Google(1),
    Twitter(2);

    private int value;
    private AccountType(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
