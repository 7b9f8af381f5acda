package com.lanravo.util;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;
import com.lanravo.model.Tournament;
import com.lanravo.storage.LanravoPreferences;

import net.ixvaza.streaming.video.source.ProjectionVideoSource;

/**
 * Match replay recording. The recorder hands its surface to the game screen with local
 * broadcasts (see {@link ProjectionVideoSource}); the game screen records while it has one.
 */
public final class ReplayUtil {

    private static final String TAG = "ReplayUtil";

    private ReplayUtil() {
    }

    /**
     * Whether the match should be recorded: there is a match, the server's replay settings
     * (stored when the home screen fetched them) turn replays on, and, when
     * requireCapturePermission is true, the user has already granted screen capture.
     *
     * @param tournament the match's tournament; it does not change the answer
     */
    public static boolean isReplayRecordingEnabled(@NonNull Context context, @Nullable Match match,
                                                   @Nullable Tournament tournament, boolean requireCapturePermission) {
        if (match == null) {
            return false;
        }
        if (!LanravoPreferences.instance(context).isReplayBetaEnabled()) {
            return false;
        }
        return !requireCapturePermission || LanravoContext.getReplayResultData() != null;
    }

    /**
     * Stops the running recording by sending the recorder's stop broadcast, synchronously so the
     * game screen has dropped its recording surface when this returns. Receivers that are not
     * recording ignore it.
     */
    public static void stopReplay() {
        ContraUtils.log(TAG, "d", "Stopping replay recording");
        Context context = LanravoApplicationDelegate.getContext();
        LocalBroadcastManager.getInstance(context)
                .sendBroadcastSync(new Intent(ProjectionVideoSource.STOP_RECORDING_SURFACE));
    }
}
