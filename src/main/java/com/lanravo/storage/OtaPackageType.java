package com.lanravo.storage;

/**
 * The kinds of file that an OTA update downloads.
 */
public enum OtaPackageType {
    /** The React Native JS bundle. */
    JsBundle,
    /** The theme JSON. */
    Theme,
    /** The list of images to prefetch at launch. */
    ImagePrefetchList
}
