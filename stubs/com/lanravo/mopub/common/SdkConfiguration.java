// Stand-in for the MoPub ad SDK's com.mopub.common.SdkConfiguration (repackaged under com.lanravo.mopub).
// This is a stand-in.
package com.lanravo.mopub.common;

import com.lanravo.mopub.common.logging.MoPubLog;

/**
 * Settings passed to {@link MoPub#initializeSdk}: the ad unit used for initialization and the log
 * level. The stand-in keeps neither.
 */
public class SdkConfiguration {

    private SdkConfiguration() {
    }

    /**
     * Builds a {@link SdkConfiguration}.
     */
    public static class Builder {
        public Builder(String adUnitId) {
        }

        public Builder withLogLevel(MoPubLog.LogLevel logLevel) {
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
