package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.util.ContraUtils;

import retrofit.LanravoError;
import retrofit.client.Response;

/**
 * Asks for the account's email and sends the server a password reset request for it. When the
 * server accepts it, the host activity is told through {@link ResetPasswordListener} if it is one.
 */
public class ForgotLoginDialog extends DialogFragment {

    private static final String TAG = ForgotLoginDialog.class.getSimpleName();

    /**
     * Implemented by an activity that wants to know that a reset request was accepted.
     */
    public interface ResetPasswordListener {
        void resetPasswordRequestSent();
    }

    public static ForgotLoginDialog newInstance() {
        return new ForgotLoginDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final EditText email = new EditText(requireContext());
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        email.setHint("Email");
        return new AlertDialog.Builder(requireContext())
                .setTitle("Forgot your password?")
                .setMessage("Enter your account's email and we will send you a link to reset your password.")
                .setView(email)
                .setPositiveButton("Send", (dialog, which) ->
                        sendResetRequest(requireActivity(), email.getText().toString().trim()))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * Sends the reset request for the given login (email or username). The answer arrives after
     * the dialog has closed, so it goes to the activity: on success its
     * {@link ResetPasswordListener#resetPasswordRequestSent()} if it implements it, on failure a
     * toast. Both run on the main thread ({@link LanravoCallback}).
     */
    static void sendResetRequest(final Activity activity, String login) {
        LanravoApplicationDelegate.getApiClient().user().resetPassword(new UserApi.LoginRequest(login, null),
                new LanravoCallback<Response>(activity, false, false) {
                    @Override
                    public void success(Response result) {
                        ContraUtils.log(TAG, "d", "Password reset request sent");
                        if (activity instanceof ResetPasswordListener && !activity.isFinishing()) {
                            ((ResetPasswordListener) activity).resetPasswordRequestSent();
                        }
                    }

                    @Override
                    public void failure(LanravoError error) {
                        ContraUtils.log(TAG, "e", error, "Password reset request failed");
                        Toast.makeText(activity, "The password reset request could not be sent.", Toast.LENGTH_LONG).show();
                    }
                });
    }
}
