package com.lanravo.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanravo.model.SettingCell;
import com.lanravo.model.User;

import java.util.HashMap;

import dagger.BindsInstance;
import dagger.Module;
import dagger.Subcomponent;

/**
 * The preference stores as the Dagger graph hands them out. Each manager has its own
 * subcomponent, which its implementation in {@link PreferencesManagerImpl} builds in inject().
 * <p>
 * {@link LanravoManager} is the same store as {@link LanravoPreferences} and {@link UserManager}
 * the same store as {@link LanravoUserPreferences}: a value written through one name is read
 * through the other.
 */
public interface PreferencesManager {

    /**
     * The app's default SharedPreferences, where React Native looks for its settings.
     */
    interface DefaultManager {
        /**
         * Points React Native's developer support at a packager host.
         *
         * @param host "ip:port" of the packager, or null to use none
         */
        void setDebugHttpHost(@Nullable String host);

        /**
         * Subcomponent that injects {@link PreferencesManagerImpl.DefaultManagerImpl}.
         */
        @Subcomponent(modules = ManagerModule.class)
        interface Component {
            void inject(PreferencesManagerImpl.DefaultManagerImpl defaultManager);

            /**
             * Both setters must be called before build().
             */
            @Subcomponent.Builder
            interface Builder {
                @BindsInstance
                Builder defaultManager(DefaultManager defaultManager);

                Builder managerModule(ManagerModule managerModule);

                DefaultManager.Component build();
            }
        }

        /**
         * Empty; it gives the subcomponent a module to list and to take through its builder.
         */
        @Module
        class ManagerModule {}
    }

    /**
     * The SDK's global store; see {@link LanravoPreferences} for each member.
     */
    interface LanravoManager {
        void updateSettings(SettingCell[] settings);

        @Nullable
        HashMap<String, String> getSettings();

        boolean hasETag(String url);

        @Nullable
        String getETag(String url);

        void updateETag(String url, String eTag);

        void removeETag(@Nullable String url);

        @NonNull
        String getOTAVersion();

        void setOTAVersion(String version);

        void cleanOtaPrefs();

        boolean shouldForcePackagedOtaBundle();

        boolean useLocalPackager();

        @Nullable
        String getLocalPackagerIp();

        boolean isExitAllowed();

        boolean isProductionEnvironment();

        boolean isVirtualCurrencyOnly();

        boolean hasSeenFTUEPlayTabTutorial();

        boolean hasSeenFTUEMatchStreamTutorial();

        void setOnSaveAccountScreen(boolean onSaveAccountScreen);

        /**
         * Subcomponent that injects {@link PreferencesManagerImpl.LanravoManagerImpl}.
         */
        @Subcomponent(modules = ManagerModule.class)
        interface Component {
            void inject(PreferencesManagerImpl.LanravoManagerImpl lanravoManager);

            /**
             * Both setters must be called before build().
             */
            @Subcomponent.Builder
            interface Builder {
                @BindsInstance
                Builder lanravoManager(LanravoManager lanravoManager);

                Builder managerModule(ManagerModule managerModule);

                LanravoManager.Component build();
            }
        }

        /**
         * Empty; it gives the subcomponent a module to list and to take through its builder.
         */
        @Module
        class ManagerModule {}
    }

    /**
     * The store of the signed-in user; see {@link LanravoUserPreferences} for each member.
     */
    interface UserManager {
        @Nullable
        User getUser();

        void setSeenFTUE(boolean seenFTUE);

        /**
         * Subcomponent that injects {@link PreferencesManagerImpl.UserManagerImpl}.
         */
        @Subcomponent(modules = ManagerModule.class)
        interface Component {
            void inject(PreferencesManagerImpl.UserManagerImpl userManager);

            /**
             * Both setters must be called before build().
             */
            @Subcomponent.Builder
            interface Builder {
                @BindsInstance
                Builder userManager(UserManager userManager);

                Builder managerModule(ManagerModule managerModule);

                UserManager.Component build();
            }
        }

        /**
         * Empty; it gives the subcomponent a module to list and to take through its builder.
         */
        @Module
        class ManagerModule {}
    }
}
