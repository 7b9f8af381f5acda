/*
 * Holds one match's id, players, tournament rules, connection info and two server-sync flags, and
 * travels between components as a Parcel. The private Parcel constructor and writeToParcel must
 * keep the same field order: id, typed player list, rule count then name and value pairs,
 * connection info, then both flags as ints.
 */
package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A match in progress: its players, the tournament rules and how its scores are synced.
 * Parcelable, because it travels in the HomeActivity intent ("plow_match").
 */
public class Match implements Parcelable {
    private String id;
    private List<Player> players;
    private List<Tournament.Rule> rules;
    private String connectionInfo;
    private boolean lanravoServerSync;
    private boolean customServerSync;

    private Match(Parcel in) {
        id = in.readString();
        players = in.createTypedArrayList(Player.CREATOR);
        // Rules are not Parcelable, so a count precedes their strings; two rules read as 2, then
        // name, value, name, value.
        int ruleCount = in.readInt();
        rules = new ArrayList<>(ruleCount);
        for (int i = 0; i < ruleCount; i++) {
            rules.add(new Tournament.Rule(in.readString(), in.readString()));
        }
        connectionInfo = in.readString();
        // Flags travel as ints; writeToParcel writes 1 or 0, and any nonzero value reads as true.
        lanravoServerSync = in.readInt() != 0;
        customServerSync = in.readInt() != 0;
    }

    public String getId() {
        return id;
    }

    public List<Player> getPlayers() {
        // A null list yields a new empty list that is not stored, so changes to it are lost.
        return players != null ? players : new ArrayList<>();
    }

    /**
     * The player that the given user plays as in this match, or null when the user is null or
     * not in the match.
     */
    public Player getPlayerByUser(User user) {
        if (user == null) {
            return null;
        }
        for (Player player : getPlayers()) {
            // A user whose id is null matches no player; the first player with an equal userId is
            // returned.
            if (user.getId() != null && user.getId().equals(player.getUserId())) {
                return player;
            }
        }
        return null;
    }

    public List<Tournament.Rule> getRules() {
        return rules != null ? rules : new ArrayList<>();
    }

    public String getConnectionInfo() {
        return connectionInfo;
    }

    public boolean isLanravoServerSync() {
        return lanravoServerSync;
    }

    public boolean isCustomServerSync() {
        return customServerSync;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        // Going through getPlayers means a null list is written as empty, so it reads back as an
        // empty list, not null.
        dest.writeTypedList(getPlayers());
        List<Tournament.Rule> ruleList = getRules();
        dest.writeInt(ruleList.size());
        for (Tournament.Rule rule : ruleList) {
            dest.writeString(rule.getName());
            dest.writeString(rule.getValue());
        }
        dest.writeString(connectionInfo);
        dest.writeInt(lanravoServerSync ? 1 : 0);
        dest.writeInt(customServerSync ? 1 : 0);
    }

    public static final Creator<Match> CREATOR = new Creator<Match>() {
        @Override
        public Match createFromParcel(Parcel in) {
            return new Match(in);
        }

        @Override
        public Match[] newArray(int size) {
            return new Match[size];
        }
    };
}
