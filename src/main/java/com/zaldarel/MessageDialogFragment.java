package com.zaldarel;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Plain message with an OK button. The message is kept in the arguments so a re-created dialog
 * still has it.
 */
public class MessageDialogFragment extends DialogFragment {

    /**
     * The framework re-creates the fragment through this no-argument constructor, and the message
     * then comes back from the saved arguments.
     */
    public MessageDialogFragment() {
    }

    public MessageDialogFragment(String message) {
        Bundle args = new Bundle();
        // This key must match the one onCreateDialog reads.
        args.putString("message", message);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
