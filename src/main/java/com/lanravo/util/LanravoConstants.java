package com.lanravo.util;

/**
 * Constants shared across the SDK.
 */
public class LanravoConstants {

    /**
     * Why the SDK could not start; its name travels to AppDisabledActivity as the
     * "AppDisabledMode" extra.
     */
    public enum AppDisabledMode {
        /** The server refused this SDK build and asks for an update (403 with the prompt on). */
        BINARY_DISABLED_MODE,
        /** The settings could not be fetched while the server has turned the update prompt off. */
        FORCE_UPDATE_DISABLED,
        /** The server could not be reached. */
        NO_NETWORK_MODE,
        /** The host app is not integrated correctly. */
        INTEGRATION_ERROR
    }
}
