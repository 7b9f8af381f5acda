// Stand-in for React Native's com.facebook.react.ReactRootView (react-native 0.6x).
// This is a stand-in: it renders nothing, since no JavaScript runs; it keeps the started application.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * The view a React application is mounted in. Starting an application makes the manager create its
 * React context if it has not started doing so.
 */
public class ReactRootView extends FrameLayout {

    private static final String TAG = "ReactRootView";

    private String mJSModuleName;
    private Bundle mAppProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    /**
     * Keeps the module name and launch options and starts context creation once per manager.
     */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
            Bundle initialProperties) {
        mJSModuleName = moduleName;
        mAppProperties = initialProperties;
        Log.d(TAG, "starting " + mJSModuleName + " with " + mAppProperties);
        if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
            reactInstanceManager.createReactContextInBackground();
        }
    }

    /**
     * @return the launch options given to {@link #startReactApplication}
     */
    public Bundle getAppProperties() {
        return mAppProperties;
    }

    /**
     * Logs the unmount; the view keeps no manager to detach from.
     */
    public void unmountReactApplication() {
        Log.d(TAG, "unmounting " + mJSModuleName);
    }
}
