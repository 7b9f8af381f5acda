package com.lanravo.storage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.util.XmlParseHelper;

import dagger.BindsInstance;
import dagger.Module;
import dagger.Subcomponent;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Each implementation builds its own Dagger subcomponent from the application component in
 * inject(). It then injects itself, so its injected fields are only set after that call.
 */
public interface LanravoAssetManager extends LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, LanravoAssetManager> {
    /**
     * Log tag used by the implementation when an update request is rejected for a null url or
     * path.
     */
    String TAG = "LANRAVO_ASSET_MANAGER";

    /**
     * Deletes the local file at the specified path.
     *
     * @param path The path at which this function if working with. All file paths are relative to the Lanravo Directory
     * @return True if the file was successfully deleted. False if the file does not exist or if the file failed to delete.
     */
    boolean deleteLocalFile(String path);

    /**
     * Determines if a local file by the given name exists in the Lanravo directory
     *
     * @param path The path at which this function if working with. All file paths are relative to the Lanravo Directory
     * @return True if the local file exists, false otherwise.
     */
    boolean existsLocalFile(@NonNull String path);

    /**
     * Forces an update of the Local File by downloading/checking the asset file.
     *
     * @param id       The ID to use for reporting the status of this update.
     * @param url      The Url where this function will check for updates to this file.
     * @param fileName The path at which this function if working with. All file paths are relative to the Lanravo Directory
     * @param type The package type of the file we are checking.
     * @param receiver Receives the progress and errors of the update. May be null.
     */
    void forceUpdateLocalFile(int id, @Nullable String url, @Nullable String fileName, OtaPackageType type, FileUpdateProgressReceiver receiver);

    /**
     * Return the file names of the specified directory.
     *
     * @param path The path at which this function if working with. All file paths are relative to the Lanravo Directory
     * @return The file names of the specified directory
     */
    @NonNull
    String[] getDirectoryFileNames(String path);

    /**
     * Get Absolute Path for a local file.
     *
     * @param path The path at which this function if working with. All file paths are relative to the Lanravo Directory
     * @return The Absolute local path for the desired resource.
     */
    @NonNull
    String getFileAbsolutePath(String path);

    /**
     * Retrieve an ID to be used with updateLocalFile() to update a specified file. If a file has been checked previously, this function will return the same file ID,
     * so that any service-threaded updates that are in progress will still be properly reported.
     *
     * @param fileName The path at which this function if working with. All file paths are relative to the Lanravo Directory
     * @return The ID needed for updateLocalFile() to trigger an update of the desired file. A new ID is assigned if fileName was not seen before
     */
    int getFileUpdateId(String fileName);

    /**
     * Return a String containing the data of a local file. If the file does not exist, this function will return an empty String.
     *
     * @param path The path at which this function if working with. All file paths are relative to the Lanravo Directory
     * @return A string containing the data of a local file
     */
    @NonNull
    String getLocalFileDataString(@NonNull String path);

    /**
     * Loads the File Data for an XML Resource.
     * @param resourceId The ID of the Resource to Load
     * @param clazz XmlParsable class of expected data
     * @param <T> XmlParsable type
     * @return Object representing the XMLResource's data, or Null if there is no data
     */
    @Nullable
    <T extends XmlParseHelper.XmlParsable>T getResourceFileData(int resourceId, Class<T> clazz);

    /**
     * Return a String containing the data of a raw resource. If the resource cannot be read, this function will return an empty String.
     *
     * @param resourceId The ID of the raw resource to read
     * @return A string containing the data of the resource, or an empty String if it cannot be read
     */
    @NonNull
    String getResourceFileDataString(int resourceId);

    /**
     * Determines if the local asset by the given name is larger than a given minimum
     *
     * @param path        The path at which this function if working with. All file paths are relative to the Lanravo Directory
     * @param minFileSize Minimum number of bytes the file should be
     * @return True if the local file exists and is larger than minFileSize number of bytes
     */
    boolean isMinimumFileSize(@NonNull String path, int minFileSize);

    /**
     * Updates all FileUpdateObservers with a status of a pending File Update
     *
     * @param fileUpdateId Unique identifier that the download was based on
     * @param status       The result of the update
     */
    void onFileUpdateResult(int fileUpdateId, Integer status);
    
    /**
     * Updates the Local File by downloading/checking the asset file in the background.
     *
     * @param id       The ID to use for reporting the status of this update.
     * @param url      The Url where this function will check for updates to this file.
     * @param fileName The path at which this function if working with. All file paths are relative to the Lanravo Directory
     * @param observer Notified with the result of the update. Use 'null' if no object should be informed.
     * @param type The package type of the file we are checking.
     */
    void updateLocalFile(int id, @Nullable String url, @Nullable String fileName, @Nullable FileUpdateObserver observer, OtaPackageType type);

    /**
     * Updates the Local File by downloading/checking the asset file in the background.
     *
     * @param id       The ID to use for reporting the status of this update.
     * @param url      The Url where this function will check for updates to this file.
     * @param fileName The path at which this function if working with. All file paths are relative to the Lanravo Directory
     * @param observer Notified with the result of the update. Use 'null' if no object should be informed.
     * @param restartService Not used by the default implementation.
     * @param type The package type of the file we are checking.
     */
    void updateLocalFile(int id, @Nullable String url, @Nullable String fileName, @Nullable FileUpdateObserver observer, boolean restartService, OtaPackageType type);
    /**
     * Dagger Component for the Lanravo Asset Manager
     */
    @Subcomponent(modules = {
            ManagerModule.class
    })
    @LanravoAssetManagerScope
    interface Component {
        /**
         * Inject Lanravo Asset Manager
         *
         * @param lanravoAssetManager instance when injecting is desired
         */
        void inject(LanravoAssetManagerImpl lanravoAssetManager);

        /**
         * Binds Instances for the LanravoAsset Manager Component Subcomponent.
         * Binds the Lanravo Asset Manager to inject.
         */
        @Subcomponent.Builder
        interface Builder {
            /**
             * Makes this manager instance available as a dependency inside the subcomponent graph.
             */
            @BindsInstance
            Builder lanravoAssetManager(LanravoAssetManager lanravoAssetManager);

            /**
             * The module is bound as an instance so build() does not need to create it, even
             * though the module declares no providers.
             */
            @BindsInstance
            Builder managerModule(ManagerModule managerModule);

            /**
             * Both builder methods should be called before build(), because their bound instances
             * are required by the subcomponent.
             */
            Component build();
        }


    }

    /**
     * This module is empty. It exists so the subcomponent has a module it can list and bind
     * through its builder.
     */
    @Module
    class ManagerModule {}

    /**
     * Scope of the Lanravo Asset Manager component.
     */
    @Scope
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @interface LanravoAssetManagerScope { }

    /**
     * Implementations must not be a Context, because storing one throws IllegalArgumentException.
     * An observer stays referenced until the result for its id arrives, and then receives that
     * result once.
     */
    interface FileUpdateObserver{
        /**
         * This will be called when a File Update has the result of a pending File Update.
         * @param id The unique identifier that the download was based on
         * @param result The result of the update
         */
        void onUpdateResult(int id, int result);
    }

    /**
     * Follows the same pattern as the asset manager, with a separate scope and component so themes
     * can be injected on their own.
     */
    interface ThemeManager extends LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, ThemeManager> {

        /**
         * Inside ThemeManager, this simple name resolves to ThemeManager.ManagerModule, not the
         * outer module of the same name.
         */
        @Subcomponent(modules = {
                ManagerModule.class
        })
        @ThemeScope
        interface Component {
            /**
             * Inject Theme Manager
             * @param themeManager object when injecting is desired
             */
            void inject(LanravoAssetManagerImpl.ThemeManagerImpl themeManager);

            /**
             * Binds Instances for the Theme Manager Component Subcomponent.
             *We will use Theme Manager so it can be injected
             */
            @Subcomponent.Builder
            interface Builder {
                @BindsInstance
                Builder themeManager(ThemeManager themeManager);

                @BindsInstance
                Builder managerModule(ThemeManager.ManagerModule managerModule);

                /**
                 * The return type is qualified because the outer interface also declares a type
                 * named Component.
                 */
                ThemeManager.Component build();
            }
        }


        /**
         * Empty theme module. It mirrors the asset manager module, and the theme builder binds it
         * as an instance.
         */
        @Module
        class ManagerModule {}

        /**
         * Scope of the Theme Manager component.
         */
        @Documented
        @Scope
        @Retention(RetentionPolicy.RUNTIME)
        @interface ThemeScope{}
    }
}
