package com.lanravo.fragment.base;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the SDK's overlay screens (sign-in, trophy congratulations): a DialogFragment that can
 * cover the whole screen, with small helpers to find views in the inflated layout.
 * It declares no instance {@code show(FragmentManager)}, so subclasses may declare a static one.
 */
public class OverlayDialogFragment extends DialogFragment {

    public OverlayDialogFragment() {
    }

    /**
     * Turns the frameless full-screen style on. Called before the dialog exists (onCreate)
     * it picks the style the dialog is built with; called later (onCreateView) it also stretches
     * the window of the dialog that already exists over the whole screen. False changes nothing.
     */
    public void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            Dialog dialog = getDialog();
            Window window = dialog == null ? null : dialog.getWindow();
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    /**
     * @return the view with the given id inside root, or null when there is none
     */
    public View byId(View root, int id) {
        return root.findViewById(id);
    }

    /**
     * Finds the view with the given id inside root and sets the click listener on it.
     */
    public View byIdWithClick(View root, int id, View.OnClickListener listener) {
        View view = byId(root, id);
        view.setOnClickListener(listener);
        return view;
    }
}
