package com.lanravo.model;

import java.math.BigDecimal;

/**
 * A stored heartbeat: the score a player had at a moment of the match, as the server echoes it.
 */
public class Heartbeat {
    private String id;
    private String matchId;
    private String playerId;
    private BigDecimal score;
    private String reportedAt;
}
