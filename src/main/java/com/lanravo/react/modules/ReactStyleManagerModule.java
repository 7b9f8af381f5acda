package com.lanravo.react.modules;

import com.lanravo.util.LanravoStyleManager;

/**
 * Native side of the JavaScript style manager: keeps {@link LanravoStyleManager} in step with the
 * theme currently in use.
 */
public final class ReactStyleManagerModule {

    private ReactStyleManagerModule() {
    }

    /**
     * Reloads the theme (which may have been replaced by an OTA download) into
     * {@link LanravoStyleManager}.
     */
    public static void refreshStyles() {
        LanravoStyleManager.loadTheme();
    }
}
