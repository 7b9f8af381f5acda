package com.lanravo.security;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.LanravoApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.User;
import com.lanravo.util.ContraUtils;

import java.math.BigDecimal;
import java.util.HashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Sends a player's score (or the abort of a match) to the server and tracks, for matches synced
 * by the server, whether the server has the scores of every player.
 * <p>
 * The API is taken from {@link LanravoApplicationDelegate#getApiClient()} when a report is sent,
 * not injected: the ApiClient provider must not depend on this class.
 */
@Singleton
public class ReportScoreManager {

    private static final String TAG = "ReportScoreManager";
    private static final String KEY_COMPLETE = "complete";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The match whose reporting has ended: the server has every score, or our report failed. */
    private volatile String settledMatchId;
    /** The match whose scores are being fetched, so polls do not stack requests. */
    private volatile String fetchingMatchId;

    @Inject
    public ReportScoreManager() {
    }

    /**
     * Receives the outcome of a report. Each method has an empty default body, so a listener
     * overrides only the one it needs. Both are called on the main thread.
     */
    public abstract static class ReportScoreListener {
        /**
         * Called when the scores of the match are reported and the player can leave the match.
         */
        public void onScoresReported() {
        }

        /**
         * Called with the server's results of a submit or abort.
         *
         * @param results {"match_id", "complete", "scores": [...]}, or null when the report failed
         */
        public void onReportResult(HashMap<String, Object> results) {
        }
    }

    /**
     * Sends the user's score for the match after the delay.
     *
     * @param delayMs milliseconds to wait before sending
     */
    public void submit(User user, Match match, BigDecimal score, ReportScoreListener listener, int delayMs) {
        send(user, match, score, null, listener, delayMs);
    }

    /**
     * Sends the abort of the match by the user after the delay.
     *
     * @param abortType the kind of abort, see AbortObserver.getAbnormalAbortType()
     */
    public void abort(User user, Match match, ReportScoreListener listener, int delayMs, String abortType) {
        send(user, match, null, abortType, listener, delayMs);
    }

    /**
     * @return true once the reporting of the current server-synced match has ended: the server
     * has the scores of every player, or this device's report failed (there is nothing to wait
     * for then)
     */
    public boolean areScoresReported() {
        Match match = LanravoContext.getCurrentMatch();
        return match != null && match.getId().equals(settledMatchId);
    }

    /**
     * Asks the server for the scores of the current match and records whether every player has
     * reported. Does nothing while an earlier request for the same match is still running.
     */
    public void fetchSyncScores(Activity activity) {
        Match match = LanravoContext.getCurrentMatch();
        if (match == null || match.getId().equals(fetchingMatchId)) {
            return;
        }
        final String matchId = match.getId();
        fetchingMatchId = matchId;
        LanravoApplicationDelegate.getApiClient().api().getMatchScores(matchId, new Callback<HashMap<String, Object>>() {
            @Override
            public void success(HashMap<String, Object> results, Response response) {
                fetchingMatchId = null;
                recordCompletion(matchId, results);
            }

            @Override
            public void failure(RetrofitError error) {
                fetchingMatchId = null;
                ContraUtils.log(TAG, "w", error, "Fetching the scores of match " + matchId + " failed");
            }
        });
    }

    /**
     * Sends a score (score non-null) or an abort (score null) after the delay, on the main thread.
     */
    private void send(User user, Match match, BigDecimal score, String abortType,
                      ReportScoreListener listener, int delayMs) {
        final String matchId = match.getId();
        final LanravoApi.ScoreReport report = new LanravoApi.ScoreReport();
        report.userId = user.getId();
        Player player = match.getPlayerByUser(user);
        report.playerId = player == null ? null : player.getId();
        report.score = score;
        report.abortType = abortType;

        mainHandler.postDelayed(() -> {
            LanravoApi api = LanravoApplicationDelegate.getApiClient().api();
            Callback<HashMap<String, Object>> callback = new Callback<HashMap<String, Object>>() {
                @Override
                public void success(HashMap<String, Object> results, Response response) {
                    recordCompletion(matchId, results);
                    mainHandler.post(() -> listener.onReportResult(results));
                }

                @Override
                public void failure(RetrofitError error) {
                    ContraUtils.log(TAG, "e", error, "Reporting match " + matchId + " failed");
                    settledMatchId = matchId;
                    mainHandler.post(() -> listener.onReportResult(null));
                }
            };
            if (score != null) {
                api.submitScore(matchId, report, callback);
            } else {
                api.abortMatch(matchId, report, callback);
            }
        }, delayMs);
    }

    /**
     * Records the match as settled when the server reports every score in.
     */
    private void recordCompletion(String matchId, HashMap<String, Object> results) {
        if (results != null && Boolean.TRUE.equals(results.get(KEY_COMPLETE))) {
            settledMatchId = matchId;
        }
    }
}
