package com.lanravo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lanravo.model.PromoCode;

/**
 * Congratulates the user on a promo code that was redeemed, with the code and the message the
 * React side gave for it. The home screen refreshes the user (and so the balance) when it shows
 * this dialog.
 */
public class PromoClaimedDialog extends DialogFragment {

    private static final String ARG_PROMO_CODE = ".promoCode";

    public static PromoClaimedDialog newInstance(PromoCode promoCode) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_PROMO_CODE, promoCode);
        PromoClaimedDialog dialog = new PromoClaimedDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        PromoCode promoCode = requireArguments().getParcelable(ARG_PROMO_CODE);
        String message = promoCode == null || promoCode.getMessage() == null
                ? "Your reward has been added to your account." : promoCode.getMessage();
        String title = promoCode == null || promoCode.getCode() == null
                ? "Promo code claimed" : "Promo code " + promoCode.getCode() + " claimed";
        return new AlertDialog.Builder(requireContext())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
