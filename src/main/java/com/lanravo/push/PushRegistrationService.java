package com.lanravo.push;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.UserApi;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Keeps the device's push token and registers it with the Lanravo server for the signed-in user.
 * The host hands the token in through {@code Lanravo.registerPushToken}, possibly before the SDK
 * has started or before anyone has signed in; the token is then kept and sent the next time the
 * home screen calls {@link #register(Context)}.
 */
public final class PushRegistrationService {

    private static final String TAG = "PushRegistrationService";
    private static final String PREFS_NAME = "com.lanravo.push";
    private static final String KEY_PUSH_TOKEN = "push_token";

    private PushRegistrationService() {
    }

    /**
     * Sends the stored push token, if there is one.
     */
    public static void register(@NonNull Context context) {
        String token = prefs(context).getString(KEY_PUSH_TOKEN, null);
        if (token == null) {
            ContraUtils.log(TAG, "d", "No push token to register");
            return;
        }
        send(context, token);
    }

    /**
     * Stores the token and sends it to the server.
     */
    public static void register(@NonNull Context context, @NonNull String pushToken) {
        prefs(context).edit().putString(KEY_PUSH_TOKEN, pushToken).apply();
        send(context, pushToken);
    }

    /**
     * Posts the token to /users/me/push_tokens. Nothing is sent before the SDK's object graph
     * exists or while no user is stored, since the call needs both; the stored token goes out
     * on a later {@link #register(Context)}.
     */
    private static void send(Context context, String token) {
        if (LanravoApplicationDelegate.getLanravoPreferencesManager() == null) {
            ContraUtils.log(TAG, "d", "SDK not started yet, push token kept for later");
            return;
        }
        if (LanravoUserPreferences.instance(context.getApplicationContext()).getUser() == null) {
            ContraUtils.log(TAG, "d", "No user yet, push token kept for later");
            return;
        }

        LanravoApplicationDelegate.getApiClient().user().registerPushToken(new UserApi.PushToken(token),
                new Callback<Response>() {
                    @Override
                    public void success(Response response, Response rawResponse) {
                        ContraUtils.log(TAG, "d", "Push token registered");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ContraUtils.log(TAG, "w", "Push token registration failed: " + error.getMessage());
                    }
                });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
