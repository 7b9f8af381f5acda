package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lanravo.fragment.SignInFragment;

/**
 * Offers to sign in to another account; confirming opens the sign-in screen, whose successful
 * login restarts the home screen as the new user.
 */
public class SwitchAccounts extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final FragmentManager manager = getParentFragmentManager();
        return new AlertDialog.Builder(requireContext())
                .setTitle("Switch accounts")
                .setMessage("Sign in to another account?")
                .setPositiveButton("Sign in", (dialog, which) -> SignInFragment.show(manager))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
