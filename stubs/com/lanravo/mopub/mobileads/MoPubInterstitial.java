// Stand-in for the MoPub ad SDK's com.mopub.mobileads.MoPubInterstitial (repackaged under com.lanravo.mopub).
// This is a stand-in: no network; an ad "loads" for any non-empty unit id and showing it displays nothing.
package com.lanravo.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad for one unit. Every listener call is posted to the main looper. After
 * {@link #destroy()} no further listener calls are made.
 */
public class MoPubInterstitial {

    /**
     * Told about the interstitial's load and display.
     */
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final String mAdUnitId;
    private final MoPubView mView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener mListener;
    private volatile boolean mReady;
    private volatile boolean mDestroyed;

    /**
     * The activity would host the ad; the stand-in shows nothing, so it is not kept.
     */
    public MoPubInterstitial(Activity activity, String adUnitId) {
        mAdUnitId = adUnitId;
        mView = new MoPubView(adUnitId);
    }

    public void setKeywords(String keywords) {
        // No ad is fetched, so the keywords go unused.
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    /**
     * Reports, on the main looper, onInterstitialFailed(NO_FILL) for an empty or null unit id and
     * onInterstitialLoaded otherwise.
     */
    public void load() {
        mMainHandler.post(() -> {
            if (mDestroyed) {
                return;
            }
            if (mAdUnitId == null || mAdUnitId.isEmpty()) {
                mReady = false;
                mListener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
                return;
            }
            mView.getAdViewController().onAdLoaded();
            mReady = true;
            mListener.onInterstitialLoaded(this);
        });
    }

    public boolean isReady() {
        return mReady && !mDestroyed;
    }

    /**
     * Shows a loaded ad once: reports onInterstitialShown, then onInterstitialDismissed, on the
     * main looper. Does nothing when no ad is ready.
     */
    public void show() {
        if (!isReady()) {
            return;
        }
        mReady = false;
        mMainHandler.post(() -> {
            if (mDestroyed) {
                return;
            }
            mListener.onInterstitialShown(this);
            if (!mDestroyed) {
                mListener.onInterstitialDismissed(this);
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mReady = false;
    }

    public MoPubView getMoPubInterstitialView() {
        return mView;
    }
}
