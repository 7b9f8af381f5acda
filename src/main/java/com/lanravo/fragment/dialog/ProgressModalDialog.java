package com.lanravo.fragment.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Modal spinner that blocks the screen while something loads. At most one is shown at a time;
 * {@link #show(FragmentManager)} and {@link #dismiss(FragmentManager)} may be called in any order
 * and any number of times.
 */
public class ProgressModalDialog extends DialogFragment {

    private static final String TAG = ProgressModalDialog.class.getSimpleName();
    private static final Object LOCK = new Object();

    /** The modal currently shown (or about to be), null when none. */
    private static ProgressModalDialog sCurrent;

    /**
     * Shows the modal unless one is already up. Nothing is shown once the manager has saved its
     * state, since a later restore would bring back a modal nobody dismisses.
     */
    public static void show(FragmentManager manager) {
        synchronized (LOCK) {
            if (manager == null || manager.isStateSaved() || sCurrent != null) {
                return;
            }
            sCurrent = new ProgressModalDialog();
            sCurrent.show(manager, TAG);
        }
    }

    /**
     * Dismisses the modal if one is shown; does nothing otherwise. Safe after the manager has
     * saved its state.
     */
    public static void dismiss(FragmentManager manager) {
        synchronized (LOCK) {
            if (sCurrent != null) {
                sCurrent.dismissAllowingStateLoss();
                sCurrent = null;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        if (savedInstanceState != null) {
            // A modal restored with its activity is the one that dismiss() must reach.
            synchronized (LOCK) {
                sCurrent = this;
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(requireContext()));
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (LOCK) {
            if (sCurrent == this) {
                sCurrent = null;
            }
        }
    }
}
