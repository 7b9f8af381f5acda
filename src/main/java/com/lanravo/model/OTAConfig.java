package com.lanravo.model;

/**
 * The over-the-air update configuration: where the JS bundle is downloaded from, whether the
 * update is required and which downloads are enabled.
 */
public class OTAConfig {
    private String bundleUrl;
    private boolean required;
    private boolean loadBundleEnabled;
    private boolean loadThemeEnabled;
    private boolean loadImagesEnabled;

    public String getBundleUrl() {
        return bundleUrl;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isLoadBundleEnabled() {
        return loadBundleEnabled;
    }

    public boolean isLoadThemeEnabled() {
        return loadThemeEnabled;
    }

    public boolean isLoadImagesEnabled() {
        return loadImagesEnabled;
    }
}
