/*
 * Holds the server's replay beta flag; toString renders it as ReplaySettings{betaEnabled=true}.
 */
package com.lanravo.model;

/**
 * Replay settings from the server.
 */
public class ReplaySettings {
    private boolean betaEnabled;

    public boolean getBetaEnabled() {
        return betaEnabled;
    }

    @Override
    public String toString() {
        return "ReplaySettings{betaEnabled=" + betaEnabled + "}";
    }
}
