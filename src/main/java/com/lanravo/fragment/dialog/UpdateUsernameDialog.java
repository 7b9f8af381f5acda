/*
 * Builds an edit box pre-filled with the stored user's username and, on Save, trims the text and
 * passes it to a listener held in a field. The listener must be set with setUpdateListener before
 * Save is pressed. As it is a plain field and not an argument, a dialog the system recreates has
 * none, and its Save does nothing.
 */
package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanravo.model.User;
import com.lanravo.storage.LanravoUserPreferences;

/**
 * Asks for a new username, starting from the current one, and hands a non-empty answer to the
 * {@link UsernameUpdateListener}, which applies it.
 */
public class UpdateUsernameDialog extends DialogFragment {

    /**
     * Receives the username the user entered.
     */
    public interface UsernameUpdateListener {
        void onUsernameUpdated(String username);
    }

    /**
     * Null until setUpdateListener is called.
     */
    private UsernameUpdateListener mUpdateListener;

    public void setUpdateListener(UsernameUpdateListener listener) {
        mUpdateListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final EditText username = new EditText(requireContext());
        username.setInputType(InputType.TYPE_CLASS_TEXT);
        User user = LanravoUserPreferences.instance(requireContext()).getUser();
        // With no stored user the box starts empty.
        if (user != null) {
            username.setText(user.getUsername());
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle("Change username")
                .setView(username)
                .setPositiveButton("Save", (dialog, which) -> {
                    String newName = username.getText().toString().trim();
                    // Blank input such as "   ", trimmed to "", is dropped, and nothing is sent
                    // without a listener; Cancel has no listener and only closes.
                    if (!newName.isEmpty() && mUpdateListener != null) {
                        mUpdateListener.onUsernameUpdated(newName);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
