// Stand-in for the MoPub ad SDK's com.mopub.common.logging.MoPubLog (repackaged under com.lanravo.mopub).
// This is a stand-in: only the log level type is used.
package com.lanravo.mopub.common.logging;

/**
 * Holds the SDK's log levels.
 */
public class MoPubLog {

    /**
     * How much the SDK logs.
     */
    public enum LogLevel {
        INFO
    }
}
