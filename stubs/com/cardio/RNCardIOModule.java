// Stand-in for react-native-awesome-card-io's com.cardio.RNCardIOModule (patched copy with a static result hook).
// This is a stand-in: no JavaScript runs, so no card scan is ever started or pending.
package com.cardio;

import android.content.Intent;
import android.util.Log;

/**
 * Card scanning module. Scans use request code {@link #CARD_IO_SCAN_REQUEST_CODE}.
 */
public class RNCardIOModule {

    /** Request code of the card scan activity; HomeActivity routes it here. */
    private static final int CARD_IO_SCAN_REQUEST_CODE = 551;

    private RNCardIOModule() {
    }

    /**
     * Takes the scan activity's result. With no JavaScript no scan promise is pending, so the result
     * is only logged.
     */
    public static void handleActivityResult(int requestCode, Intent data) {
        if (requestCode != CARD_IO_SCAN_REQUEST_CODE) {
            return;
        }
        Log.d("RNCardIOModule", "card scan result " + data + "; no scan is pending in the stand-in");
    }
}
