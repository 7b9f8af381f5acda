package com.lanravo.context;

import android.app.Activity;
import android.content.Intent;

import com.lanravo.model.Match;
import com.lanravo.model.Tournament;
import com.lanravo.util.AbortObserver;

/**
 * Process-wide state of the SDK session: the match being played (and its tournament) and the
 * screen-capture permission the user granted for replays.
 */
public final class LanravoContext {
    private static volatile Match sCurrentMatch;
    private static volatile Tournament sCurrentTournament;
    private static volatile Intent sReplayResultData;

    private LanravoContext() {
    }

    /**
     * @return the match in progress, or null when none is
     */
    public static Match getCurrentMatch() {
        return sCurrentMatch;
    }

    /**
     * @return the tournament of the match in progress, may be null
     */
    public static Tournament getCurrentTournament() {
        return sCurrentTournament;
    }

    /**
     * Starts a match: it and its tournament become current, and it is kept as unfinished until
     * {@link #clearCurrentMatch()}.
     */
    public static synchronized void setCurrentMatch(Match match, Tournament tournament) {
        AbortObserver.getInstance().storeUnfinishedMatch(match);
        sCurrentMatch = match;
        sCurrentTournament = tournament;
    }

    /**
     * Ends the match: afterwards no match or tournament is current, and none is unfinished.
     */
    public static synchronized void clearCurrentMatch() {
        AbortObserver.getInstance().forgetUnfinishedMatch();
        sCurrentMatch = null;
        sCurrentTournament = null;
    }

    /**
     * @return the screen-capture permission data the user granted, or null when not granted yet
     */
    public static Intent getReplayResultData() {
        return sReplayResultData;
    }

    /**
     * Keeps the result of the screen-capture permission prompt for later recordings. Only a
     * granted prompt (RESULT_OK) is kept.
     */
    public static synchronized void setReplayPermissions(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            sReplayResultData = data;
        }
    }
}
