// Stand-in for the MoPub ad SDK's com.mopub.common.SdkConfiguration (repackaged under com.lanravo.mopub).
// This is a stand-in.
package com.lanravo.mopub.common;

import com.lanravo.mopub.common.logging.MoPubLog;

/**
 * Settings passed to {@link MoPub#initializeSdk}: the ad unit used for initialization and the log
 * level.
 */
public class SdkConfiguration {

    private final String mAdUnitId;
    private final MoPubLog.LogLevel mLogLevel;

    private SdkConfiguration(String adUnitId, MoPubLog.LogLevel logLevel) {
        mAdUnitId = adUnitId;
        mLogLevel = logLevel;
    }

    /**
     * Builds a {@link SdkConfiguration}; the log level is INFO unless set.
     */
    public static class Builder {
        private final String mAdUnitId;
        private MoPubLog.LogLevel mLogLevel = MoPubLog.LogLevel.INFO;

        public Builder(String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public Builder withLogLevel(MoPubLog.LogLevel logLevel) {
            mLogLevel = logLevel;
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(mAdUnitId, mLogLevel);
        }
    }
}
