package com.lanravo.util;

/**
 * Keys of the game settings that the server sends as key/value pairs (GET /settings) and that
 * LanravoPreferences stores. Each constant carries the server's key string.
 */
public enum GameSetting {
    /** "CASH" sends heartbeats only in cash tournaments, "OFF" never; any other value always. */
    HEARTBEAT_STATUS("heartbeat.status"),
    /** Seconds between two heartbeats, as a decimal integer string. */
    HEARTBEAT_SECONDS("heartbeat.seconds"),
    /** "YES" (any case) marks the FTUE as seen at launch. */
    SKIP_FTUE("skip.ftue"),
    /** "true" skips the startup downloads for users who have not seen the FTUE. */
    BYPASS_STARTUP_DOWNLOADS_FOR_FTUE("ftue.bypass.startup.downloads"),
    /** "true" makes the SDK use the packaged JS bundle, theme and image list only. */
    FORCE_PACKAGED_OTA_BUNDLE("ota.force.packaged"),
    /** "true" when the game offers virtual currency only. */
    VIRTUAL_CURRENCY_ONLY("virtual.currency.only"),
    /** Keywords passed to MoPub interstitials. */
    MOPUB_KEYWORDS("mopub.keywords");

    private final String key;

    GameSetting(String key) {
        this.key = key;
    }

    /**
     * @return the server's key for this setting
     */
    public String getKey() {
        return key;
    }
}
