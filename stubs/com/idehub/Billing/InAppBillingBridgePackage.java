// Stand-in for react-native-billing's com.idehub.Billing.InAppBillingBridgePackage.
// This is a stand-in: there is no Play billing; it always answers unpaid, so no purchase succeeds
// and nothing is ever recorded as purchased.
package com.idehub.Billing;

import android.content.Intent;
import android.util.Log;

import com.facebook.react.ReactPackage;

/**
 * React Native package of react-native-billing. Purchase flows use request code
 * {@link #PURCHASE_FLOW_REQUEST_CODE}.
 */
public class InAppBillingBridgePackage implements ReactPackage {

    /** Request code of the purchase flow, as the billing processor uses. */
    private static final int PURCHASE_FLOW_REQUEST_CODE = 32459;

    public InAppBillingBridgePackage() {
    }

    /**
     * Takes a purchase flow's result. The stand-in answers unpaid whatever the result: nothing is
     * recorded as purchased.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_FLOW_REQUEST_CODE) {
            return;
        }
        Log.d("InAppBillingBridge", "purchase flow result " + resultCode + " answered unpaid by the stand-in");
    }
}
