package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanravo.util.ContraUtils;

import retrofit.LanravoError;

/**
 * General message dialog with an OK button and an optional cancel button.
 * <p>
 * The booleans of the {@code newInstance} forms, in order:
 * <ul>
 * <li>{@code showCancelButton}: adds a cancel (negative) button next to OK;</li>
 * <li>{@code cancelable}: the back button or a touch outside closes the dialog, which counts as
 * a negative click;</li>
 * <li>{@code finishActivity} (only the {@code int, boolean, boolean, boolean} form): closing the
 * dialog in any way also finishes the host activity.</li>
 * </ul>
 * The listener ({@link #setListener}) and {@link #setShowCancelButton} are static settings:
 * every {@code newInstance} resets them (no listener, the form's cancel button choice), callers
 * then set them and {@link #show(FragmentManager)} hands them to the dialog being shown. So a
 * listener set for one dialog never fires for a later dialog that did not ask for one.
 */
public class GeneralAlertDialog extends DialogFragment {

    private static final String TAG = GeneralAlertDialog.class.getSimpleName();
    private static final String ARG_TITLE_RES = "titleRes";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_MESSAGE_RES = "messageRes";
    private static final String ARG_POSITIVE_RES = "positiveRes";
    private static final String ARG_SHOW_CANCEL = "showCancelButton";
    private static final String ARG_CANCELABLE = "cancelable";
    private static final String ARG_FINISH_ACTIVITY = "finishActivity";

    private static NoticeDialogListener sListener;
    private static boolean sShowCancelButton;

    /** The listener in force when this dialog was shown. */
    private NoticeDialogListener mListener;

    /**
     * Told which button closed the dialog. Cancelling (back, outside touch) counts as negative.
     */
    public interface NoticeDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);

        void onDialogNegativeClick(DialogFragment dialog);
    }

    public static GeneralAlertDialog newInstance(String message, boolean showCancelButton, boolean cancelable) {
        Bundle args = baseArguments(cancelable, false);
        args.putString(ARG_MESSAGE, message);
        return create(args, showCancelButton);
    }

    /**
     * Shows the friendly message for a failed request; the error itself is only logged.
     */
    public static GeneralAlertDialog newInstance(LanravoError error, int messageResId, boolean showCancelButton, boolean cancelable) {
        ContraUtils.log(TAG, "e", error, "Request failed, showing the friendly error message");
        Bundle args = baseArguments(cancelable, false);
        args.putInt(ARG_MESSAGE_RES, messageResId);
        return create(args, showCancelButton);
    }

    public static GeneralAlertDialog newInstance(int messageResId, boolean showCancelButton, boolean cancelable, boolean finishActivity) {
        Bundle args = baseArguments(cancelable, finishActivity);
        args.putInt(ARG_MESSAGE_RES, messageResId);
        return create(args, showCancelButton);
    }

    /**
     * Dialog with a title and a custom positive label. It shows a cancel button unless
     * {@link #setShowCancelButton(boolean)} turns it off, and it is cancelable.
     */
    public static GeneralAlertDialog newInstance(int titleResId, int messageResId, int positiveButtonResId) {
        Bundle args = baseArguments(true, false);
        args.putInt(ARG_TITLE_RES, titleResId);
        args.putInt(ARG_MESSAGE_RES, messageResId);
        args.putInt(ARG_POSITIVE_RES, positiveButtonResId);
        return create(args, true);
    }

    /**
     * Listener for the dialog shown next (set after newInstance, before show).
     */
    public static void setListener(NoticeDialogListener listener) {
        sListener = listener;
    }

    /**
     * Cancel button choice for the dialog shown next (set after newInstance, before show).
     */
    public static void setShowCancelButton(boolean showCancelButton) {
        sShowCancelButton = showCancelButton;
    }

    /**
     * The arguments every form shares. The cancel button choice is added by
     * {@link #show(FragmentManager)}, from the static setting.
     */
    private static Bundle baseArguments(boolean cancelable, boolean finishActivity) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_CANCELABLE, cancelable);
        args.putBoolean(ARG_FINISH_ACTIVITY, finishActivity);
        return args;
    }

    private static GeneralAlertDialog create(Bundle args, boolean showCancelButton) {
        sListener = null;
        sShowCancelButton = showCancelButton;
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Takes the current static settings and shows the dialog.
     */
    public void show(FragmentManager manager) {
        mListener = sListener;
        requireArguments().putBoolean(ARG_SHOW_CANCEL, sShowCancelButton);
        show(manager, TAG);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(requireArguments().getBoolean(ARG_CANCELABLE));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String message = args.getString(ARG_MESSAGE);
        if (message == null) {
            message = getString(args.getInt(ARG_MESSAGE_RES));
        }
        int positiveRes = args.getInt(ARG_POSITIVE_RES, 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setPositiveButton(positiveRes != 0 ? positiveRes : android.R.string.ok,
                        (dialog, which) -> onButton(true));
        if (args.getInt(ARG_TITLE_RES, 0) != 0) {
            builder.setTitle(args.getInt(ARG_TITLE_RES));
        }
        if (args.getBoolean(ARG_SHOW_CANCEL)) {
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> onButton(false));
        }
        return builder.create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        onButton(false);
    }

    /**
     * Tells the listener and, if this dialog was asked to, finishes the host activity.
     */
    private void onButton(boolean positive) {
        if (mListener != null) {
            if (positive) {
                mListener.onDialogPositiveClick(this);
            } else {
                mListener.onDialogNegativeClick(this);
            }
        }
        FragmentActivity activity = getActivity();
        if (requireArguments().getBoolean(ARG_FINISH_ACTIVITY) && activity != null) {
            activity.finish();
        }
    }
}
