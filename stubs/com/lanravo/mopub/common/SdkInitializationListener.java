// Stand-in for the MoPub ad SDK's com.mopub.common.SdkInitializationListener (repackaged under com.lanravo.mopub).
// This is a stand-in.
package com.lanravo.mopub.common;

/**
 * Told when {@link MoPub#initializeSdk} has finished.
 */
public interface SdkInitializationListener {
    void onInitializationFinished();
}
