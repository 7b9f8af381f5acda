package com.lanravo.util;

import android.app.Activity;
import android.content.Context;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.api.LanravoCallback;
import com.lanravo.model.Grant;

import retrofit.LanravoError;

/**
 * Signs in to an existing account from the sign-in screen.
 */
public class LoginUtil {

    private static final String TAG = "LoginUtil";

    private static LoginUtil sInstance;

    private LoginUtil() {
    }

    public static synchronized LoginUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LoginUtil();
        }
        return sInstance;
    }

    /**
     * Logs in with the given credentials through ApiClient.login, which stores the new grant only
     * when the server accepts them; the stored user stays until the sign-in screen loads the new
     * one. The callback then gets success(activity), or failure(error) with the stored user and
     * grant left as they were.
     * <p>
     * The two flags are what the sign-in screen passes (true, false); they have no effect here:
     * the anonymous account that was in use is left as it is.
     */
    public void loginWithAnonymousArchival(String username, String password, final Activity activity,
                                           boolean archiveAnonymous, boolean unused,
                                           final LanravoCallback<Activity> callback) {
        ContraUtils.log(TAG, "d", "Logging in " + username);
        LanravoApplicationDelegate.getApiClient().login(username, password, new LanravoCallback<Grant>(activity, false, false) {
            @Override
            public void success(Grant grant) {
                callback.success(activity);
            }

            @Override
            public void failure(LanravoError error) {
                ContraUtils.log(TAG, "d", "Login failed: " + error.getMessage());
                callback.failure(error);
            }
        });
    }

    /**
     * No deferred friend tournament is ever stored, so the follow-up runs right away.
     */
    public void checkDeferredFriendTournament(Runnable then) {
        then.run();
    }
}
