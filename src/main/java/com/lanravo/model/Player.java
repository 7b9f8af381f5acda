package com.lanravo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.react.bridge.ReadableMap;

/**
 * One player of a match: the player id the match knows it by and the user behind it.
 */
public class Player implements Parcelable {
    private String id;
    private String userId;
    private String username;

    private Player() {
    }

    private Player(Parcel in) {
        id = in.readString();
        userId = in.readString();
        username = in.readString();
    }

    /**
     * Builds a player from a map sent by the React side (keys "id", "userId", "username").
     */
    public static Player createFromReadableMap(ReadableMap map) {
        Player player = new Player();
        player.id = map.hasKey("id") ? map.getString("id") : null;
        player.userId = map.hasKey("userId") ? map.getString("userId") : null;
        player.username = map.hasKey("username") ? map.getString("username") : null;
        return player;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(userId);
        dest.writeString(username);
    }

    public static final Creator<Player> CREATOR = new Creator<Player>() {
        @Override
        public Player createFromParcel(Parcel in) {
            return new Player(in);
        }

        @Override
        public Player[] newArray(int size) {
            return new Player[size];
        }
    };
}
