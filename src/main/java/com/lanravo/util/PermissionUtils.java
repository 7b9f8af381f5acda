package com.lanravo.util;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Answers whether the app holds a permission.
 */
@Singleton
public class PermissionUtils {

    private final Context context;

    @Inject
    public PermissionUtils(Context context) {
        this.context = context;
    }

    /**
     * @param permission the permission name, e.g. "android.permission.READ_CONTACTS"
     * @return true when the permission is granted
     */
    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
