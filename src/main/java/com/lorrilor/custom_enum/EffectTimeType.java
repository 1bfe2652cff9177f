/*
 * Maps each duration constant to a zero-based index, from SEC_30 at 0 to SEC_120 at 3.
 */
package com.lorrilor.custom_enum;

public enum EffectTimeType {
    SEC_30(0),
    SEC_60(1),
    SEC_90(2),
    SEC_120(3);

    private int value;
    private EffectTimeType(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
