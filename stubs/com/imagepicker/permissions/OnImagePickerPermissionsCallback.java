// Stand-in for react-native-image-picker's com.imagepicker.permissions.OnImagePickerPermissionsCallback.
// This is a stand-in: the same interface.
package com.imagepicker.permissions;

import com.facebook.react.modules.core.PermissionListener;

/**
 * Implemented by the host activity so the image picker can hear permission results.
 */
public interface OnImagePickerPermissionsCallback {
    void setPermissionListener(PermissionListener listener);
}
