// Stand-in for the MoPub ad SDK's com.mopub.mobileads.MoPubRewardedVideos (repackaged under com.lanravo.mopub).
// This is a stand-in: no network; a video "loads" for any non-empty unit id and playing it shows nothing.
package com.lanravo.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.lanravo.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Rewarded videos by unit id. Listener calls are posted to the main looper; with no listener set,
 * loads and plays still happen, unreported.
 */
public class MoPubRewardedVideos {

    private static final Set<String> sLoadedUnits = Collections.synchronizedSet(new HashSet<>());
    private static volatile MoPubRewardedVideoListener sListener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener listener) {
        sListener = listener;
    }

    /**
     * Reports, on the main looper, onRewardedVideoLoadFailure(NO_FILL) for an empty or null unit
     * id, or marks the unit loaded and reports onRewardedVideoLoadSuccess.
     */
    public static void loadRewardedVideo(final String adUnitId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            MoPubRewardedVideoListener listener = sListener;
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (listener != null) {
                    listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NO_FILL);
                }
                return;
            }
            sLoadedUnits.add(adUnitId);
            if (listener != null) {
                listener.onRewardedVideoLoadSuccess(adUnitId);
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return sLoadedUnits.contains(adUnitId);
    }

    /**
     * Plays a loaded video once: reports started, completed (with the reward) and closed on the
     * main looper. Does nothing when the unit has no loaded video.
     */
    public static void showRewardedVideo(final String adUnitId) {
        if (!sLoadedUnits.remove(adUnitId)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            MoPubRewardedVideoListener listener = sListener;
            if (listener == null) {
                return;
            }
            listener.onRewardedVideoStarted(adUnitId);
            listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward());
            listener.onRewardedVideoClosed(adUnitId);
        });
    }
}
