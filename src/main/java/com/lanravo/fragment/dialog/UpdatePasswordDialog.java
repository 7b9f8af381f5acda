package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanravo.model.User;
import com.lanravo.storage.LanravoUserPreferences;

/**
 * Changes the password of the signed-in account by sending the server a password reset request
 * for it; the server mails the link that sets the new password. The host activity hears of the
 * accepted request as in {@link ForgotLoginDialog}.
 */
public class UpdatePasswordDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        User user = LanravoUserPreferences.instance(requireContext()).getUser();
        final String username = user == null ? null : user.getUsername();
        return new AlertDialog.Builder(requireContext())
                .setTitle("Change password")
                .setMessage("We will email you a link to set a new password for " + username + ".")
                .setPositiveButton("Send", (dialog, which) ->
                        ForgotLoginDialog.sendResetRequest(requireActivity(), username))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
