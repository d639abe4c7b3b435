/*
 * Builds an AlertDialog from the message stored in the fragment's arguments, so the platform can
 * restore the text when it recreates the fragment.
 */
package com.dm.Utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * A dialog with a message and an OK button that closes it.
 */
public class MessageFragment extends DialogFragment {

    public static MessageFragment newInstance(String message) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null listener means a tap only dismisses the dialog, with no callback.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("message"))
                .setPositiveButton("OK", null)
                .create();
    }
}
