package com.lanravo.util;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoUserPreferences;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Keeps the stored user in step with the server.
 */
public final class UserUtils {

    private static final String TAG = "UserUtils";

    private UserUtils() {
    }

    /**
     * Fetches the signed-in user (/users/me) and stores it; a failure leaves the stored user as
     * it was.
     */
    public static void updateUser(@NonNull Context context) {
        final Context appContext = context.getApplicationContext();
        LanravoApplicationDelegate.getApiClient().user().getUser(new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                LanravoUserPreferences.instance(appContext).setUser(user);
                ContraUtils.log(TAG, "d", "User updated");
            }

            @Override
            public void failure(RetrofitError error) {
                ContraUtils.log(TAG, "w", "User update failed: " + error.getMessage());
            }
        });
    }
}
