// Stand-in for the MoPub ad SDK's com.mopub.mobileads.MoPubView (repackaged under com.lanravo.mopub).
// This is a stand-in: it is not an Android View, since nothing is displayed.
package com.lanravo.mopub.mobileads;

/**
 * The ad view behind an interstitial; it only carries its {@link AdViewController}.
 */
public class MoPubView {

    private final AdViewController mAdViewController;

    MoPubView(String adUnitId) {
        mAdViewController = new AdViewController(adUnitId);
    }

    public AdViewController getAdViewController() {
        return mAdViewController;
    }
}
