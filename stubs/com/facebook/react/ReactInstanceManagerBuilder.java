// Stand-in for React Native's com.facebook.react.ReactInstanceManagerBuilder (react-native 0.6x).
// This is a stand-in: it keeps the settings and builds the stand-in ReactInstanceManager.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the settings of a {@link ReactInstanceManager}. Every setter returns the builder.
 */
public class ReactInstanceManagerBuilder {

    private final List<ReactPackage> mPackages = new ArrayList<>();
    private Application mApplication;
    private String mJSMainModulePath;
    private String mJSBundleFile;
    private boolean mUseDeveloperSupport;
    private LifecycleState mInitialLifecycleState = LifecycleState.BEFORE_CREATE;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        mApplication = application;
        return this;
    }

    public ReactInstanceManagerBuilder setJSMainModulePath(String jsMainModulePath) {
        mJSMainModulePath = jsMainModulePath;
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        mUseDeveloperSupport = useDeveloperSupport;
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState initialLifecycleState) {
        mInitialLifecycleState = initialLifecycleState;
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        mPackages.add(reactPackage);
        return this;
    }

    /**
     * @param jsBundleFile "assets://name" for a bundle in the assets, or an absolute file path
     */
    public ReactInstanceManagerBuilder setJSBundleFile(String jsBundleFile) {
        mJSBundleFile = jsBundleFile;
        return this;
    }

    /**
     * @return a manager holding every setting given so far (the package list is copied)
     */
    public ReactInstanceManager build() {
        return new ReactInstanceManager(mApplication, mJSMainModulePath, mJSBundleFile,
                new ArrayList<>(mPackages), mUseDeveloperSupport, mInitialLifecycleState);
    }
}
