// Stand-in for the MoPub ad SDK's com.mopub.common.SdkInitializationListener (repackaged under com.lanravo.mopub).
// This is a stand-in.
package com.lanravo.mopub.common;

/**
 * Would be told when {@link MoPub#initializeSdk} has finished; the stand-in does not tell it.
 */
public interface SdkInitializationListener {
    void onInitializationFinished();
}
