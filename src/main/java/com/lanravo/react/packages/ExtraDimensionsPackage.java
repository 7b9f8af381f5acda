package com.lanravo.react.packages;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.facebook.react.ReactPackage;

import java.lang.ref.WeakReference;

/**
 * React package that reports the screen's extra dimensions (status and navigation bars) of the
 * activity it was built for.
 */
public class ExtraDimensionsPackage implements ReactPackage {

    /** Held weakly: the package outlives the activity it was created with. */
    private final WeakReference<Activity> mActivity;

    /**
     * @param activity the activity whose window is measured; null when none is current
     */
    public ExtraDimensionsPackage(@Nullable Activity activity) {
        mActivity = new WeakReference<>(activity);
    }
}
