package com.lanravo.model;

/**
 * A user's public profile.
 */
public class UserProfile {
    private String id;
    private String username;
}
