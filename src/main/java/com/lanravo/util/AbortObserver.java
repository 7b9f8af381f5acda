package com.lanravo.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.LanravoApi;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoUserPreferences;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Reports matches that were left unfinished, for example because the app was killed during the
 * match, as aborts.
 * <p>
 * An unfinished match is kept in the SharedPreferences file "lanravo_abort_observer" under the
 * String keys "unfinished_match_id", "unfinished_user_id" and "unfinished_player_id" from the
 * moment the match becomes current until it ends. At the next start
 * {@link #checkForAbortedStates(Activity)} sends its abort and forgets it once the server has it.
 */
public final class AbortObserver {

    private static final String TAG = "AbortObserver";
    private static final String PREFS_NAME = "lanravo_abort_observer";
    private static final String KEY_MATCH_ID = "unfinished_match_id";
    private static final String KEY_USER_ID = "unfinished_user_id";
    private static final String KEY_PLAYER_ID = "unfinished_player_id";

    /** The abort type of a match ended without a score while it was being played. */
    private static final String ABORT_TYPE_ABNORMAL = "ABNORMAL";
    /** The abort type of a match left unfinished by an earlier run of the app. */
    private static final String ABORT_TYPE_UNFINISHED = "UNFINISHED";

    private static AbortObserver sInstance;

    private AbortObserver() {
    }

    /**
     * @return the single observer
     */
    public static synchronized AbortObserver getInstance() {
        if (sInstance == null) {
            sInstance = new AbortObserver();
        }
        return sInstance;
    }

    /**
     * @return the abort type sent when the game aborts the match it is playing
     */
    public String getAbnormalAbortType() {
        return ABORT_TYPE_ABNORMAL;
    }

    /**
     * Stores the match that has just become current, with this user's id and this user's player
     * id in it, until {@link #forgetUnfinishedMatch()}. A run that dies in between leaves it for
     * {@link #checkForAbortedStates(Activity)}.
     */
    public void storeUnfinishedMatch(Match match) {
        Context context = LanravoApplicationDelegate.getContext();
        User user = LanravoUserPreferences.instance(context).getUser();
        Player player = match.getPlayerByUser(user);
        prefs(context).edit()
                .putString(KEY_MATCH_ID, match.getId())
                .putString(KEY_USER_ID, user != null ? user.getId() : null)
                .putString(KEY_PLAYER_ID, player != null ? player.getId() : null)
                .apply();
    }

    /**
     * Forgets the stored match: it has ended through a report, an abort or a match-id mismatch.
     */
    public void forgetUnfinishedMatch() {
        prefs(LanravoApplicationDelegate.getContext()).edit().remove(KEY_MATCH_ID).remove(KEY_USER_ID).remove(KEY_PLAYER_ID).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Sends the abort of a match left unfinished by an earlier run, if one is stored. The stored
     * match is forgotten once the server has the abort; after a failure it is sent again at the
     * next start.
     */
    public void checkForAbortedStates(Activity activity) {
        final SharedPreferences prefs = prefs(activity);
        final String matchId = prefs.getString(KEY_MATCH_ID, null);
        if (matchId == null) {
            return;
        }

        LanravoApi.ScoreReport report = new LanravoApi.ScoreReport();
        report.userId = prefs.getString(KEY_USER_ID, null);
        report.playerId = prefs.getString(KEY_PLAYER_ID, null);
        report.abortType = ABORT_TYPE_UNFINISHED;
        ContraUtils.log(TAG, "i", "Reporting unfinished match " + matchId);

        LanravoApplicationDelegate.getApiClient().api().abortMatch(matchId, report, new Callback<HashMap<String, Object>>() {
            @Override
            public void success(HashMap<String, Object> results, Response response) {
                forgetUnfinishedMatch();
                ContraUtils.log(TAG, "i", "Unfinished match " + matchId + " reported");
            }

            @Override
            public void failure(RetrofitError error) {
                ContraUtils.log(TAG, "w", error, "Reporting unfinished match " + matchId + " failed");
            }
        });
    }
}
