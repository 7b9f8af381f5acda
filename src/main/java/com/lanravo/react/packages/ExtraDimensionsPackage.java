package com.lanravo.react.packages;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.facebook.react.ReactPackage;

/**
 * React package that reports the screen's extra dimensions (status and navigation bars) of the
 * activity it was built for.
 */
public class ExtraDimensionsPackage implements ReactPackage {

    /**
     * @param activity the activity whose window is measured; null when none is current. It is not
     *                 kept: the package outlives the activity it was created with, and registers no
     *                 module that would read it.
     */
    public ExtraDimensionsPackage(@Nullable Activity activity) {
    }
}
