/*
 * Pairs NEED_REFRESH with 999 and NON_REFRESH with 998, exposed through getValue.
 */
package com.lorrilor.custom_enum;

public enum ResultType {
    NEED_REFRESH(999),
    NON_REFRESH(998);

    private int value;

    private ResultType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
