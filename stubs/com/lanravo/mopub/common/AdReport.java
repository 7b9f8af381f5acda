// Stand-in for the MoPub ad SDK's com.mopub.common.AdReport (repackaged under com.lanravo.mopub).
// This is a stand-in.
package com.lanravo.mopub.common;

/**
 * Describes a loaded ad; only the creative id is kept.
 */
public class AdReport {

    private final String mAdCreativeId;

    public AdReport(String adCreativeId) {
        mAdCreativeId = adCreativeId;
    }

    public String getAdCreativeId() {
        return mAdCreativeId;
    }
}
