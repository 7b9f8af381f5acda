/*
 * Implements the controller by handing each call to one of three injected helpers: the OTA package
 * for the bundle path, theme, prefetch data and asset updates; the React bridge for the instance
 * manager, root view and PayPal and billing results; and an emitter that sends device events to
 * JavaScript. inject must run before anything else, because it fills the fields every other method
 * uses. The controller is also the instance-event listener it hands to the bridge, so a newly
 * initialized React context makes it ask JavaScript for launch data.
 */
package com.lanravo.react;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.storage.FileUpdateProgressReceiver;
import com.lanravo.storage.PreferencesManager;

import javax.inject.Inject;
import javax.inject.Provider;

public class LanravoReactNativeControllerImpl implements LanravoReactNativeController {

    /**
     * Event name sent with no payload from onReactContextInitialized.
     */
    private static final String REQUEST_LAUNCH_DATA = "RequestLaunchData";

    /**
     * Subcomponent that injected this controller's dependencies
     */
    @VisibleForTesting
    Component mControllerComponent;

    @Inject
    @NonNull LanravoOTAPackage mPackage;

    @Inject
    @NonNull LanravoReactBridge mReactBridge;

    @Inject
    @NonNull ReactEmitter mReactEmitter;

    @Inject
    @NonNull PreferencesManager.LanravoManager mLanravoPreferences;

    /**
     * Authenticates the JS bundle file in the production environment.
     */
    private void handleJsBundleFileAuthentication() {
        // Other environments load the bundle without this step.
        if (mLanravoPreferences.isProductionEnvironment()) {
            mPackage.handleJsBundleFileAuthentication();
        }
    }

    @Override
    public void emit(String name) {
        // The emitter passes null as the event body.
        mReactEmitter.emit(name, null);
    }

    @Nullable
    @Override
    public String getImagePrefetchJsonString() {
        return mPackage.getImagePrefetchJsonString();
    }

    @NonNull
    @Override
    public Source getJsBundleSource() {
        return mPackage.getJsBundleSource();
    }

    @NonNull
    @Override
    public String getOTAVersion() {
        return mPackage.getOTAVersion();
    }

    /**
     * Gets {@link LanravoReactBridge#mReactInstanceManager}, registering this controller as its
     * event listener when it is first built.
     * @return instance of the {@link ReactInstanceManager} presently built
     */
    @NonNull
    @Override
    public ReactInstanceManager getReactInstanceManager() {
        // The path is read on every call, but the bridge uses it only when it first builds the
        // manager.
        String jsBundleFilePath = mPackage.getJsBundlePath();
        // Passing this registers the controller as a listener only on that first build; later
        // calls return the existing manager and ignore both arguments.
        ReactInstanceManager reactInstanceManager = mReactBridge.getReactInstanceManager(jsBundleFilePath, this);

        // Runs after the manager is obtained, on every call, so in production the check repeats
        // each time the manager is requested.
        handleJsBundleFileAuthentication();
        return reactInstanceManager;
    }

    @NonNull
    @Override
    public String getThemeJsonString() {
        return mPackage.getThemeJsonString();
    }

    @NonNull
    @Override
    public Source getThemeSource() {
        return mPackage.getThemeSource();
    }

    @Override
    public void handlePayPalActivityResult(int requestCode, int resultCode, Intent data) {
        mReactBridge.handlePayPalActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBillingPackageActivityResult(int requestCode, int resultCode, Intent data) {
        mReactBridge.onBillingPackageActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLaunchDataUpdated(String version) {
        mPackage.onLaunchDataUpdated(version);
    }

    @Override
    public void onReactContextInitialized (ReactContext context) {
        // Reached when the bridge's manager reports a new context; the emitter looks that context
        // up through its provider at send time.
        emit(REQUEST_LAUNCH_DATA);
    }

    @Override
    public void releaseStaleAssets() {
        mPackage.releaseStaleAssets();
    }

    @Override
    public void setupReactRootView(@Nullable Bundle extras) {
        mReactBridge.setupReactRootView(extras);
    }

    @Override
    public void updateImagePrefetchListWithProgress(FileUpdateProgressReceiver progressReceiver) {
        mPackage.updateImagePrefetchListWithProgress(progressReceiver);
    }

    @Override
    public void updateOtaAndThemeOnBackground() {
        mPackage.updateOtaAndThemeOnBackground();
    }

    @Override
    public void updateOtaPackageWithProgress(FileUpdateProgressReceiver progressReceiver) {
        mPackage.updateOtaPackageWithProgress(progressReceiver);
    }

    @Override
    public void updatePayPalContext() {
        mReactBridge.updatePayPalContext();
    }

    @Override
    public void updateThemeWithProgress(FileUpdateProgressReceiver progressReceiver) {
        mPackage.updateThemeWithProgress(progressReceiver);
    }

    @Override
    public boolean useDeveloperSupport() {
        return mReactBridge.useDeveloperSupport();
    }

    @Override
    public void emit(String name, boolean params) {
        mReactEmitter.emit(name, params);
    }

    @Override
    public void emit(String name, String params) {
        mReactEmitter.emit(name, params);
    }

    @Override
    public void emit(String name, final ReadableMap params) {
        mReactEmitter.emit(name, params);
    }

    @Override
    public void inject(LanravoApplicationDelegate.AppComponent component, LanravoReactNativeController controller) {
        // Binds this controller and a fresh ControllerModule into the subcomponent, whose
        // ReactContext provider reads the bridge's manager on each request and yields null until
        // it is built.
        mControllerComponent = component.lanravoReactNativeBuilder()
          .lanravoReactNativeController(controller)
          .controllerModule(new ControllerModule()).build();
        mControllerComponent.inject(this);
    }

    @LanravoReactNativeScope
    public static class ReactEmitterImpl implements ReactEmitter {

        @Inject
        @Nullable
        Provider<ReactContext> mReactContext;

        @Inject
        ReactEmitterImpl() {
        }

        @Override
        public void emit(String name, Object object) {
            try {
                // Each get() goes through ControllerModule and returns null before a manager or
                // context exists; the NullPointerException is caught and printed, so an event sent
                // that early is dropped.
                mReactContext.get().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(name, object);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returned by getJsBundleSource and getThemeSource to tell where the bundle or theme was
     * loaded from.
     */
    public enum Source {
        LOCAL,
        ASSETS,
        RAW,
        OTA,
        NONE
    }
}
