// Stand-in for the MoPub ad SDK's com.mopub.mobileads.MoPubErrorCode (repackaged under com.lanravo.mopub).
// This is a stand-in.
package com.lanravo.mopub.mobileads;

/**
 * Why an ad failed to load or play.
 */
public enum MoPubErrorCode {
    /** No ad is available for the unit (the stand-in's answer for an empty or null unit id). */
    NO_FILL
}
