/*
 * Decides which copy of the React Native JS bundle, theme JSON and image prefetch list to load,
 * choosing among files downloaded into an "ota" directory, files in the APK assets and a raw
 * resource. It also drives downloading, stale-file cleanup and signature checks for those files.
 * Local names are built from the SDK version, so a downloaded file is only used if it exists, is
 * not older than the SDK version and meets a minimum size. Remote URLs come from the shared
 * LanravoPreferences settings. The getters record where content came from in mJsBundleSource and
 * mThemeSource, and onUpdateResult matches download callbacks against request codes stored by
 * updateOtaAndThemeOnBackground. When the preferences force packaged bundles, downloaded files are
 * ignored and no downloads start.
 */
package com.lanravo.react;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.lanravo.R;
import com.lanravo.BuildConfig;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.react.LanravoReactNativeControllerImpl.Source;
import com.lanravo.security.SecurityUtil;
import com.lanravo.storage.FileUpdateFailedException;
import com.lanravo.storage.FileUpdateProgressReceiver;
import com.lanravo.storage.OtaPackageType;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoAssetManager;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.tracking.CognitoTrackManager;
import com.lanravo.util.ContraUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

/**
 * Constructs a package with the version string to be used to identify the current version of that package.
 * Also manages asset file paths.
 */
@LanravoReactNativeController.LanravoReactNativeScope
class LanravoOTAPackage implements LanravoAssetManager.FileUpdateObserver {

    /**
     * Prefix marking a path served from the APK assets; several checks compare against it to tell
     * packaged content from downloaded content.
     */
    @VisibleForTesting
    static final String ASSETS_SCHEME = "assets://";
    @VisibleForTesting
    static final String JS_BUNDLE_FILE_NAME = "index_android_bundle";
    /**
     * Settings key holding the base URL from which the bundle and prefetch list URLs are formed.
     */
    @VisibleForTesting
    static final String BASE_PACKAGE_URL = "theme.base.url";
    /**
     * Settings key that, when present, replaces the base URL for the theme only.
     */
    @VisibleForTesting
    static final String CUSTOM_THEME_URL = "theme.custom.url";
    @VisibleForTesting
    static final String THEME_JSON = "theme.json";
    @VisibleForTesting
    static final String INDEX_ANDROID_BUNDLE = "index.android.bundle";
    @VisibleForTesting
    static final String IMAGE_PREFETCH_JSON = "image-prefetch-list.json";
    @VisibleForTesting
    static final String CUSTOM_THEME_JSON = "custom_theme.json";

    private static final String TAG = "LANRAVO_OTA_PACKAGE";
    private static final String OTA_DIRECTORY = "ota";
    private static final String SDK_VERSION = BuildConfig.VERSION_NAME;
    // Result code reported when the client itself failed to perform the update
    private static final int CLIENT_FAILED_RESULT_CODE = -1;
    /**
     * Size threshold handed to isMinimumFileSize before a downloaded bundle replaces the packaged
     * one.
     */
    private static final int MINIMUM_JS_BUNDLE_SIZE = 4000000;
    private static final int MINIMUM_THEME_JSON_SIZE = 5000;
    /**
     * Keys of the map built by getSemanticVersions and read by isStaleVersion and
     * getSDKVersionCode.
     */
    private static final String VERSION_MAJOR = "versionMajor";
    private static final String VERSION_MINOR = "versionMinor";
    private static final String VERSION_PATCH = "versionPatch";
    private static final String VERSION_BUILD = "versionBuild";
    /**
     * Result strings for tracked events, chosen from HTTP result codes by the two result-message
     * methods.
     */
    private static final String UPDATE_FAILED = "UPDATE_FAILED";
    private static final String CLIENT_FAILED_UPDATE = "CLIENT_FAILED_UPDATE";
    private static final String NOT_REQUIRED = "NOT_REQUIRED";
    private static final String UPDATE_APPLIED = "UPDATE_APPLIED";
    private static final String DOWNLOAD_FAILED = "DOWNLOAD_FAILED";
    private static final String CLIENT_FAILED_DOWNLOAD = "CLIENT_FAILED_DOWNLOAD";
    private static final String DOWNLOAD_SUCCESS = "DOWNLOAD_SUCCESS";
    private static final String UPDATE_JS_RESULT = "UPDATE_JS_RESULT";
    private static final String UPDATE_THEME_RESULT = "UPDATE_THEME_RESULT";
    private static final String VALIDATION_FAILED = "VALIDATION_FAILED";
    private static final String VALIDATION_PASSED = "VALIDATION_PASSED";
    private static final String ROOTED_DEVICE_DETECTED = "Rooted Device Detected!";
    /**
     * Event names used by handleAuthenticationResults for JS bundle and theme signature checks.
     */
    private static final String JS_VALIDATION_RESULT = "JS_VALIDATION_RESULT";
    private static final String THEME_VALIDATION_RESULT = "THEME_VALIDATION_RESULT";
    private static final String PACKAGE_URL = "PACKAGE_URL";
    private static final String THEME_URL = "THEME_URL";
    private static final String IMAGE_URL = "IMAGE_URL";
    private static final String RESULT = "result";

    @NonNull
    @Inject
    LanravoAssetManager mAssetManager;
    @NonNull
    @Inject
    Context mContext;
    /**
     * Supplies the activity that is ended when a JS bundle signature check fails.
     */
    @Nullable
    @Inject
    @Named("Current")
    Provider<Activity> mActivity;
    @NonNull
    @Inject
    CognitoTrackManager mCognitoTrackManager;
    private PreferencesManager.LanravoManager mLanravoPreferences;
    /**
     * Starts as the version stored in preferences and is replaced by onLaunchDataUpdated.
     */
    private String mVersion;
    /**
     * Set by getJsBundlePath on each call, so it describes the most recently resolved bundle.
     */
    private Source mJsBundleSource = Source.ASSETS;
    /**
     * Stays NONE until getThemeJsonString runs; the theme helpers overwrite it while resolving.
     */
    private Source mThemeSource = Source.NONE;
    /**
     * Both codes are zero until updateOtaAndThemeOnBackground assigns them; onUpdateResult
     * compares incoming request codes against them.
     */
    private int mJsBundleRequestCode;
    private int mThemeRequestCode;

    @Inject
    LanravoOTAPackage(@NonNull PreferencesManager.LanravoManager lanravoPreferences) {
        // Reads the stored OTA version once at construction; later changes arrive through
        // onLaunchDataUpdated.
        mLanravoPreferences = lanravoPreferences;
        mVersion = lanravoPreferences.getOTAVersion();
    }

    @NonNull
    @VisibleForTesting
    String getFormattedFilePath(String fileName) {
        return String.format(Locale.getDefault(), "%s%s%s-%s", OTA_DIRECTORY, File.separator, fileName, getSDKVersionCode());
    }

    @Nullable
    public String getImagePrefetchJsonString() {
        // Null when neither a usable downloaded list nor a packaged asset list exists.
        String imagePrefetchJsonPath = getImagePrefetchJsonPath();
        if (imagePrefetchJsonPath == null) {
            return null;
        }

        return mAssetManager.getLocalFileDataString(imagePrefetchJsonPath);
    }

    @NonNull
    public String getJsBundlePath() {
        final Map<String, String> paths = getLocalPaths();
        // A downloaded bundle is used only if it passes the existence, version and size checks and
        // packaged bundles are not forced.
        if (isValidLocalFile(paths, PACKAGE_URL, MINIMUM_JS_BUNDLE_SIZE) && !mLanravoPreferences.shouldForcePackagedOtaBundle()) {
            mJsBundleSource = Source.OTA;
            // Returns the absolute path, because the caller and handleJsBundleFileAuthentication
            // read the file directly.
            return mAssetManager.getFileAbsolutePath(paths.get(PACKAGE_URL));
        }

        // Any failed condition falls back to the bundle packaged in the APK assets.
        mJsBundleSource = Source.ASSETS;
        return ASSETS_SCHEME + JS_BUNDLE_FILE_NAME;
    }

    @NonNull
    public Source getJsBundleSource() {
        // The local packager setting overrides what is reported without changing the recorded
        // source.
        return mLanravoPreferences.useLocalPackager() ? Source.LOCAL : mJsBundleSource;
    }

    public String getOTAVersion() {
        return mVersion;
    }

    @NonNull
    public String getThemeJsonString() {
        // Returns one of three things: the downloaded theme path, the custom theme asset path
        // (both Strings), or the R.raw.theme resource id (an Integer).
        Object resourcePathObject = getThemeJsonPath(false);

        // The raw resource is read as-is, with no signature check.
        if (resourcePathObject instanceof Integer) {
            mThemeSource = Source.RAW;
            return mAssetManager.getResourceFileDataString((Integer) resourcePathObject);
        } else if (resourcePathObject instanceof String && ((String) resourcePathObject).startsWith(ASSETS_SCHEME)) {
            // Set before the check; getAuthenticatedThemeJsonString may overwrite it with ASSETS
            // on success or RAW on fallback.
            mThemeSource = Source.ASSETS;
            return getAuthenticatedThemeJsonString((String) resourcePathObject);
        } else if (resourcePathObject instanceof String) {
            // A downloaded theme has the packaged theme's format and is checked the same way. A
            // failing one is replaced by R.raw.theme, which getResourceThemeJson records as RAW.
            String themeJson = getAuthenticatedThemeJsonString((String) resourcePathObject);
            // getDecryptedThemeJson records ASSETS, so on success this line turns that into OTA.
            // If the fallback ran, RAW is kept.
            mThemeSource = mThemeSource == Source.RAW ? Source.RAW : Source.OTA;
            return themeJson;
        } else {
            mThemeSource = Source.NONE;
            return "";
        }
    }

    @NonNull
    public Source getThemeSource() {
        return mThemeSource;
    }

    /**
     * Validates the JS bundle signature. If the JS bundle signature check fails, the game will not be launched.
     */
    @SuppressLint("StaticFieldLeak")
    void handleJsBundleFileAuthentication() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Resolves the same path the loader uses, which also refreshes mJsBundleSource
                // from this background thread.
                String jsBundlePath = getJsBundlePath();
                String jsBundleString = mAssetManager.getLocalFileDataString(jsBundlePath);
                // Reading and verifying run off the main thread; the result is reported on the
                // main thread in onPostExecute.
                boolean isValidJsBundle = SecurityUtil.verifyJsBundleSignature(jsBundleString);

                if (!isValidJsBundle) {
                    // Only a downloaded bundle is deleted, since the packaged asset cannot be
                    // removed. Once the file is gone, a later getJsBundlePath fails the existence
                    // check and uses the packaged bundle.
                    if (!jsBundlePath.equals(ASSETS_SCHEME + JS_BUNDLE_FILE_NAME)) {
                        final File file = new File(jsBundlePath);
                        final boolean success = file.exists() && file.delete();
                        ContraUtils.log(TAG, "w", "Invalid OTA JS bundle detected: deleting file, success: " + success);
                    }
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            protected void onPostExecute(Boolean isValidJsBundle) {
                super.onPostExecute(isValidJsBundle);
                // Runs on the main thread, which the Toast or dialog shown on failure needs.
                handleAuthenticationResults(isValidJsBundle, true);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void onLaunchDataUpdated(String version) {
        // With the local packager in use, the incoming version is ignored and the stored one is
        // written back unchanged.
        if (mLanravoPreferences.useLocalPackager()) {
            version = mLanravoPreferences.getOTAVersion();
        }

        mVersion = version;
        mLanravoPreferences.setOTAVersion(version);
    }

    @Override
    public void onUpdateResult(int requestCode, int resultCode) {
        // Callback from the asset manager for downloads started by updateOtaAndThemeOnBackground.
        // Codes matching neither stored request code are not tracked. For example, a bundle result
        // of 304 is tracked as NOT_REQUIRED.
        Map<String, String> properties = new HashMap<>();
        if (requestCode == mJsBundleRequestCode) {
            String message = getJsBundleResultMessage(resultCode);
            properties.put(RESULT, message);
            mCognitoTrackManager.trackEvent(UPDATE_JS_RESULT, properties, null);
        } else if (requestCode == mThemeRequestCode) {
            String message = getThemeResultMessage(resultCode);
            properties.put(RESULT, message);
            mCognitoTrackManager.trackEvent(UPDATE_THEME_RESULT, properties, null);
        }
    }

    /**
     * Before we can update the JS bundle and/or theme json OTA files, let's remove any OTA assets that we no longer
     * need. This includes the following scenarios: Removing old OTA package assets because a newer asset is available
     * Removing old OTA package assets because we /always/ want to use packaged assets in this version of the contra
     */
    void releaseStaleAssets() {
        // Null when settings are unavailable; nothing is deleted or cleared in that case.
        Map<String, String> remoteUrls = getRemoteUrls();
        if (!arePathsValid(remoteUrls)) {
            return;
        }

        final boolean forcePackagedBundle = mLanravoPreferences.shouldForcePackagedOtaBundle();

        // Delete all files that are older than the current SDK version string or if force is enabled
        String[] files = mAssetManager.getDirectoryFileNames(OTA_DIRECTORY);

        for (String file : files) {
            HashMap<String, Integer> fileVersion = getSemanticVersions(file);
            HashMap<String, Integer> sdkVersion = getSemanticVersions(SDK_VERSION);
            if (forcePackagedBundle || isStaleVersion(fileVersion, sdkVersion)) {
                // OTA preferences are cleared for each stale or forced file, before deletion and
                // whatever the deletion result.
                mLanravoPreferences.cleanOtaPrefs();
                if (mAssetManager.deleteLocalFile(OTA_DIRECTORY + File.separator + file)) {
                    ContraUtils.log(TAG, "d", "Deleted file: " + file);
                } else {
                    ContraUtils.log(TAG, "d", "Unable to delete local file: " + file);
                }
            }
        }

        // If the current JS bundle from mAssetManager is the packaged bundle from the APK assets, do not keep the eTag
        // from any previous JS bundle downloads (OTA).
        if (getJsBundlePath().equals(ASSETS_SCHEME + JS_BUNDLE_FILE_NAME) || forcePackagedBundle) {
            mLanravoPreferences.removeETag(remoteUrls.get(PACKAGE_URL));
        }

        // If the current theme.json data from mAssetManager is the packaged theme from the APK assets, do not keep the
        // eTag from any previous downloads (OTA).
        final Object themeResource = getThemeJsonPath(false);
        // The theme counts as packaged when it resolves to the raw resource or to the custom theme
        // asset.
        if ((themeResource instanceof Integer && ((Integer) themeResource) == R.raw.theme) ||
                (ASSETS_SCHEME + CUSTOM_THEME_JSON).equals(themeResource) || forcePackagedBundle) {
            mLanravoPreferences.removeETag(remoteUrls.get(THEME_URL));
        }

        // If the current prefetch list json data is the packaged json file from the APK assets, do not keep the eTag
        // from any previous downloads (OTA).
        String imagePrefetchJsonPath = getImagePrefetchJsonPath();
        // A null path means no prefetch list exists at all; its eTag is then cleared only when
        // packaged bundles are forced.
        if ((imagePrefetchJsonPath != null && imagePrefetchJsonPath.equals(ASSETS_SCHEME + IMAGE_PREFETCH_JSON)) || forcePackagedBundle) {
            mLanravoPreferences.removeETag(remoteUrls.get(IMAGE_URL));
        }
    }

    /**
     * Force an update of the JS bundle OTA file with progress listener
     *
     * @param receiver listener
     */
    void updateOtaPackageWithProgress(FileUpdateProgressReceiver receiver) {
        // When packaged bundles are forced, the receiver gets an error and no download starts.
        if (mLanravoPreferences.shouldForcePackagedOtaBundle()) {
            if (receiver != null) {
                receiver.onError(new FileUpdateFailedException("Forcing packaged OTA bundle"));
            }
            return;
        }

        Map<String, String> paths = getRemoteUrls();
        Map<String, String> localPaths = getLocalPaths();

        if (arePathsValid(paths, localPaths)) {
            String packageUrl = paths.get(PACKAGE_URL);
            String packageFileName = localPaths.get(PACKAGE_URL);

            // The request code comes from the asset manager per file name. Progress and errors for
            // this forced download go to the receiver.
            int requestCode = mAssetManager.getFileUpdateId(packageFileName);
            mAssetManager.forceUpdateLocalFile(requestCode, packageUrl,
                    packageFileName, OtaPackageType.JsBundle, receiver);
        } else if (receiver != null) {
            receiver.onError(new FileUpdateFailedException("Invalid paths"));
        }
    }

    /**
     * Force an update of the theme json OTA file with progress listener
     *
     * @param receiver listener
     */
    void updateThemeWithProgress(FileUpdateProgressReceiver receiver) {
        if (mLanravoPreferences.shouldForcePackagedOtaBundle()) {
            if (receiver != null) {
                receiver.onError(new FileUpdateFailedException("Forcing packaged theme"));
            }
            return;
        }

        Map<String, String> paths = getRemoteUrls();
        Map<String, String> localPaths = getLocalPaths();

        // Same flow as the bundle update, targeting the theme file name and URL.
        if (arePathsValid(paths, localPaths)) {
            String themeJsonUrl = paths.get(THEME_URL);
            String themeJsonFileName = localPaths.get(THEME_URL);

            int requestCode = mAssetManager.getFileUpdateId(themeJsonFileName);
            mAssetManager.forceUpdateLocalFile(requestCode, themeJsonUrl,
                    themeJsonFileName, OtaPackageType.Theme, receiver);
        } else if (receiver != null) {
            receiver.onError(new FileUpdateFailedException("Invalid paths"));
        }
    }

    /**
     * Force an update of the image prefetch list OTA file with progress listener
     * @param receiver listener
     */
    void updateImagePrefetchListWithProgress(FileUpdateProgressReceiver receiver) {
        if (mLanravoPreferences.shouldForcePackagedOtaBundle()) {
            if (receiver != null) {
                receiver.onError(new FileUpdateFailedException("Forcing packaged image prefetch list"));
            }
            return;
        }

        Map<String, String> paths = getRemoteUrls();
        Map<String, String> localPaths = getLocalPaths();

        // The shared path check looks only at the bundle and theme keys.
        if (arePathsValid(paths, localPaths)) {
            String imageUrl = paths.get(IMAGE_URL);
            String imageFileName = localPaths.get(IMAGE_URL);

            int requestCode = mAssetManager.getFileUpdateId(imageFileName);
            mAssetManager.forceUpdateLocalFile(requestCode, imageUrl,
                    imageFileName, OtaPackageType.ImagePrefetchList, receiver);
        } else if (receiver != null) {
            receiver.onError(new FileUpdateFailedException("Invalid paths"));
        }
    }

    /**
     * There are certain conditions which will disable OTA updates. This method will determine whether we need to
     * download updated OTA data based on those conditions.
     */
    void updateOtaAndThemeOnBackground() {
        // Unlike the forced variants, this path reports nothing when it skips work.
        if (mLanravoPreferences.shouldForcePackagedOtaBundle()) {
            return;
        }

        Map<String, String> paths = getRemoteUrls();
        Map<String, String> localPaths = getLocalPaths();
        if (!arePathsValid(paths, localPaths)) {
            return;
        }

        String packageUrl = paths.get(PACKAGE_URL);
        String packageFileName = localPaths.get(PACKAGE_URL);

        String themeJsonUrl = paths.get(THEME_URL);
        String themeJsonFileName = localPaths.get(THEME_URL);

        // Request codes are stored before the downloads start, so onUpdateResult can tell bundle
        // callbacks from theme callbacks.
        mJsBundleRequestCode = mAssetManager.getFileUpdateId(packageFileName);
        mThemeRequestCode = mAssetManager.getFileUpdateId(themeJsonFileName);

        // Registers this object as the observer, so results return through onUpdateResult.
        mAssetManager.updateLocalFile(mJsBundleRequestCode, packageUrl,
                packageFileName, this, false, OtaPackageType.JsBundle);
        mAssetManager.updateLocalFile(mThemeRequestCode, themeJsonUrl,
                themeJsonFileName, this, false, OtaPackageType.Theme);
    }

    @NonNull
    private Object getThemeJsonPath(boolean forcePackaged) {
        final Map<String, String> paths = getLocalPaths();

        if (!forcePackaged) {
            // Check to see if the theme has been downloaded or if a theme that we want to use
            // has been added to the project.
            if (isValidLocalFile(paths, THEME_URL, MINIMUM_THEME_JSON_SIZE) && !mLanravoPreferences.shouldForcePackagedOtaBundle()) {
                return paths.get(THEME_URL);
            } else if (mAssetManager.existsLocalFile(ASSETS_SCHEME + CUSTOM_THEME_JSON)) {
                return ASSETS_SCHEME + CUSTOM_THEME_JSON;
            }
        }

        return R.raw.theme;
    }

    /**
     * Security check of theme json, based on theme.json's signature. If signature is valid, decrypt the theme data.
     * Otherwise, return json from application.
     *
     * @param packagePath path of the theme json to check
     * @return theme json string
     */
    private String getAuthenticatedThemeJsonString(String packagePath) {
        // Verifies the signature of whatever file the path names, packaged or downloaded.
        String packageThemeJson = mAssetManager.getLocalFileDataString(packagePath);
        boolean isValidTheme = SecurityUtil.verifyThemeJsonSignature(packageThemeJson);
        // Tracking always happens here; with isJsBundle false, a theme failure never ends the
        // activity.
        handleAuthenticationResults(isValidTheme, false);

        // A failed signature falls back to the raw resource theme rather than returning the
        // unverified content.
        return isValidTheme ? getDecryptedThemeJson(packageThemeJson) : getResourceThemeJson();
    }

    @NonNull
    private String getDecryptedThemeJson(String packageThemeJson) {
        String themeJson = packageThemeJson;
        // Only content that SecurityUtil reports as encrypted is decrypted; plain JSON passes
        // through unchanged.
        if (SecurityUtil.isEncrypted(packageThemeJson)) {
            themeJson = SecurityUtil.getDecryptedThemeJson(packageThemeJson);
        }
        // getThemeJsonString may later turn this into OTA for downloaded themes.
        mThemeSource = Source.ASSETS;

        return themeJson;
    }

    @NonNull
    private String getResourceThemeJson() {
        // RAW is recorded before the lookup. Passing true makes getThemeJsonPath return
        // R.raw.theme, so the Integer branch is taken.
        mThemeSource = Source.RAW;
        Object resourcePathObject = getThemeJsonPath(true);
        String resourceThemeJson = "";
        if (resourcePathObject instanceof Integer) {
            resourceThemeJson = mAssetManager.getResourceFileDataString((Integer) resourcePathObject);
        }

        return resourceThemeJson;
    }

    /**
     * Consolidated method to retrieve local JS bundle, theme.json and image prefetch list paths.
     *
     * @return Map of the local path(s)
     */
    @NonNull
    private Map<String, String> getLocalPaths() {
        // Local paths never depend on settings, so this map always holds all three keys with
        // non-null values.
        Map<String, String> localPaths = new HashMap<>();
        localPaths.put(PACKAGE_URL, getFormattedFilePath(INDEX_ANDROID_BUNDLE));
        localPaths.put(THEME_URL, getFormattedFilePath(THEME_JSON));
        localPaths.put(IMAGE_URL, getFormattedFilePath(IMAGE_PREFETCH_JSON));

        return localPaths;
    }

    /**
     * Consolidated method to retrieve remote JS bundle, theme.json and image prefetch list paths.
     *
     * @return Map of the remote path(s)
     */
    @Nullable
    private Map<String, String> getRemoteUrls() {
        // The singleton may be null, which is treated the same as missing settings.
        LanravoPreferences lanravoPreferences = LanravoPreferences.instance();

        // Without settings, the remote file(s) path can't be determined
        Map<String, String> settings = lanravoPreferences != null ? lanravoPreferences.getSettings() : null;

        if (settings == null) {
            return null;
        }

        Map<String, String> remoteUrls = new HashMap<>();
        String baseUrl = getPackageRemoteUrl();
        String themeUrl = getThemeRemoteUrl();

        // With no base URL, the bundle and prefetch URLs stay null, but their keys are still put
        // into the map.
        String packageUrl = baseUrl != null ? baseUrl + "/" + INDEX_ANDROID_BUNDLE : null;
        String imageUrl = baseUrl != null ? baseUrl + "/" + IMAGE_PREFETCH_JSON : null;
        // The theme URL gets the theme file name appended to either the custom theme URL or the
        // base URL.
        themeUrl = themeUrl != null ? themeUrl + "/" + THEME_JSON : null;

        remoteUrls.put(PACKAGE_URL, packageUrl);
        remoteUrls.put(THEME_URL, themeUrl);
        remoteUrls.put(IMAGE_URL, imageUrl);

        return remoteUrls;
    }

    /**
     * Checks if remote url has been overridden or returns default value.
     *
     * @return String URL
     */
    private String getPackageRemoteUrl() {
        // When OTA bundle loading is enabled, the configured OTA bundle URL wins. Otherwise the
        // settings base URL is used, or null if that key is absent.
        final LanravoPreferences lanravoPreferences = LanravoPreferences.instance();
        final boolean isOtaEnabled = lanravoPreferences.isOtaLoadBundleEnabled();
        if (isOtaEnabled) {
            return lanravoPreferences.getOtaConfigBundleUrl();
        } else if (lanravoPreferences.getSettings().containsKey(BASE_PACKAGE_URL) && !isOtaEnabled) {
            return lanravoPreferences.getSettings().get(BASE_PACKAGE_URL);
        } else {
            return null;
        }
    }

    /**
     * Checks if theme remote url has been overridden or returns default value.
     *
     * @return String URL
     */
    private String getThemeRemoteUrl() {
        // A custom theme URL in settings takes precedence. Otherwise the theme follows the same
        // source as the package URL.
        LanravoPreferences lanravoPreferences = LanravoPreferences.instance();
        final Map<String, String> themeSettings = lanravoPreferences != null ? lanravoPreferences.getSettings() : null;

        if (themeSettings.containsKey(CUSTOM_THEME_URL)) {
            return themeSettings.get(CUSTOM_THEME_URL);
        } else {
            return lanravoPreferences.isOtaLoadBundleEnabled() ? lanravoPreferences.getOtaConfigBundleUrl() :
                    lanravoPreferences.getSettings().get(BASE_PACKAGE_URL);
        }
    }

    private boolean arePathsValid(Map<String, String> remotePaths) {
        // Checks key presence only, so keys mapped to null still pass; a null map is rejected.
        return remotePaths != null && remotePaths.containsKey(PACKAGE_URL) && remotePaths.containsKey(THEME_URL);
    }

    private boolean arePathsValid(Map<String, String> remotePaths, Map<String, String> localPaths) {
        return arePathsValid(remotePaths) && arePathsValid(localPaths);
    }

    private boolean isValidLocalFile(Map<String, String> paths, String file, int minimumFileSize) {
        // All four conditions must hold. The version is parsed from the path itself, and local
        // paths carry the current SDK version, so a file named by getLocalPaths is never stale
        // against it.
        return arePathsValid(paths)
                && mAssetManager.existsLocalFile(paths.get(file))
                && !isStaleVersion(getSemanticVersions(paths.get(file)), getSemanticVersions(SDK_VERSION))
                && mAssetManager.isMinimumFileSize(paths.get(file), minimumFileSize);
    }

    /**
     * Creates the version used to identify OTA assets.
     *
     * @return the version to be used to identify the current version of the package.
     */
    private String getSDKVersionCode() {
        Map<String, Integer> semanticVersions = getSemanticVersions(SDK_VERSION);
        return String.format(Locale.getDefault(), "%d.%d.%d.%d", semanticVersions.get(VERSION_MAJOR),
                semanticVersions.get(VERSION_MINOR), semanticVersions.get(VERSION_PATCH), semanticVersions.get(VERSION_BUILD));
    }

    @NonNull
    private HashMap<String, Integer> getSemanticVersions(String version) {
        HashMap<String, Integer> semanticVersions = new HashMap<>();
        // find() takes the first match anywhere in the string, so file names and version suffixes
        // work. Input with no match yields an empty map.
        Matcher matcher = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+)(?:\\.(\\d+))?").matcher(version);
        if (matcher.find()) {
            semanticVersions.put(VERSION_MAJOR, toInt(matcher.group(1)));
            semanticVersions.put(VERSION_MINOR, toInt(matcher.group(2)));
            semanticVersions.put(VERSION_PATCH, toInt(matcher.group(3)));
            // The build number is optional, so it defaults to zero
            semanticVersions.put(VERSION_BUILD, 0);
            if (matcher.group(4) != null) {
                semanticVersions.put(VERSION_BUILD, toInt(matcher.group(4)));
            }
        }

        return semanticVersions;
    }

    /**
     * The regex admits only digits, so parsing fails only when a value is too large for int, for
     * example "99999999999", which becomes -1.
     */
    private int toInt(String strInt) {
        try {
            return Integer.parseInt(strInt);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    // Use this method when the semantic version is the same (major, minor, patch) and you need to compare the build
    // Add the same padding you did for major, minor and patch, to build
    private boolean isStaleVersion(HashMap<String, Integer> fileVersion, HashMap<String, Integer> sdkVersion) {
        return fileVersion.get(VERSION_MAJOR) * 100 * 100 +
                fileVersion.get(VERSION_MINOR) * 100 +
                fileVersion.get(VERSION_PATCH) +
                fileVersion.get(VERSION_BUILD) * 0.000001 < sdkVersion.get(VERSION_MAJOR) * 100 * 100 +
                sdkVersion.get(VERSION_MINOR) * 100 +
                sdkVersion.get(VERSION_PATCH) +
                sdkVersion.get(VERSION_BUILD) * 0.000001;
    }

    @Nullable
    private String getImagePrefetchJsonPath() {
        final Map<String, String> paths = getLocalPaths();
        // A minimum size of 0 means any existing, non-stale list is accepted.
        if (isValidLocalFile(paths, IMAGE_URL, 0) && !mLanravoPreferences.shouldForcePackagedOtaBundle()) {
            return paths.get(IMAGE_URL);

        } else if (mAssetManager.existsLocalFile(ASSETS_SCHEME + IMAGE_PREFETCH_JSON)) {
            return ASSETS_SCHEME + IMAGE_PREFETCH_JSON;
        } else {
            return null;
        }
    }

    private String getJsBundleResultMessage(int resultCode) {
        // 200 maps to UPDATE_APPLIED, 304 to NOT_REQUIRED and -1 to CLIENT_FAILED_UPDATE; any
        // other code is UPDATE_FAILED.
        switch (resultCode) {
            case HttpURLConnection.HTTP_OK:
                return UPDATE_APPLIED;
            case HttpURLConnection.HTTP_NOT_MODIFIED:
                return NOT_REQUIRED;
            case CLIENT_FAILED_RESULT_CODE:
                return CLIENT_FAILED_UPDATE;
            default:
                return UPDATE_FAILED;
        }
    }

    private String getThemeResultMessage(int resultCode) {
        // Same mapping as the bundle, but with the download result names.
        switch (resultCode) {
            case HttpURLConnection.HTTP_OK:
                return DOWNLOAD_SUCCESS;
            case HttpURLConnection.HTTP_NOT_MODIFIED:
                return NOT_REQUIRED;
            case CLIENT_FAILED_RESULT_CODE:
                return CLIENT_FAILED_DOWNLOAD;
            default:
                return DOWNLOAD_FAILED;
        }
    }

    /**
     * Always tracks the outcome; only a failed JS bundle check ends the current activity.
     */
    private void handleAuthenticationResults(boolean isVerified, boolean isJsBundle) {
        String eventName = isJsBundle ? JS_VALIDATION_RESULT : THEME_VALIDATION_RESULT;
        Map<String, String> properties = new HashMap<>();
        String result = isVerified ? VALIDATION_PASSED : VALIDATION_FAILED;
        properties.put(RESULT, result);
        mCognitoTrackManager.trackEvent(eventName, properties, null);

        Activity activity = mActivity.get();
        if (!isVerified && isJsBundle && activity != null) {
            // Activities that are not AppCompat cannot host the support-library dialog, so they
            // get a Toast and are finished immediately.
            if (!(activity instanceof AppCompatActivity)) {
                Toast.makeText(activity, ROOTED_DEVICE_DETECTED, Toast.LENGTH_LONG).show();
                activity.finish();
            } else {
                showAuthenticationFailureDialog((AppCompatActivity) activity);
            }
        }
    }

    private void showAuthenticationFailureDialog(@NonNull final AppCompatActivity activity) {
        // setShowCancelButton and setListener are called on the class rather than the instance,
        // before show. Either button finishes the activity, so the user cannot continue past an
        // unverified bundle.
        GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_block_unverified_code_title,
                R.string.skz_block_unverified_code_message, R.string.skz_ok);
        GeneralAlertDialog.setShowCancelButton(false);
        GeneralAlertDialog.setListener(new GeneralAlertDialog.NoticeDialogListener() {
            @Override
            public void onDialogPositiveClick(DialogFragment dialog) {
                activity.finish();
            }

            @Override
            public void onDialogNegativeClick(DialogFragment dialog) {
                activity.finish();
            }
        });
        dialog.show(activity.getSupportFragmentManager());
    }
}
