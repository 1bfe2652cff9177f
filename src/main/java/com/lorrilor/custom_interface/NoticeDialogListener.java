/*
 * Callbacks for a dialog's positive and negative button clicks, one method each.
 */
package com.lorrilor.custom_interface;

/**
 * 自製AlertDialog監聽
 **/
public interface NoticeDialogListener {
    void onDialogPositiveClick();
    void onDialogNegativeClick();
}
