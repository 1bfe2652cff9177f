/*
 * Holds two int constants, _all as 0 and program as 1.
 */
package com.lorrilor;

public class BR {
    public static final int _all = 0;
    public static final int program = 1;
}
