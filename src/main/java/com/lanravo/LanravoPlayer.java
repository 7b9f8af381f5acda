package com.lanravo;

import com.lanravo.model.User;

/**
 * The details of the Lanravo player using this device, as handed to the game by
 * {@link Lanravo#getPlayerDetails}. Built from the stored user; with no user (SDK not yet
 * initialised or nobody logged in) every detail is null.
 */
public class LanravoPlayer {
    private final String id;
    private final String username;

    public LanravoPlayer(User user) {
        this.id = user != null ? user.getId() : null;
        this.username = user != null ? user.getUsername() : null;
    }

    /**
     * @return the player's user id, or null when there is no user
     */
    public String getId() {
        return id;
    }

    /**
     * @return the player's display name, or null when there is no user
     */
    public String getUsername() {
        return username;
    }
}
