package com.lanravo.util;

import android.content.Context;

import com.lanravo.LanravoControlCenter;

import java.util.List;

import javax.inject.Inject;

/**
 * Checks that the host app has set the SDK up: its manifest must name the game
 * ("com.lanravo.GAME_ID") and a server must be known ("com.lanravo.SERVER_URL" or the
 * environment's default). The checks are {@link AppUtils#checkVariables(Context)}.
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
     * {@link LanravoConstants.AppDisabledMode#INTEGRATION_ERROR} and the first startup error,
     * which names what is missing.
     *
     * @return true when the integration is complete
     */
    public boolean verify(LanravoControlCenter.InitializationListener listener) {
        List<String> errors = AppUtils.checkVariables(context);
        if (errors.isEmpty()) {
            return true;
        }
        String message = errors.get(0);
        ContraUtils.log(TAG, "e", "Lanravo integration error: " + message);
        listener.onError(message, LanravoConstants.AppDisabledMode.INTEGRATION_ERROR);
        return false;
    }
}
