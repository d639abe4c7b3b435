/*
 * Builds a one-button AlertDialog from the message and button text stored in the fragment's
 * arguments. A tap calls back the host activity through NoticeDialogListener.
 */
package com.dm.Utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * A dialog with a message and one button, whose tap is passed to the host activity.
 */
public class MessageDialogFragment extends DialogFragment {

    public interface NoticeDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);
    }

    /**
     * Kept in the arguments Bundle rather than in fields, because the platform restores the
     * arguments when it recreates the fragment.
     */
    public static MessageDialogFragment newInstance(String message, String button) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("button", button);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host activity must implement NoticeDialogListener; otherwise the cast throws
        // ClassCastException when the button is tapped.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("message"))
                .setPositiveButton(getArguments().getString("button"),
                        (dialog, which) -> ((NoticeDialogListener) getActivity()).onDialogPositiveClick(this))
                .create();
    }
}
