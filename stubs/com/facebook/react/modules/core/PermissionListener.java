// Stand-in for React Native's com.facebook.react.modules.core.PermissionListener (react-native 0.6x).
// This is a stand-in: the same interface.
package com.facebook.react.modules.core;

/**
 * Told of permission request results by the host activity.
 */
public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
