package com.lanravo.model;

/**
 * The tournament a match is played in.
 */
public class Tournament {
    private String id;
    private boolean cash;
    /** Set locally once the match's server sync has finished. */
    private boolean syncCompleted;

    public String getId() {
        return id;
    }

    public boolean isCash() {
        return cash;
    }

    public boolean isSyncCompleted() {
        return syncCompleted;
    }

    public void setSyncCompleted(boolean syncCompleted) {
        this.syncCompleted = syncCompleted;
    }

    /**
     * A named rule of the tournament, handed to the game as a string pair.
     */
    public static class Rule {
        private String name;
        private String value;

        private Rule() {
        }

        Rule(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
