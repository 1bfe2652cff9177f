/*
 * A public class with no fields, methods or behaviour.
 */
package com.lorrilor;

public class DataBindingInfo {
}
