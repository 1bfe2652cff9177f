/*
 * Builds a two-button confirmation dialog that reports button taps to the hosting activity through
 * NoticeDialogListener. newInstance packs the texts into the fragment arguments, and
 * onCreateDialog reads them back to build an AlertDialog. onStart restyles the buttons and the
 * message once the dialog is showing. Each button notifies the listener first and then dismisses
 * the fragment. The dialog is marked non-cancelable, so a button tap is the only way to close it.
 */
package com.zaldarel.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import com.lorrilor.R;
import com.lorrilor.custom_interface.NoticeDialogListener;
import com.lorrilor.function.Func;
import com.lorrilor.function.FuncManager;

public class ConfirmDialogFragment extends DialogFragment {

    /**
     * The texts go into the arguments Bundle rather than into fields so that a fragment recreated
     * by the framework gets the same values back. The keys written here must match the ones read
     * in onCreateDialog.
     */
    public static ConfirmDialogFragment newInstance(int type, String title, String msg, String post, String neg) {
        ConfirmDialogFragment frag = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putInt("style", type);
        args.putString("title", title);
        args.putString("message", msg);
        args.putString("postButtonTxt", post);
        args.putString("negButtonTxt", neg);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // super.onStart is what shows the dialog, so the buttons and the message view only exist
        // after this call. Before the dialog is shown, AlertDialog.getButton returns null.
        super.onStart();
        //control/make attributes of dialog in here.
        AlertDialog d = (AlertDialog) getDialog();
        if (d != null) {
            // The builder already set this, and it is repeated on the live dialog so a back press
            // or an outside touch still cannot close it.
            d.setCancelable(false); //dialog cannot be canceled.
            Button negativeButton = d.getButton(Dialog.BUTTON_NEGATIVE);
            negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
            negativeButton.setTextColor(getResources().getColor(R.color.color_c));
            Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 21);
            positiveButton.setTextColor(getResources().getColor(R.color.color_c));

            // Both buttons and the message get the same font setting through the Func obtained for
            // the current activity. Buttons use 21sp text and the message uses 18sp.
            Func mFunc = FuncManager.getInstance().getFunc(getActivity());
            mFunc.setTextFontFamily(positiveButton, false);
            mFunc.setTextFontFamily(negativeButton, false);
            TextView tv = (TextView) d.findViewById(android.R.id.message);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv.setTextColor(getResources().getColor(R.color.color_d));
            mFunc.setTextFontFamily(tv, false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        final String title = getArguments().getString("title");
        String msg = getArguments().getString("message");
        String postButtonText = getArguments().getString("postButtonTxt");
        String negButtonText = getArguments().getString("negButtonTxt");
        // The host activity must implement NoticeDialogListener, otherwise this cast throws
        // ClassCastException while the dialog is being built.
        final NoticeDialogListener noticeDialogListener = (NoticeDialogListener) getActivity();
        builder.setMessage(msg)
                .setPositiveButton(postButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The listener is notified before the fragment dismisses itself. The
                        // negative button below follows the same order.
                        noticeDialogListener.onDialogPositiveClick();
                        ConfirmDialogFragment.this.dismiss();
                    }
                })
                .setNegativeButton(negButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                        noticeDialogListener.onDialogNegativeClick();
                        ConfirmDialogFragment.this.dismiss();
                    }
                })
                .setCancelable(false);
        return builder.create();
    }
}
