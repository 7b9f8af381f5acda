// Stand-in for React Native's com.facebook.react.ReactInstanceManager (react-native 0.6x).
// This is a stand-in: React Native's native libraries do not load on a desktop JVM, so it runs no
// JavaScript. It creates the React context, tells the listeners, and keeps the host lifecycle.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Owns the React context and follows the host activity's lifecycle. Built by
 * {@link ReactInstanceManagerBuilder}; the context is created when the first
 * {@link ReactRootView} starts its application.
 */
public class ReactInstanceManager {

    private static final String TAG = "ReactInstanceManager";

    /**
     * Told on the main thread once the React context exists.
     */
    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application mApplication;
    private final String mJSMainModulePath;
    private final String mJSBundleFile;
    /** Held strongly for as long as the manager lives, as React Native does. */
    private final List<ReactPackage> mPackages;
    private final DevSupportManager mDevSupportManager;
    private final List<ReactInstanceEventListener> mReactInstanceEventListeners =
            Collections.synchronizedList(new ArrayList<>());
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private volatile ReactContext mCurrentReactContext;
    private boolean mHasStartedCreatingInitialContext;
    private LifecycleState mLifecycleState;
    private Activity mCurrentActivity;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;

    ReactInstanceManager(Application application, String jsMainModulePath, String jsBundleFile,
            List<ReactPackage> packages, boolean useDeveloperSupport, LifecycleState initialLifecycleState) {
        mApplication = application;
        mJSMainModulePath = jsMainModulePath;
        mJSBundleFile = jsBundleFile;
        mPackages = packages;
        mDevSupportManager = new StandInDevSupportManager(useDeveloperSupport);
        mLifecycleState = initialLifecycleState;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        mReactInstanceEventListeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        mReactInstanceEventListeners.remove(listener);
    }

    /**
     * @return the React context, or null until it has been created
     */
    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public boolean hasStartedCreatingInitialContext() {
        return mHasStartedCreatingInitialContext;
    }

    /**
     * Starts creating the React context. On the main looper it creates the
     * {@link ReactApplicationContext} from the application and then tells each listener
     * (a listener may remove itself while being told).
     */
    public void createReactContextInBackground() {
        mHasStartedCreatingInitialContext = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "creating React context (bundle " + mJSBundleFile + ", main module "
                        + mJSMainModulePath + ", " + mPackages.size() + " packages, state "
                        + mLifecycleState + "); no JavaScript runs in the stand-in");
                ReactContext context = new ReactApplicationContext(mApplication);
                mCurrentReactContext = context;
                ReactInstanceEventListener[] listeners = mReactInstanceEventListeners.toArray(
                        new ReactInstanceEventListener[0]);
                for (ReactInstanceEventListener listener : listeners) {
                    listener.onReactContextInitialized(context);
                }
            }
        });
    }

    /**
     * The activity is now the resumed host; its handler is called when back is not handled by JS.
     */
    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        mCurrentActivity = activity;
        mLifecycleState = LifecycleState.RESUMED;
    }

    /**
     * The resumed host pauses; its back handler is dropped.
     *
     * @throws AssertionError when the activity is not the resumed host, as React Native does
     */
    public void onHostPause(Activity activity) {
        if (activity != mCurrentActivity) {
            throw new AssertionError("Pausing an activity that is not the current activity: " + activity
                    + " (current " + mCurrentActivity + ")");
        }
        mDefaultBackButtonImpl = null;
        mCurrentActivity = null;
        mLifecycleState = LifecycleState.BEFORE_RESUME;
    }

    /**
     * No JavaScript runs, so back is never handled by JS: the resumed host's default handler is
     * called straight away.
     */
    public void onBackPressed() {
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    /**
     * React Native hands the result to its native modules; the stand-in has none, so it is logged.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "activity result " + requestCode + "/" + resultCode + " from " + activity
                + "; no native module listens in the stand-in");
    }

    public DevSupportManager getDevSupportManager() {
        return mDevSupportManager;
    }

    public void showDevOptionsDialog() {
        mDevSupportManager.showDevOptionsDialog();
    }

    /**
     * Developer support as set on the builder. There is no packager or JS dev menu here.
     */
    private static final class StandInDevSupportManager implements DevSupportManager {

        private final boolean mEnabled;

        StandInDevSupportManager(boolean enabled) {
            mEnabled = enabled;
        }

        @Override
        public boolean getDevSupportEnabled() {
            return mEnabled;
        }

        @Override
        public void showDevOptionsDialog() {
            Log.d(TAG, "dev options requested (dev support " + mEnabled + "); the stand-in has no JS dev menu");
        }
    }
}
