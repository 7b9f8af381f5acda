package com.lanravo.model;

/**
 * The server's answer to account creation, login and token refresh: an access token and the
 * user it belongs to.
 */
public class Grant {
    private String accessToken;
    private User user;

    public String getAccessToken() {
        return accessToken;
    }

    public User getUser() {
        return user;
    }
}
