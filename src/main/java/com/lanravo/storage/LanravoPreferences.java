package com.lanravo.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanravo.model.MoPubAdUnits;
import com.lanravo.model.OTAConfig;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.SettingCell;
import com.lanravo.model.User;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameSetting;

import java.util.HashMap;
import java.util.UUID;

/**
 * The SDK's global preference store, one per application (also handed out by Dagger as
 * {@link PreferencesManager.LanravoManager}). It keeps the server's settings, the OTA config, the
 * MoPub ad units, the grant, the ETags of downloaded files and the SDK's flags in
 * SharedPreferences.
 * <p>
 * The host's settings (server URL, game id, environment, orientation, exit allowed, Unity) come
 * from the host app's manifest meta-data, read again on every call. A cross-platform host can
 * set the game id, environment and orientation at run time instead.
 */
public class LanravoPreferences {
    private static final String TAG = "LANRAVO_PREFERENCES";
    private static final String PREFERENCES_NAME = "lanravo_preferences";
    private static final String ETAG_PREFERENCES_NAME = "lanravo_etags";

    // Host manifest meta-data
    private static final String META_SERVER_URL = "com.lanravo.SERVER_URL";
    private static final String META_GAME_ID = "com.lanravo.GAME_ID";
    private static final String META_ENVIRONMENT = "com.lanravo.ENVIRONMENT";
    private static final String META_ORIENTATION = "com.lanravo.ORIENTATION";
    private static final String META_EXIT_ALLOWED = "com.lanravo.EXIT_ALLOWED";
    private static final String META_UNITY = "com.lanravo.UNITY";
    private static final String ENVIRONMENT_PRODUCTION = "production";
    private static final String ENVIRONMENT_SANDBOX = "sandbox";
    private static final String PRODUCTION_SERVER_URL = "https://api.lanravo.com";
    private static final String SANDBOX_SERVER_URL = "https://sandbox-api.lanravo.com";
    private static final String DEFAULT_ORIENTATION = "portrait";

    // Stored keys
    private static final String KEY_CROSSPLATFORM_GAME_ID = "crossplatform_game_id";
    private static final String KEY_CROSSPLATFORM_ENVIRONMENT = "crossplatform_environment";
    private static final String KEY_CROSSPLATFORM_ORIENTATION = "crossplatform_orientation";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_DEVICE_STATE = "device_state";
    private static final String KEY_GRANT = "grant";
    private static final String KEY_OTA_VERSION = "ota_version";
    private static final String KEY_SETTINGS = "settings";
    private static final String KEY_OTA_CONFIG_REQUIRED = "ota_config_required";
    private static final String KEY_OTA_CONFIG_BUNDLE_URL = "ota_config_bundle_url";
    private static final String KEY_OTA_LOAD_BUNDLE = "ota_load_bundle";
    private static final String KEY_OTA_LOAD_THEME = "ota_load_theme";
    private static final String KEY_OTA_LOAD_IMAGES = "ota_load_images";
    private static final String KEY_MOPUB_AD_UNITS = "mopub_ad_units";
    private static final String KEY_REPLAY_SETTINGS = "replay_settings";
    private static final String KEY_REPLAY_BETA_ENABLED = "replay_beta_enabled";
    private static final String KEY_SUSPEND_HOME_ACTIVITY_STATE = "suspend_home_activity_state";
    private static final String KEY_ON_SAVE_ACCOUNT_SCREEN = "on_save_account_screen";
    private static final String KEY_FORCE_SAVE_ACCOUNT = "force_save_account";
    private static final String KEY_SEEN_FTUE_PLAY_TAB_TUTORIAL = "seen_ftue_play_tab_tutorial";
    private static final String KEY_SEEN_FTUE_MATCH_STREAM_TUTORIAL = "seen_ftue_match_stream_tutorial";
    private static final String KEY_LOCAL_PACKAGER_IP = "local_packager_ip";
    private static final String KEY_PRESENTATION_ORIENTATION = "current_presentation_orientation";
    private static final String KEY_LAST_KNOWN_SERVER_URL = "last_known_server_url";
    private static final String KEY_LAST_KNOWN_GAME_ID = "last_known_game_id";
    private static final String KEY_LAST_KNOWN_VERSION_CODE = "last_known_version_code";

    private static final Gson GSON = new Gson();

    // Holds the application context only.
    @SuppressLint("StaticFieldLeak")
    private static LanravoPreferences sInstance;
    private static Object sCordovaDelegate;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final SharedPreferences mETags;

    private LanravoPreferences(Context appContext) {
        mContext = appContext;
        mPrefs = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        mETags = appContext.getSharedPreferences(ETAG_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    // region Instances

    /**
     * Returns the store of the context's application, creating it on first use.
     */
    @NonNull
    public static synchronized LanravoPreferences instance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new LanravoPreferences(appContext);
        }
        return sInstance;
    }

    /**
     * Returns the store that the last {@link #instance(Context)} call created or returned, or
     * null if there was no such call yet.
     */
    @Nullable
    public static synchronized LanravoPreferences instance() {
        return sInstance;
    }

    // endregion Instances

    // region Cross-platform host settings (need a prior instance(Context))

    /**
     * Keeps the object through which a Cordova host drives the SDK.
     */
    public static void setCordovaDelegate(Object cordovaDelegate) {
        sCordovaDelegate = cordovaDelegate;
    }

    /**
     * Sets the game id in place of the manifest's.
     */
    public static void setCrossplatformGameId(String gameId) {
        sInstance.mPrefs.edit().putString(KEY_CROSSPLATFORM_GAME_ID, gameId).apply();
    }

    /**
     * Sets the environment ("production" or "sandbox") in place of the manifest's.
     */
    public static void setCrossplatformGameEnvironment(String environment) {
        sInstance.mPrefs.edit().putString(KEY_CROSSPLATFORM_ENVIRONMENT, environment).apply();
    }

    /**
     * Sets the orientation ("landscape" or "portrait") in place of the manifest's.
     */
    public static void setCrossplatformGameOrientation(String orientation) {
        sInstance.mPrefs.edit().putString(KEY_CROSSPLATFORM_ORIENTATION, orientation).apply();
    }

    // endregion

    // region Host settings

    /**
     * Reads the host app's manifest meta-data now, so changes made at run time are seen.
     */
    @Nullable
    private Bundle getHostMetaData() {
        try {
            return mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            ContraUtils.log(TAG, "e", e, "Unable to read the host's meta-data");
            return null;
        }
    }

    /**
     * A meta-data value as a String; numbers (which the manifest parser makes Integers) are
     * turned into their text.
     */
    @Nullable
    private String getHostString(String key) {
        Bundle metaData = getHostMetaData();
        Object value = metaData != null ? metaData.get(key) : null;
        return value != null ? String.valueOf(value) : null;
    }

    private boolean getHostBoolean(String key) {
        Bundle metaData = getHostMetaData();
        Object value = metaData != null ? metaData.get(key) : null;
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
    }

    /**
     * @return the manifest's server URL, or else the URL of the environment
     */
    @NonNull
    public String getServerUrl() {
        String serverUrl = getHostString(META_SERVER_URL);
        if (serverUrl != null) {
            return serverUrl;
        }
        return ENVIRONMENT_SANDBOX.equals(getEnvironment()) ? SANDBOX_SERVER_URL : PRODUCTION_SERVER_URL;
    }

    /**
     * @return the value a cross-platform host set at run time, else the manifest's, else null
     */
    @Nullable
    private String getCrossplatformOrHostString(String key, String metaKey) {
        String value = mPrefs.getString(key, null);
        return value != null ? value : getHostString(metaKey);
    }

    @Nullable
    public String getGameId() {
        return getCrossplatformOrHostString(KEY_CROSSPLATFORM_GAME_ID, META_GAME_ID);
    }

    /**
     * @return "production" (the default) or "sandbox"
     */
    @NonNull
    private String getEnvironment() {
        String environment = getCrossplatformOrHostString(KEY_CROSSPLATFORM_ENVIRONMENT, META_ENVIRONMENT);
        return environment != null ? environment : ENVIRONMENT_PRODUCTION;
    }

    public boolean isProductionEnvironment() {
        return ENVIRONMENT_PRODUCTION.equals(getEnvironment());
    }

    /**
     * @return "landscape" or "portrait" (the default)
     */
    @NonNull
    public String getLanravoOrientation() {
        String orientation = getCrossplatformOrHostString(KEY_CROSSPLATFORM_ORIENTATION, META_ORIENTATION);
        return orientation != null ? orientation : DEFAULT_ORIENTATION;
    }

    /**
     * @return whether the player may leave the SDK for the game (default false)
     */
    public boolean isExitAllowed() {
        return getHostBoolean(META_EXIT_ALLOWED);
    }

    /**
     * @return whether the host is a Unity game (default false)
     */
    public boolean isUnity() {
        return getHostBoolean(META_UNITY);
    }

    // endregion Host settings

    // region Device and account

    /**
     * @return an id made once for this installation
     */
    @NonNull
    public synchronized String getDeviceId() {
        String deviceId = mPrefs.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            mPrefs.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    /**
     * @return the state that DeviceState last assessed, sent with every request (0 until then)
     */
    public int getDeviceState() {
        return mPrefs.getInt(KEY_DEVICE_STATE, 0);
    }

    public void setDeviceState(int deviceState) {
        mPrefs.edit().putInt(KEY_DEVICE_STATE, deviceState).apply();
    }

    /**
     * @return the stored access token, or null when no user is logged in
     */
    @Nullable
    public String getGrant() {
        return mPrefs.getString(KEY_GRANT, null);
    }

    /**
     * @param accessToken the token to store; null clears it
     */
    public void setGrant(@Nullable String accessToken) {
        if (accessToken == null) {
            mPrefs.edit().remove(KEY_GRANT).apply();
        } else {
            mPrefs.edit().putString(KEY_GRANT, accessToken).apply();
        }
    }

    /**
     * @return the id of the user stored in {@link LanravoUserPreferences}, or null
     */
    @Nullable
    public String getCurrentUserId() {
        User user = LanravoUserPreferences.instance(mContext).getUser();
        return user != null ? user.getId() : null;
    }

    public boolean shouldForceSaveAccount() {
        return mPrefs.getBoolean(KEY_FORCE_SAVE_ACCOUNT, false);
    }

    public void setShouldForceSaveAccount(boolean forceSaveAccount) {
        mPrefs.edit().putBoolean(KEY_FORCE_SAVE_ACCOUNT, forceSaveAccount).apply();
    }

    /**
     * @return whether the save-account screen is showing
     */
    public boolean onSaveAccountScreen() {
        return mPrefs.getBoolean(KEY_ON_SAVE_ACCOUNT_SCREEN, false);
    }

    public void setOnSaveAccountScreen(boolean onSaveAccountScreen) {
        mPrefs.edit().putBoolean(KEY_ON_SAVE_ACCOUNT_SCREEN, onSaveAccountScreen).apply();
    }

    // endregion Device and account

    // region Server settings

    /**
     * Replaces the stored settings with the server's key/value pairs.
     */
    public void updateSettings(SettingCell[] settings) {
        HashMap<String, String> map = new HashMap<>();
        for (SettingCell cell : settings) {
            map.put(cell.getKey(), cell.getValue());
        }
        mPrefs.edit().putString(KEY_SETTINGS, GSON.toJson(map)).apply();
    }

    /**
     * @return the stored settings, or null before any were stored
     */
    @Nullable
    public HashMap<String, String> getSettings() {
        String json = mPrefs.getString(KEY_SETTINGS, null);
        if (json == null) {
            return null;
        }
        return GSON.fromJson(json, new TypeToken<HashMap<String, String>>() {}.getType());
    }

    /**
     * @return the setting's value, or null when it is not stored
     */
    @Nullable
    public String getSetting(GameSetting setting) {
        HashMap<String, String> settings = getSettings();
        return settings != null ? settings.get(setting.getKey()) : null;
    }

    private boolean isSettingTrue(GameSetting setting) {
        return Boolean.parseBoolean(getSetting(setting));
    }

    /**
     * @return the skip-FTUE setting, "NO" when absent
     */
    @NonNull
    public String getSkipFTUE() {
        String skipFTUE = getSetting(GameSetting.SKIP_FTUE);
        return skipFTUE != null ? skipFTUE : "NO";
    }

    public boolean shouldBypassStartupDownloadsForFTUE() {
        return isSettingTrue(GameSetting.BYPASS_STARTUP_DOWNLOADS_FOR_FTUE);
    }

    public boolean shouldForcePackagedOtaBundle() {
        return isSettingTrue(GameSetting.FORCE_PACKAGED_OTA_BUNDLE);
    }

    public boolean isVirtualCurrencyOnly() {
        return isSettingTrue(GameSetting.VIRTUAL_CURRENCY_ONLY);
    }

    @Nullable
    public String getMopubAdUnitsKeywords() {
        return getSetting(GameSetting.MOPUB_KEYWORDS);
    }

    // endregion Server settings

    // region OTA

    /**
     * @return the version of the JS bundle in use, "" when none was stored; never null, since it
     * is sent as the X-Lanravo-Ota-Version header
     */
    @NonNull
    public String getOTAVersion() {
        return mPrefs.getString(KEY_OTA_VERSION, "");
    }

    public void setOTAVersion(String version) {
        mPrefs.edit().putString(KEY_OTA_VERSION, version).apply();
    }

    /**
     * Forgets the OTA version, called when a stale OTA file is deleted.
     */
    public void cleanOtaPrefs() {
        mPrefs.edit().remove(KEY_OTA_VERSION).apply();
    }

    /**
     * Stores the server's OTA config, which decides the startup downloads.
     */
    public void setOtaConfig(OTAConfig config) {
        mPrefs.edit()
                .putBoolean(KEY_OTA_CONFIG_REQUIRED, config.isRequired())
                .putString(KEY_OTA_CONFIG_BUNDLE_URL, config.getBundleUrl())
                .putBoolean(KEY_OTA_LOAD_BUNDLE, config.isLoadBundleEnabled())
                .putBoolean(KEY_OTA_LOAD_THEME, config.isLoadThemeEnabled())
                .putBoolean(KEY_OTA_LOAD_IMAGES, config.isLoadImagesEnabled())
                .apply();
    }

    public boolean isOtaConfigRequired() {
        return mPrefs.getBoolean(KEY_OTA_CONFIG_REQUIRED, false);
    }

    /**
     * @return the base URL of the OTA files, or null without a config
     */
    @Nullable
    public String getOtaConfigBundleUrl() {
        return mPrefs.getString(KEY_OTA_CONFIG_BUNDLE_URL, null);
    }

    public boolean isOtaLoadBundleEnabled() {
        return mPrefs.getBoolean(KEY_OTA_LOAD_BUNDLE, false);
    }

    public boolean isOtaLoadThemeEnabled() {
        return mPrefs.getBoolean(KEY_OTA_LOAD_THEME, false);
    }

    public boolean isOtaLoadImagesEnabled() {
        return mPrefs.getBoolean(KEY_OTA_LOAD_IMAGES, false);
    }

    /**
     * @return the packager address for development, or null when none is set
     */
    @Nullable
    public String getLocalPackagerIp() {
        return mPrefs.getString(KEY_LOCAL_PACKAGER_IP, null);
    }

    public boolean useLocalPackager() {
        return getLocalPackagerIp() != null;
    }

    // endregion OTA

    // region ETags (keyed by the full request URL)

    public boolean hasETag(String url) {
        return mETags.contains(url);
    }

    @Nullable
    public String getETag(String url) {
        return mETags.getString(url, null);
    }

    public void updateETag(String url, String eTag) {
        mETags.edit().putString(url, eTag).apply();
    }

    /**
     * @param url may be null, then nothing is removed
     */
    public void removeETag(@Nullable String url) {
        if (url != null) {
            mETags.edit().remove(url).apply();
        }
    }

    // endregion ETags

    // region Ads and replays

    public void updateMopubAdUnits(MoPubAdUnits[] units) {
        mPrefs.edit().putString(KEY_MOPUB_AD_UNITS, GSON.toJson(units)).apply();
    }

    /**
     * @return the stored ad units, or null before any were stored
     */
    @Nullable
    public MoPubAdUnits[] getMopubAdUnits() {
        String json = mPrefs.getString(KEY_MOPUB_AD_UNITS, null);
        return json != null ? GSON.fromJson(json, MoPubAdUnits[].class) : null;
    }

    public void updateReplaySettings(ReplaySettings replaySettings) {
        mPrefs.edit().putString(KEY_REPLAY_SETTINGS, GSON.toJson(replaySettings)).apply();
    }

    public boolean isReplayBetaEnabled() {
        return mPrefs.getBoolean(KEY_REPLAY_BETA_ENABLED, false);
    }

    public void setReplayBetaEnabled(boolean replayBetaEnabled) {
        mPrefs.edit().putBoolean(KEY_REPLAY_BETA_ENABLED, replayBetaEnabled).apply();
    }

    // endregion Ads and replays

    // region Screens

    /**
     * @return whether the next score-submitting launch of the home screen keeps its state
     */
    public boolean shouldSuspendHomeActivityState() {
        return mPrefs.getBoolean(KEY_SUSPEND_HOME_ACTIVITY_STATE, false);
    }

    public void setSuspendHomeActivityState(boolean suspend) {
        mPrefs.edit().putBoolean(KEY_SUSPEND_HOME_ACTIVITY_STATE, suspend).apply();
    }

    public boolean hasSeenFTUEPlayTabTutorial() {
        return mPrefs.getBoolean(KEY_SEEN_FTUE_PLAY_TAB_TUTORIAL, false);
    }

    public boolean hasSeenFTUEMatchStreamTutorial() {
        return mPrefs.getBoolean(KEY_SEEN_FTUE_MATCH_STREAM_TUTORIAL, false);
    }

    public void setCurrentPresentationOrientation(@Nullable String orientation) {
        mPrefs.edit().putString(KEY_PRESENTATION_ORIENTATION, orientation).apply();
    }

    public void setLastKnownServerUrl(String serverUrl) {
        mPrefs.edit().putString(KEY_LAST_KNOWN_SERVER_URL, serverUrl).apply();
    }

    public void setLastKnownGameId(String gameId) {
        mPrefs.edit().putString(KEY_LAST_KNOWN_GAME_ID, gameId).apply();
    }

    public void setLastKnownVersionCode(String versionCode) {
        mPrefs.edit().putString(KEY_LAST_KNOWN_VERSION_CODE, versionCode).apply();
    }

    // endregion Screens
}
