package com.lanravo.mopub.mobileads;

/**
 * Interstitial listener for the first-time-user-experience ad. Subclasses handle loading and
 * failure; the shown, clicked and dismissed events need nothing here.
 */
public abstract class FTUEInterstitialDelegate implements MoPubInterstitial.InterstitialAdListener {

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
    }
}
