/*
 * Default host address and port, held as writable, non-final static fields.
 */
package com.lorrilor.value;

public class Define_Value {
    public static String Default_IP="10.10.100.254";
    public static int Default_Port=8899;
}
