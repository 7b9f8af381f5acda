package com.lanravo.model;

import java.util.List;

/**
 * What the game is told about the current match (serialised with plain Gson for the game).
 */
public class MatchInfo {
    private String id;
    private String tournamentId;
    private String connectionInfo;
    private boolean lanravoServerSync;
    private List<Player> players;

    /**
     * @param tournament     the match's tournament, may be null
     * @param match          the current match
     * @param connectionInfo the match's connection info for the game's own networking
     */
    public MatchInfo(Tournament tournament, Match match, String connectionInfo) {
        this.id = match.getId();
        this.tournamentId = tournament != null ? tournament.getId() : null;
        this.connectionInfo = connectionInfo;
        this.lanravoServerSync = match.isLanravoServerSync();
        this.players = match.getPlayers();
    }

    public String getId() {
        return id;
    }

    public boolean isLanravoServerSync() {
        return lanravoServerSync;
    }
}
