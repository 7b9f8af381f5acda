package com.lanravo.storage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.lanravo.model.User;

/**
 * The store of the signed-in user and of the user's progress through the first-time experience,
 * one per application (also handed out by Dagger as {@link PreferencesManager.UserManager}).
 */
public class LanravoUserPreferences {
    private static final String PREFERENCES_NAME = "lanravo_user_preferences";
    private static final String KEY_USER = "user";
    private static final String KEY_SEEN_FTUE = "seen_ftue";
    private static final String KEY_SEEN_FTUE_INTRO = "seen_ftue_intro";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_SEEN_MAIN_TUTORIAL = "seen_main_tutorial";
    private static final String KEY_UNCLAIMED_TROPHIES = "unclaimed_trophies";
    private static final String KEY_SHOULD_SHOW_LTO = "should_show_lto";
    private static final String KEY_SYNC_MATCHMAKING = "currently_sync_matchmaking";

    private static final Gson GSON = new Gson();

    // Holds the application context only.
    @SuppressLint("StaticFieldLeak")
    private static LanravoUserPreferences sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private LanravoUserPreferences(Context appContext) {
        mContext = appContext;
        mPrefs = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the store of the context's application, creating it on first use.
     */
    @NonNull
    public static synchronized LanravoUserPreferences instance(Context context) {
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new LanravoUserPreferences(appContext);
        }
        return sInstance;
    }

    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPrefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        mPrefs.unregisterOnSharedPreferenceChangeListener(listener);
    }

    // region User

    /**
     * @return the stored user, or null when none is stored
     */
    @Nullable
    public User getUser() {
        String json = mPrefs.getString(KEY_USER, null);
        return json != null ? GSON.fromJson(json, User.class) : null;
    }

    /**
     * Stores the user that is now signed in.
     */
    public void setUser(User user) {
        mPrefs.edit().putString(KEY_USER, GSON.toJson(user)).apply();
    }

    /**
     * Replaces the stored user with a fresher copy from the server.
     */
    public void updateUser(User user) {
        setUser(user);
    }

    public void clearUser() {
        mPrefs.edit().remove(KEY_USER).apply();
    }

    // endregion User

    // region First-time experience

    public boolean hasSeenFTUE() {
        return mPrefs.getBoolean(KEY_SEEN_FTUE, false);
    }

    public void setSeenFTUE(boolean seenFTUE) {
        mPrefs.edit().putBoolean(KEY_SEEN_FTUE, seenFTUE).apply();
    }

    /**
     * The same flag as {@link #setSeenFTUE(boolean)}.
     */
    public void setHasSeenFTUE(boolean seenFTUE) {
        setSeenFTUE(seenFTUE);
    }

    public boolean hasSeenFTUEIntro() {
        return mPrefs.getBoolean(KEY_SEEN_FTUE_INTRO, false);
    }

    /**
     * @return true until the user has reached the home screen once
     */
    public boolean isFirstLaunch() {
        return mPrefs.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        mPrefs.edit().putBoolean(KEY_FIRST_LAUNCH, firstLaunch).apply();
    }

    public void setSeenMainTutorial(boolean seenMainTutorial) {
        mPrefs.edit().putBoolean(KEY_SEEN_MAIN_TUTORIAL, seenMainTutorial).apply();
    }

    // endregion First-time experience

    // region Home screen badges

    public int getUnclaimedTrophies() {
        return mPrefs.getInt(KEY_UNCLAIMED_TROPHIES, 0);
    }

    /**
     * @return whether a limited-time offer should be shown
     */
    public boolean getShouldShowLTO() {
        return mPrefs.getBoolean(KEY_SHOULD_SHOW_LTO, false);
    }

    public boolean isCurrentlySyncMatchmaking() {
        return mPrefs.getBoolean(KEY_SYNC_MATCHMAKING, false);
    }

    // endregion Home screen badges
}
