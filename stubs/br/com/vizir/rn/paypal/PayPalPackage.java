// Stand-in for react-native-paypal's br.com.vizir.rn.paypal.PayPalPackage (with the forked updateContext).
// This is a stand-in: no JavaScript runs, so no payment is ever waiting for a result.
package br.com.vizir.rn.paypal;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.ReactPackage;

/**
 * React Native package of react-native-paypal. Payments are started with the request code given
 * here, and their results come back through {@link #handleActivityResult(int, int, Intent)}.
 */
public class PayPalPackage implements ReactPackage {

    private static final String TAG = "PayPalPackage";

    private final int mPaymentRequestCode;
    private Activity mActivity;

    /**
     * @param activity           activity that starts payments, may be null
     * @param paymentRequestCode request code of the payment activity
     */
    public PayPalPackage(Activity activity, int paymentRequestCode) {
        mActivity = activity;
        mPaymentRequestCode = paymentRequestCode;
    }

    /**
     * Takes a payment activity's result. With no JavaScript there is no pending payment to settle,
     * so a result with this package's request code is only logged.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mPaymentRequestCode) {
            return;
        }
        Log.d(TAG, "payment result " + resultCode + " for " + mActivity + "; no payment is pending in the stand-in");
    }

    /**
     * @param activity the activity that starts payments from now on
     */
    public void updateContext(Activity activity) {
        mActivity = activity;
    }
}
