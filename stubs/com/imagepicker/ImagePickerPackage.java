// Stand-in for react-native-image-picker's com.imagepicker.ImagePickerPackage.
// This is a stand-in: no JavaScript runs, so the package registers no modules or views.
package com.imagepicker;

import com.facebook.react.ReactPackage;

/**
 * React Native package of react-native-image-picker.
 */
public class ImagePickerPackage implements ReactPackage {

    public ImagePickerPackage() {
    }
}
