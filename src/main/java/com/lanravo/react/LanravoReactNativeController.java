package com.lanravo.react;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.storage.FileUpdateProgressReceiver;

import dagger.Binds;
import dagger.BindsInstance;
import dagger.Provides;
import dagger.Subcomponent;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Implementations also listen for React instance events. The Impl passes itself when the manager
 * is first built, so it is told when the React context is ready.
 */
public interface LanravoReactNativeController extends
        LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, LanravoReactNativeController>,
        ReactInstanceManager.ReactInstanceEventListener {

    /** Directory for all OTA assets */
    String OTA_DIR = "ota";

    /**
     * object may be null; emit(String) sends no payload.
     */
    interface ReactEmitter {

        void emit(String eventName, Object object);

    }

    /**
     * Subcomponent used for injecting the dependencies of {@link LanravoReactNativeControllerImpl}.
     */
    @LanravoReactNativeScope
    @Subcomponent(modules = { ControllerModule.class, AbstractModule.class })
    interface Component {

        void inject(LanravoReactNativeControllerImpl controller);

        @Subcomponent.Builder
        interface Builder {

            /**
             * Bound as an instance on the builder, so the caller supplies the module object.
             */
            @BindsInstance
            Builder controllerModule(ControllerModule module);

            /**
             * Lets injected classes depend on the controller that built the component.
             */
            @BindsInstance
            Builder lanravoReactNativeController(LanravoReactNativeController controller);

            Component build();
        }
    }

    /**
     * Module providing the current {@link ReactContext}.
     */
    @dagger.Module
    class ControllerModule {

        /**
         * @param reactBridge class used for the Lanravo React Native context
         * @return the current {@link ReactContext}, or null if no {@link ReactInstanceManager} is built
         */
        @Provides
        @Nullable
        ReactContext provideReactContext(LanravoReactBridge reactBridge) {
            // Reads the field directly instead of calling getReactInstanceManager, so providing a
            // context never triggers a build.
            ReactInstanceManager instanceManager = reactBridge.mReactInstanceManager;
            // Null before the manager is built and until its React context has been created.
            return instanceManager == null ? null : instanceManager.getCurrentReactContext();
        }
    }

    @dagger.Module
    abstract class AbstractModule {

        /**
         * Scoped, so one emitter is shared within a component; it looks up the context on each
         * emit.
         */
        @Binds
        @LanravoReactNativeScope
        @NonNull
        public abstract ReactEmitter bindReactEmitter(LanravoReactNativeControllerImpl.ReactEmitterImpl reactEmitter);

    }

    /**
     * Scope annotation for {@link Component}.
     */
    @Scope
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @interface LanravoReactNativeScope {
    }

    /**
     * Used to send global events from native android code to our javascript code.
     * @param name     Name of the event to emit to the javascript {@link com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter}
     */
    void emit(String name);

    /**
     * Sends the map as the event payload.
     */
    void emit(String name, ReadableMap params);

    /**
     * Sends a single string as the event payload.
     */
    void emit(String name, String params);

    /**
     * Variant of {@link #emit(String)} that sends a single boolean value.
     */
    void emit(String name, boolean params);

    /**
     * @return json data containing a list of resource items that should be downloaded and cached
     */
    @Nullable
    String getImagePrefetchJsonString();

    /**
     * @return the source the javascript bundle is loaded from
     */
    @NonNull
    LanravoReactNativeControllerImpl.Source getJsBundleSource();

    /**
     * @return the version of the OTA javascript bundle
     */
    @NonNull
    String getOTAVersion();

    /**
     * Reference to the underlying {@link ReactInstanceManager} that manages the
     * React Native lifecycle, configuration, and its context.
     *
     * @return the instance of {@link LanravoReactBridge#mReactInstanceManager}
     */
    @NonNull
    ReactInstanceManager getReactInstanceManager();

    /**
     * @return json data containing the theme
     */
    @NonNull
    String getThemeJsonString();

    /**
     * @return the source the theme is loaded from
     */
    @NonNull
    LanravoReactNativeControllerImpl.Source getThemeSource();

    /**
     * @see LanravoReactBridge#handlePayPalActivityResult(int, int, Intent)
     */
    void handlePayPalActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * @see LanravoReactBridge#onBillingPackageActivityResult(int, int, Intent)
     */
    void onBillingPackageActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Passes the OTA version from the launch data on to LanravoOTAPackage.
     */
    void onLaunchDataUpdated(String version);

    /**
     * @see LanravoOTAPackage#releaseStaleAssets()
     */
    void releaseStaleAssets();

    /**
     * This ultimately calls {@link LanravoReactBridge#setupReactRootView(Bundle)}.
     * @param extras {@link Bundle} of launch data
     */
    void setupReactRootView(@Nullable Bundle extras);

    /**
     * @see LanravoOTAPackage#updateImagePrefetchListWithProgress(FileUpdateProgressReceiver)
     */
    void updateImagePrefetchListWithProgress(FileUpdateProgressReceiver progressReceiver);

    /**
     * @see LanravoOTAPackage#updateOtaAndThemeOnBackground()
     */
    void updateOtaAndThemeOnBackground();

    /**
     * @see LanravoOTAPackage#updateOtaPackageWithProgress(FileUpdateProgressReceiver)
     */
    void updateOtaPackageWithProgress(FileUpdateProgressReceiver progressReceiver);

    /**
     * @see LanravoReactBridge#updatePayPalContext()
     */
    void updatePayPalContext();

    /**
     * @see LanravoOTAPackage#updateThemeWithProgress(FileUpdateProgressReceiver)
     */
    void updateThemeWithProgress(FileUpdateProgressReceiver progressReceiver);

    /**
     * @return {@code true} if React Native developer support is enabled
     */
    boolean useDeveloperSupport();
}
