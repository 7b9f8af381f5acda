package com.lanravo.sync;

import android.os.Handler;
import android.os.Looper;

import com.lanravo.context.LanravoContext;
import com.lanravo.util.ContraUtils;

/**
 * The SDK's side of the real-time match sync client. The native sync client itself is not part
 * of this library, so the bridge keeps the client state the SDK drives (connected, paused,
 * disconnected) and ends the tournament sync when a match completes.
 */
public final class YojimboSyncBridge {

    private static final String TAG = "YojimboSyncBridge";

    private static String sState = "DISCONNECTED";

    private YojimboSyncBridge() {
    }

    /**
     * Marks the current tournament's sync completed, then runs the callback on the main thread.
     * Score reporting waits for this before it sends the score, and re-enters it afterwards, so
     * the tournament must report its sync completed by then.
     *
     * @param onCompleted run once the sync is completed
     */
    public static void handleMatchCompleted(Runnable onCompleted) {
        LanravoContext.getCurrentTournament().setSyncCompleted(true);
        ContraUtils.log(TAG, "d", "Match completed, tournament sync completed");
        new Handler(Looper.getMainLooper()).post(onCompleted);
    }

    /**
     * Disconnects the sync client at the end of a match.
     */
    public static synchronized void disconnectClient() {
        setState("DISCONNECTED");
    }

    /**
     * Called when the game activity pauses during a match.
     */
    public static synchronized void onActivityPaused() {
        setState("PAUSED");
    }

    /**
     * Called when the game activity resumes during a match.
     */
    public static synchronized void onActivityResumed() {
        setState("CONNECTED");
    }

    private static void setState(String state) {
        ContraUtils.log(TAG, "d", "Sync client " + sState + " -> " + state);
        sState = state;
    }
}
