/*
 * Builds a fixed-text alert whose only button closes it.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * Tells the user that the username or password given to sign in was not accepted.
 */
public class SignInErrorDialog extends DialogFragment {

    /**
     * No arguments are needed, since the title and message are fixed in onCreateDialog.
     */
    public static SignInErrorDialog newInstance() {
        return new SignInErrorDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // OK has no listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(requireContext())
                .setTitle("Sign in failed")
                .setMessage("The username or password is not correct. Please try again.")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
