/*
 * Adapts the SDK's preference stores to the Dagger graph: each nested class implements one
 * PreferencesManager interface and LanravoComponentInitializer. A class is constructed with no
 * arguments. Its inject(appComponent, target) then asks the application component for the matching
 * subcomponent builder, binds target and a fresh empty module, builds the subcomponent and injects
 * target, which fills mContext. Until that injection mContext is null, so every store call must
 * come after inject. The Lanravo and user managers keep only the context: each call looks up the
 * singleton store again and forwards to it, so values land in the same SharedPreferences as direct
 * use of those classes.
 */
package com.lanravo.storage;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.model.SettingCell;
import com.lanravo.model.User;

import java.util.HashMap;

import javax.inject.Inject;

/**
 * Implementations of the {@link PreferencesManager} stores. Each one is built with no arguments
 * and then injected from the application component (only the application Context is injected,
 * so none of them asks for a manager key while its own provider runs). The Lanravo and user
 * managers pass every call to {@link LanravoPreferences} and {@link LanravoUserPreferences}.
 */
public class PreferencesManagerImpl {
    /** The key React Native reads the packager host from. */
    private static final String DEBUG_HTTP_HOST = "debug_http_host";

    /**
     * Writes the app's default SharedPreferences.
     */
    public static class DefaultManagerImpl implements PreferencesManager.DefaultManager,
            LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, DefaultManagerImpl> {
        /**
         * The subcomponent built by inject, kept on the instance inject was called on;
         * package-visible so tests can reach it.
         */
        @VisibleForTesting
        PreferencesManager.DefaultManager.Component mComponent;

        /**
         * Filled by mComponent.inject and null before it; setDebugHttpHost reads it on every call.
         */
        @Inject
        Context mContext;

        public DefaultManagerImpl() {
        }

        @Override
        public void inject(LanravoApplicationDelegate.AppComponent appComponent, DefaultManagerImpl target) {
            // Both builder setters are required before build(): the manager bound as an instance,
            // and a new, empty ManagerModule.
            mComponent = appComponent.defaultPreferencesManagerBuilder()
                    .defaultManager(target)
                    .managerModule(new PreferencesManager.DefaultManager.ManagerModule())
                    .build();
            // This call is what sets target.mContext; building the component alone fills no field.
            mComponent.inject(target);
        }

        @Override
        public void setDebugHttpHost(@Nullable String host) {
            // A null host removes the key rather than storing null, so afterwards the default
            // preferences hold no packager host.
            if (host == null) {
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(DEBUG_HTTP_HOST).apply();
            } else {
                // The text is stored as given, with no check that it has the ip:port form.
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(DEBUG_HTTP_HOST, host).apply();
            }
        }
    }

    /**
     * {@link LanravoPreferences} under its Dagger name.
     */
    public static class LanravoManagerImpl implements PreferencesManager.LanravoManager,
            LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, LanravoManagerImpl> {
        @VisibleForTesting
        PreferencesManager.LanravoManager.Component mComponent;

        /**
         * Set by inject; prefs() hands it to LanravoPreferences.instance, which calls
         * getApplicationContext on it, so inject must have run first.
         */
        @Inject
        Context mContext;

        public LanravoManagerImpl() {
        }

        @Override
        public void inject(LanravoApplicationDelegate.AppComponent appComponent, LanravoManagerImpl target) {
            mComponent = appComponent.lanravoPreferencesManagerBuilder()
                    .lanravoManager(target)
                    .managerModule(new PreferencesManager.LanravoManager.ManagerModule())
                    .build();
            // Injects target, not necessarily this instance, though mComponent above is stored on
            // this instance.
            mComponent.inject(target);
        }

        /**
         * Looks the store up on each call instead of caching it.
         * LanravoPreferences.instance(Context) returns the existing singleton while the
         * application context matches and replaces it otherwise. Any call here also sets the
         * static instance that the no-argument instance() and the cross-platform setters read.
         */
        private LanravoPreferences prefs() {
            return LanravoPreferences.instance(mContext);
        }

        @Override
        public void updateSettings(SettingCell[] settings) {
            prefs().updateSettings(settings);
        }

        @Nullable
        @Override
        public HashMap<String, String> getSettings() {
            return prefs().getSettings();
        }

        @Override
        public boolean hasETag(String url) {
            return prefs().hasETag(url);
        }

        @Nullable
        @Override
        public String getETag(String url) {
            return prefs().getETag(url);
        }

        @Override
        public void updateETag(String url, String eTag) {
            prefs().updateETag(url, eTag);
        }

        /**
         * A null url removes nothing.
         */
        @Override
        public void removeETag(@Nullable String url) {
            prefs().removeETag(url);
        }

        @NonNull
        @Override
        public String getOTAVersion() {
            return prefs().getOTAVersion();
        }

        @Override
        public void setOTAVersion(String version) {
            prefs().setOTAVersion(version);
        }

        @Override
        public void cleanOtaPrefs() {
            prefs().cleanOtaPrefs();
        }

        @Override
        public boolean shouldForcePackagedOtaBundle() {
            return prefs().shouldForcePackagedOtaBundle();
        }

        /**
         * True whenever any packager ip is stored, whatever its value.
         */
        @Override
        public boolean useLocalPackager() {
            return prefs().useLocalPackager();
        }

        @Nullable
        @Override
        public String getLocalPackagerIp() {
            return prefs().getLocalPackagerIp();
        }

        @Override
        public boolean isExitAllowed() {
            return prefs().isExitAllowed();
        }

        /**
         * The run-time environment is read before the manifest's, and missing both counts as
         * production.
         */
        @Override
        public boolean isProductionEnvironment() {
            return prefs().isProductionEnvironment();
        }

        @Override
        public boolean isVirtualCurrencyOnly() {
            return prefs().isVirtualCurrencyOnly();
        }

        @Override
        public boolean hasSeenFTUEPlayTabTutorial() {
            return prefs().hasSeenFTUEPlayTabTutorial();
        }

        @Override
        public boolean hasSeenFTUEMatchStreamTutorial() {
            return prefs().hasSeenFTUEMatchStreamTutorial();
        }

        @Override
        public void setOnSaveAccountScreen(boolean onSaveAccountScreen) {
            prefs().setOnSaveAccountScreen(onSaveAccountScreen);
        }
    }

    /**
     * {@link LanravoUserPreferences} under its Dagger name.
     */
    public static class UserManagerImpl implements PreferencesManager.UserManager,
            LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, UserManagerImpl> {
        @VisibleForTesting
        PreferencesManager.UserManager.Component mComponent;

        /**
         * Set by inject; prefs() needs it before any user call.
         */
        @Inject
        Context mContext;

        public UserManagerImpl() {
        }

        @Override
        public void inject(LanravoApplicationDelegate.AppComponent appComponent, UserManagerImpl target) {
            mComponent = appComponent.userPreferencesManagerBuilder()
                    .userManager(target)
                    .managerModule(new PreferencesManager.UserManager.ManagerModule())
                    .build();
            mComponent.inject(target);
        }

        /**
         * The same per-call lookup as the Lanravo manager, on the user store's own
         * SharedPreferences.
         */
        private LanravoUserPreferences prefs() {
            return LanravoUserPreferences.instance(mContext);
        }

        @Nullable
        @Override
        public User getUser() {
            // Null when no user is stored; otherwise the user is parsed from JSON on each call, so
            // each call gives a new object.
            return prefs().getUser();
        }

        @Override
        public void setSeenFTUE(boolean seenFTUE) {
            // Writes the same flag that LanravoUserPreferences.hasSeenFTUE reads.
            prefs().setSeenFTUE(seenFTUE);
        }
    }
}
