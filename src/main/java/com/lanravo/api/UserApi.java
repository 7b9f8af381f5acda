package com.lanravo.api;

import com.lanravo.model.Grant;
import com.lanravo.model.Heartbeat;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;

import java.math.BigDecimal;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

/**
 * Retrofit service for accounts: creation, login, the current user and its username, check-ins, profiles,
 * heartbeats, push tokens and token refresh. Bodies are sent with snake_case keys.
 */
public interface UserApi {

    /** Creates an anonymous account and answers its grant. */
    @POST("/users")
    void createUser(@Body DummyRequest body, Callback<Grant> cb);

    @POST("/users/login")
    void login(@Body LoginRequest body, Callback<Grant> cb);

    /** Asks for a password reset mail; the password may be null. */
    @POST("/users/password_reset")
    void resetPassword(@Body LoginRequest body, Callback<Response> cb);

    @GET("/users/me")
    void getUser(Callback<User> cb);

    /** Changes the current user's username (the request's password stays null); answers the user. */
    @PUT("/users/me")
    void updateUser(@Body LoginRequest body, Callback<User> cb);

    @POST("/users/{id}/checkin")
    void userCheckin(@Path("id") String userId, @Body DummyRequest body, Callback<Response> cb);

    @GET("/users/{id}/profile")
    void getUserProfile(@Path("id") String userId, Callback<UserProfile> cb);

    @POST("/users/{userId}/matches/{matchId}/players/{playerId}/heartbeats")
    void createHeartbeatScore(@Path("userId") String userId, @Path("matchId") String matchId,
                              @Path("playerId") String playerId, @Body HeartbeatScore body,
                              Callback<Heartbeat> cb);

    @POST("/users/me/push_tokens")
    void registerPushToken(@Body PushToken body, Callback<Response> cb);

    /** Synchronous: answers a new grant for the current token (used by {@link ApiCommon}). */
    @POST("/auth/refresh")
    Grant refreshToken(@Body DummyRequest body);

    /**
     * An empty JSON body, for POSTs that carry no data.
     */
    class DummyRequest {
        public DummyRequest() {
        }
    }

    /**
     * Credentials for login and password reset; the username alone for a username change.
     */
    class LoginRequest {
        public String username;
        public String password;

        public LoginRequest(String username, String password) {
            this.username = username;
            this.password = password;
        }
    }

    /**
     * The player's current score in a match, with the UTC time it was reached.
     */
    class HeartbeatScore {
        public BigDecimal score;
        public String reportedAt;
    }

    /**
     * A push token of this device.
     */
    class PushToken {
        public String token;

        public PushToken(String token) {
            this.token = token;
        }
    }
}
