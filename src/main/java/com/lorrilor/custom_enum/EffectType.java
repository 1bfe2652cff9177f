/*
 * Gives each effect a zero-based int code, Thunderstorm 0 through Cloud 3, via getValue.
 */
package com.lorrilor.custom_enum;

public enum EffectType {
    Thunderstorm(0),
    Rainbow(1),
    Aurora(2),
    Cloud(3);

    private int value;
    private EffectType(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }

}
