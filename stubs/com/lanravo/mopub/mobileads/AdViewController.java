// Stand-in for the MoPub ad SDK's com.mopub.mobileads.AdViewController (repackaged under com.lanravo.mopub).
// This is a stand-in.
package com.lanravo.mopub.mobileads;

import com.lanravo.mopub.common.AdReport;

/**
 * Holds the report of the ad loaded for one unit; the report is null until an ad has loaded.
 */
public class AdViewController {

    private final String mAdUnitId;
    private volatile AdReport mAdReport;

    AdViewController(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /**
     * Records that an ad loaded; its creative id is made from the unit id.
     */
    void onAdLoaded() {
        mAdReport = new AdReport("creative-" + mAdUnitId);
    }

    public AdReport getAdReport() {
        return mAdReport;
    }
}
