package com.lanravo.model;

/**
 * The over-the-air update configuration: where the JS bundle and theme are downloaded from,
 * the version they carry, whether the update is required and which downloads are enabled.
 */
public class OTAConfig {
    private String version;
    private String bundleUrl;
    private String themeUrl;
    private boolean required;
    private boolean loadBundleEnabled;
    private boolean loadThemeEnabled;
    private boolean loadImagesEnabled;

    public String getVersion() {
        return version;
    }

    public String getBundleUrl() {
        return bundleUrl;
    }

    public String getThemeUrl() {
        return themeUrl;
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
