package com.lanravo.model;

/**
 * A Lanravo account, as the server sends it (snake_case on the wire).
 */
public class User {
    private String id;
    private String username;
    private int unreadSupportMessageCount;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getUnreadSupportMessageCount() {
        return unreadSupportMessageCount;
    }
}
