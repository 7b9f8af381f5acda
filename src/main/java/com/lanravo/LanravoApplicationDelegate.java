/*
 * Builds the process-wide Dagger object graph, holds it, and hands its objects out through static
 * getters. initDagger creates the single delegate from the first activity. buildComponent then
 * creates the AppComponent with an inner module instance and fills the delegate's own @Inject
 * fields, which the static getters return. The module reads the delegate's tracked activities and
 * application, so registerDaggerActivity and unregisterDaggerActivity change what later injections
 * of HomeActivity, WelcomeActivity or the current activity receive. forceRefreshComponent rebuilds
 * the whole graph in place on the same delegate.
 */
package com.lanravo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanravo.activity.DeepLinkDispatcherActivity;
import com.lanravo.activity.LoadingActivity;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.ApiClientImpl;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoInterceptor;
import com.lanravo.api.UserApi;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.react.LanravoReactNativeControllerImpl;
import com.lanravo.react.modules.ReactVersusManagerModule;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.security.ReportScoreManager;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.PreferencesManagerImpl;
import com.lanravo.storage.LanravoAssetManager;
import com.lanravo.storage.LanravoAssetManagerImpl;
import com.lanravo.tracking.CognitoTrackManager;
import com.lanravo.tracking.CognitoTrackManagerImpl;
import com.lanravo.util.CrashlyticsUtils;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.ImageUtils;
import com.lanravo.util.LocationUtils;
import com.lanravo.util.PermissionUtils;
import com.lanravo.util.Rx.RxJavaHelper;
import com.lanravo.util.Rx.RxSchedulerProviderImpl;
import com.lanravo.util.deeplink.DeepLinkUtil;

import dagger.BindsInstance;
import dagger.Component;
import dagger.Provides;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * A class that initiates the dagger2 dependency tree for Lanravo.  Inits are called with Activity objects.
 * <p>
 * The Application delegate hosts the dependency tree and the lanravo module is the host of
 * all objects.  An activity can be registered so that objects in the tree can be provided with it.
 */
public class LanravoApplicationDelegate {
    /**
     * One delegate per process, created by initDagger from the first activity. It holds Activity
     * references, hence the lint suppression. Only getApiClient's null branch and getAssetManager,
     * getOkHttpClient and getLanravoPreferencesManager check for null; every other static accessor
     * requires initDagger to have run.
     */
    @SuppressLint("StaticFieldLeak")
    @VisibleForTesting
    static LanravoApplicationDelegate sharedInstance;

    // region LinkedObjects -- The component, the application and the tracked activities are linked here
    @VisibleForTesting
    AppComponent component; // The top Instance
    /**
     * Taken from the first activity passed to initDagger and kept for the process; the module's
     * Application and Context bindings both read it.
     */
    @VisibleForTesting
    Application application;

    @VisibleForTesting
    Activity currentActivity;
    /**
     * Set only when a registered activity is an instance of this type; the unscoped providers in
     * the module read these on each request.
     */
    @VisibleForTesting
    WelcomeActivity welcomeActivity;
    @VisibleForTesting
    HomeActivity homeActivity;
    // endregion LinkedObjects

    // region ChildObjects
    @Inject
    @NonNull
    LanravoReactNativeController reactController;

    /**
     * These fields stay null until component.inject runs in buildComponent, and
     * forceRefreshComponent replaces all of them with objects from the new graph.
     */
    @Inject
    @NonNull
    LanravoAssetManager assetManager;

    @Inject
    @NonNull
    PreferencesManager.DefaultManager defaultPreferencesManager;

    @Inject
    @NonNull
    PreferencesManager.LanravoManager lanravoPreferencesManager;

    @Inject
    @NonNull
    PreferencesManager.UserManager userPreferencesManager;

    @Inject
    @NonNull
    PermissionUtils permissionUtils;

    @Inject
    @NonNull
    ImageUtils imageUtils;

    @Inject
    @NonNull
    ReportScoreManager reportScoreUtils;

    @Inject
    @NonNull
    CognitoTrackManager cognitoTrackManager;

    @Inject
    @NonNull
    ApiClient apiClient;

    @Inject
    @NonNull
    OkHttpClient okHttpClient;

    @Inject
    @NonNull
    CrashlyticsUtils crashlyticsUtils;

    @Inject
    @NonNull
    DeviceUtils deviceUtils;

    @Inject
    @NonNull
    DeepLinkUtil deepLinkUtil;

    @Inject
    @NonNull
    LocationUtils locationUtils;
    // endregion ChildObjects

    @VisibleForTesting
    LanravoApplicationDelegate(@NonNull Activity activity) {
        // Only the Application is kept here; activities are linked afterwards through
        // trackActivity.
        application = activity.getApplication();
    }

    /**
     * Updates the activity links: setActivity true stores the activity, false clears it. Called by
     * initDagger and by the register and unregister methods.
     */
    private void trackActivity(@NonNull Activity activity, boolean setActivity) {
        // Preemptively track certain activities
        if (activity instanceof HomeActivity) {
            // On unregister the Home or Welcome link is cleared without checking that it is the
            // same instance. If HomeActivity A registers, then HomeActivity B registers, then A is
            // unregistered, homeActivity becomes null even though B is still registered.
            homeActivity = setActivity ? (HomeActivity) activity : null;
        } else if (activity instanceof WelcomeActivity) {
            welcomeActivity = setActivity ? (WelcomeActivity) activity : null;
        }

        // Link the current activity when registering, clear it when unregistering the linked one
        if (setActivity) {
            currentActivity = activity;
        } else if (currentActivity == activity) {
            // Compared by identity, so unregistering an older activity after a newer one has
            // registered leaves the newer one as current.
            currentActivity = null;
        }
    }

    public static void forceRefreshComponent() {
        sharedInstance.component = null;
        sharedInstance.buildComponent();
    }

    // region Control Accessors

    @NonNull
    public static ApiClient getApiClient() {
        // Auth is refreshed on every call to this accessor once initDagger has run.
        if (sharedInstance != null) {
            sharedInstance.apiClient.refreshAuth();
        }
        return sharedInstance == null ? null : sharedInstance.apiClient;
    }

    @Nullable
    public static LanravoAssetManager getAssetManager() {
        return sharedInstance == null ? null : sharedInstance.assetManager;
    }

    @NonNull
    public static CognitoTrackManager getCognitoTrackManager() {
        return sharedInstance.cognitoTrackManager;
    }

    @NonNull
    public static AppComponent getComponent() {
        return sharedInstance.component;
    }

    @NonNull
    public static Context getContext() {
        // Returns the application context rather than an activity, so callers may keep it beyond
        // any single activity's lifetime.
        return sharedInstance.application.getApplicationContext();
    }

    @NonNull
    public static CrashlyticsUtils getCrashlyticsUtils() {
        return sharedInstance.crashlyticsUtils;
    }

    @NonNull
    public static DeepLinkUtil getDeepLinkUtil() {
        return sharedInstance.deepLinkUtil;
    }

    @NonNull
    public static PreferencesManager.DefaultManager getDefaultPreferencesManager() {
        return sharedInstance.defaultPreferencesManager;
    }

    @NonNull
    public static DeviceUtils getDeviceUtils() {
        return sharedInstance.deviceUtils;
    }

    @NonNull
    public static ImageUtils getImageUtils() {
        return sharedInstance.imageUtils;
    }

    @NonNull
    public static LocationUtils getLocationUtils() {
        return sharedInstance.locationUtils;
    }

    @NonNull
    public static OkHttpClient getOkHttpClient() {
        return sharedInstance == null ? null : sharedInstance.okHttpClient;
    }

    @NonNull
    public static PermissionUtils getPermissionUtils() {
        return sharedInstance.permissionUtils;
    }

    @NonNull
    public static LanravoReactNativeController getReactController() {
        return sharedInstance.reactController;
    }

    @NonNull
    public static ReportScoreManager getReportScoreUtils() {
        return sharedInstance.reportScoreUtils;
    }

    @Nullable
    public static PreferencesManager.LanravoManager getLanravoPreferencesManager() {
        return sharedInstance == null ? null : sharedInstance.lanravoPreferencesManager;
    }

    @NonNull
    public static PreferencesManager.UserManager getUserPreferencesManager() {
        return sharedInstance.userPreferencesManager;
    }

    // endregion Control Accessors

    // region Inits

    /**
     * Init Dagger using a base activity.  The activity is registered as the current one.
     *
     * @param activity The activity that initializes the tree
     */
    public static void initDagger(@NonNull Activity activity) {
        // Only the first call builds the delegate and the graph. Later calls with other activities
        // just register them, so the application always comes from the first activity.
        if (sharedInstance == null) {
            sharedInstance = new LanravoApplicationDelegate(activity);
            sharedInstance.buildComponent();
        }
        sharedInstance.trackActivity(activity, true);
    }

    /**
     * Register the activity so that dagger can use it in the tree
     *
     * @param activity The activity to register
     */
    public static void registerDaggerActivity(@NonNull Activity activity) {
        // Throws NullPointerException if called before initDagger, because sharedInstance is still
        // null.
        sharedInstance.trackActivity(activity, true);
    }

    /**
     * Destroy any activity references that are linked; Unregistering the activity
     *
     * @param activity The activity to remove from the tree
     */
    public static void unregisterDaggerActivity(@NonNull Activity activity) {
        // Has the same precondition as registerDaggerActivity.
        sharedInstance.trackActivity(activity, false);
    }
    // endregion Inits

    // region Private methods

    private void buildComponent() {
        // The module is a non-static inner class that reads this delegate's fields. It is
        // therefore created here with this delegate as its outer instance and handed to the
        // builder, since Dagger cannot construct it on its own.
        component = DaggerLanravoApplicationDelegate_AppComponent.builder()
                .application(this)
                .lanravoApplicationModule(new LanravoApplicationDelegate.LanravoApplicationModule())
                .build();
        // Fills every @Inject field above from the new graph; the getters depend on this having
        // run.
        component.inject(this);
    }

    /**
     * Two-argument inject shape matching the providers' calls such as
     * assetManager.inject(appComponent, assetManager): the component is the parent and the new
     * object is the target.
     */
    public interface LanravoComponentInitializer<P, T> {
        void inject(P parent, T target);
    }

    /**
     * Declares the listed child components so the AppComponent can hand out their builders. The
     * providers below close over the enclosing delegate's fields.
     */
    @dagger.Module(subcomponents = {
            WelcomeActivity.Component.class,
            HomeActivity.Component.class,
            PreferencesManager.DefaultManager.Component.class,
            PreferencesManager.LanravoManager.Component.class,
            PreferencesManager.UserManager.Component.class,
            LanravoAssetManager.Component.class,
            LanravoAssetManager.ThemeManager.Component.class,
            LanravoReactNativeController.Component.class})
    class LanravoApplicationModule {
        // 10 * 1024 * 1024 = 10,485,760 bytes, the maximum size of the OkHttp disk cache built
        // below.
        private static final int CACHE_SIZE_BYTES = 10 * 1024 * 1024;
        private LanravoControlCenter controlCenter;
        private CognitoTrackManager cognitoTrackManager;

        LanravoApplicationModule() {
        }

        @Provides
        @NonNull
        @Singleton
        LanravoControlCenter provideControlCenter(Context context) {
            // LanravoControlCenter is created once with the context and then read back through
            // get(); the field keeps it for repeat calls on this module instance. A module built
            // by forceRefreshComponent starts with a null field, so create runs again.
            if (controlCenter == null) {
                LanravoControlCenter.create(context);
                controlCenter = LanravoControlCenter.get();
            }
            return controlCenter;
        }

        @Provides
        @NonNull
        @Singleton
        LanravoAssetManager provideAssetManager(AppComponent appComponent) {
            // Each implementation provider of this kind constructs the object and injects it from
            // the AppComponent before returning it. The caller therefore receives an object whose
            // dependencies are already set.
            LanravoAssetManagerImpl assetManager = new LanravoAssetManagerImpl();
            assetManager.inject(appComponent, assetManager);
            return assetManager;
        }

        @Provides
        @NonNull
        @Singleton
        PreferencesManager.DefaultManager provideDefaultPreferencesManager(AppComponent appComponent) {
            PreferencesManagerImpl.DefaultManagerImpl preferencesManager = new PreferencesManagerImpl.DefaultManagerImpl();
            preferencesManager.inject(appComponent, preferencesManager);
            return preferencesManager;
        }

        // Not @Singleton, so each request re-reads currentActivity and can yield a different
        // activity, or null, as activities register and unregister.
        @Nullable
        @Provides
        @Named("Current")
        Activity provideCurrentActivity() {
            return currentActivity;
        }

        @Provides
        @NonNull
        @Singleton
        PreferencesManager.LanravoManager provideLanravoPreferencesManager(AppComponent appComponent) {
            PreferencesManagerImpl.LanravoManagerImpl preferencesManager = new PreferencesManagerImpl.LanravoManagerImpl();
            preferencesManager.inject(appComponent, preferencesManager);
            return preferencesManager;
        }

        @Nullable
        @Provides
        HomeActivity provideHomeActivity() {
            // Unscoped and nullable like the current-activity binding: null until a HomeActivity
            // is registered and again after one is unregistered.
            return homeActivity;
        }

        @Provides
        @NonNull
        @Singleton
        PreferencesManager.UserManager provideUserPreferencesManager(AppComponent appComponent) {
            PreferencesManagerImpl.UserManagerImpl preferencesManager = new PreferencesManagerImpl.UserManagerImpl();
            preferencesManager.inject(appComponent, preferencesManager);
            return preferencesManager;
        }

        @Nullable
        @Provides
        WelcomeActivity provideWelcomeActivity() {
            // Same unscoped lookup for WelcomeActivity; callers must handle null.
            return welcomeActivity;
        }

        @Provides
        @NonNull
        @Singleton
        LanravoReactNativeController provideReactController(AppComponent appComponent) {
            LanravoReactNativeControllerImpl reactController = new LanravoReactNativeControllerImpl();
            reactController.inject(appComponent, reactController);
            return reactController;
        }

        @Provides
        @NonNull
        @Singleton
        LanravoAssetManager.ThemeManager provideThemeManager(AppComponent appComponent) {
            LanravoAssetManagerImpl.ThemeManagerImpl themeManager = new LanravoAssetManagerImpl.ThemeManagerImpl();
            themeManager.inject(appComponent, themeManager);
            return themeManager;
        }

        @Provides
        @NonNull
        @Singleton
        UserApi provideUserApi(ApiClient apiClient) {
            // Obtained from the ApiClient binding rather than built separately; the same holds for
            // LanravoApi below.
            return apiClient.user();
        }

        @Provides
        @NonNull
        @Singleton
        CrashlyticsUtils provideCrashlyticsUtils() {
            // Reads the enclosing delegate's injected field. On the first build that field is
            // null, so CrashlyticsUtils.instance() is used; after forceRefreshComponent the
            // previously injected object is reused.
            if (crashlyticsUtils == null) {
                crashlyticsUtils = CrashlyticsUtils.instance();
            }
            return crashlyticsUtils;
        }

        @Provides
        @NonNull
        @Singleton
        Gson provideGson() {
            // JSON keys use lower case with underscores, so a Java field named userName maps to
            // the key user_name.
            return new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        }

        @Provides
        @NonNull
        @Singleton
        RxJavaHelper.RxSchedulerProvider provideRxSchedulerProvider() {

            return new RxSchedulerProviderImpl();
        }

        @Provides
        @Singleton
        Context provideContext() {
            return application.getApplicationContext();
        }


        @Provides
        @NonNull
        @Singleton
        CognitoTrackManager provideCognitoTrackManager(Context context,
                                                       LocationUtils locationUtils,
                                                       PreferencesManager.LanravoManager lanravoManager,
                                                       PreferencesManager.UserManager userManager,
                                                       DeviceUtils deviceUtils) {
            // This field is shared with provideCognitoLifecycleOwner, so whichever binding is
            // requested first creates the manager and both bindings return the same object.
            if (this.cognitoTrackManager == null) {
                this.cognitoTrackManager = new CognitoTrackManagerImpl(context, locationUtils, lanravoManager, userManager, deviceUtils);
            }
            return cognitoTrackManager;
        }

        @NonNull
        @Provides
        @Singleton
        ApiClient provideApiClient(AppComponent appComponent) {
            ApiClientImpl apiClient = new ApiClientImpl();
            apiClient.inject(appComponent, apiClient);
            // init runs only after inject has filled the client, and before any other binding
            // receives it.
            apiClient.init();
            return apiClient;
        }

        @NonNull
        @Provides
        @Singleton
        LanravoApi provideLanravoApi(ApiClient apiClient) {
            return apiClient.api();
        }

        @NonNull
        @Provides
        Application provideApplication() {
            return application;
        }

        @Provides
        @NonNull
        @Singleton
        HomeActivity.CognitoLifecycleOwner provideCognitoLifecycleOwner(Context context, LocationUtils locationUtils, PreferencesManager.LanravoManager lanravoManager, PreferencesManager.UserManager userManager, DeviceUtils deviceUtils) {
            // Returns the same object as the CognitoTrackManager binding, and creates it here if
            // this binding is requested first.
            if (this.cognitoTrackManager == null) {
                this.cognitoTrackManager = new CognitoTrackManagerImpl(context, locationUtils, lanravoManager, userManager, deviceUtils);
            }
            return this.cognitoTrackManager;
        }

        @NonNull
        @Provides
        @Singleton
        OkHttpClient provideOkHttpClient(Context context, LanravoInterceptor.ETagInterceptor eTagInterceptor) {
            // Responses are cached in the app's cache directory up to CACHE_SIZE_BYTES. The ETag
            // interceptor is added as an application interceptor, so OkHttp runs it before its
            // cache and network layers.
            return new OkHttpClient.Builder()
                    .cache(new Cache(context.getCacheDir(), CACHE_SIZE_BYTES))
                    .addInterceptor(eTagInterceptor)
                    .build();
        }
    }

    @Singleton
    @dagger.Component(modules = LanravoApplicationDelegate.LanravoApplicationModule.class)
    public interface AppComponent {
        ApiClient.Component.Builder apiClientBuilder();

        LanravoAssetManager.Component.Builder assetManagerBuilder();

        DeepLinkDispatcherActivity.Component.Builder deepLinkActivityBuilder();

        PreferencesManager.DefaultManager.Component.Builder defaultPreferencesManagerBuilder();

        HomeActivity.Component.Builder homeActivityBuilder();

        void inject(LanravoApplicationDelegate target);

        LoadingActivity.Component.Builder loadingActivityBuilder();

        LanravoControlCenter.Component.Builder controlCenterBuilder();

        LanravoReactNativeController.Component.Builder lanravoReactNativeBuilder();

        PreferencesManager.LanravoManager.Component.Builder lanravoPreferencesManagerBuilder();

        LanravoModule.Component.Builder lanravoModuleBuilder();

        ReactVersusManagerModule.Component.Builder reactVersusModuleBuilder();

        PreferencesManager.UserManager.Component.Builder userPreferencesManagerBuilder();

        LanravoAssetManager.ThemeManager.Component.Builder themeBuilder();

        WelcomeActivity.Component.Builder welcomeActivityBuilder();

        @dagger.Component.Builder
        interface Builder {
            /**
             * Binds the delegate into the graph as an instance.
             */
            @BindsInstance
            Builder application(LanravoApplicationDelegate delegate);

            LanravoApplicationDelegate.AppComponent build();

            /**
             * Must be given the module, because the module can only be created with an enclosing
             * delegate.
             */
            Builder lanravoApplicationModule(LanravoApplicationModule module);
        }
    }
}
