package com.lanravo;

import android.content.Context;

import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;

import javax.inject.Inject;

/**
 * Account actions started from the home screen. Injected into HomeActivity; it takes the home
 * screen through the static accessor rather than from Dagger, because the HomeActivity key is
 * bound twice inside HomeActivity's component.
 */
public class LanravoActionManager {

    private static final String TAG = "LanravoActionManager";

    private final Context mContext;
    private final ApiClient mApiClient;

    @Inject
    public LanravoActionManager(Context context, ApiClient apiClient) {
        mContext = context;
        mApiClient = apiClient;
    }

    /**
     * Forgets the signed-in user and their grant, so requests stop carrying the old token, then
     * relaunches the SDK from the home screen: LoadingActivity finds no grant and creates a new
     * anonymous user. The React root view is rebuilt on the next home screen, so no state of the
     * old user survives there.
     */
    public void logOut() {
        ContraUtils.log(TAG, "d", "Logging out");
        LanravoUserPreferences.instance(mContext).clearUser();
        LanravoPreferences.instance(mContext).setGrant(null);
        mApiClient.refreshAuth();
        HomeActivity.forceRecreateReactRootView = true;

        HomeActivity homeActivity = HomeActivity.getHomeActivity();
        if (homeActivity != null) {
            // gotoDestination can run on the React bridge thread; activity changes go to the UI thread.
            homeActivity.runOnUiThread(() -> {
                Lanravo.launch(homeActivity);
                homeActivity.finish();
            });
        }
    }
}
