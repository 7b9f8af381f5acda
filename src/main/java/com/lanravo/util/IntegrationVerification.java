package com.lanravo.util;

import android.content.Context;
import android.text.TextUtils;

import com.lanravo.LanravoControlCenter;
import com.lanravo.storage.LanravoPreferences;

import javax.inject.Inject;

/**
 * Checks that the host app has set the SDK up: its manifest must name the game
 * ("com.lanravo.GAME_ID") and a server must be known ("com.lanravo.SERVER_URL" or the
 * environment's default).
 */
public class IntegrationVerification {

    private static final String TAG = "IntegrationVerification";

    private final Context context;

    @Inject
    public IntegrationVerification(Context context) {
        this.context = context;
    }

    /**
     * Checks the integration. On failure the listener's onError is called with
     * {@link LanravoConstants.AppDisabledMode#INTEGRATION_ERROR} and a message naming what is
     * missing.
     *
     * @return true when the integration is complete
     */
    public boolean verify(LanravoControlCenter.InitializationListener listener) {
        LanravoPreferences prefs = LanravoPreferences.instance(context);
        String message = null;
        if (TextUtils.isEmpty(prefs.getGameId())) {
            message = "Lanravo integration error: the game id is missing. Add <meta-data android:name=\"com.lanravo.GAME_ID\"> to the application in AndroidManifest.xml.";
        } else if (TextUtils.isEmpty(prefs.getServerUrl())) {
            message = "Lanravo integration error: the server URL is missing. Add <meta-data android:name=\"com.lanravo.SERVER_URL\"> to the application in AndroidManifest.xml.";
        }
        if (message == null) {
            return true;
        }
        ContraUtils.log(TAG, "e", message);
        listener.onError(message, LanravoConstants.AppDisabledMode.INTEGRATION_ERROR);
        return false;
    }
}
