package com.lanravo.activity.home;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.R;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.UpdateUsernameDialog;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;

import retrofit.LanravoError;

/**
 * Listener that the home screen gives to the change-username dialog: it sends the new username
 * to the server, and once the server has accepted it, the name the server answers is written
 * into the stored user, so the screens that read the stored user show it. A refusal is shown
 * with the friendly error message and leaves the stored user as it was.
 */
public class DefaultUsernameUpdateListener implements UpdateUsernameDialog.UsernameUpdateListener {

    private final HomeActivity mActivity;

    public DefaultUsernameUpdateListener(HomeActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onUsernameUpdated(String username) {
        UserApi.LoginRequest request = new UserApi.LoginRequest(username, null);
        LanravoApplicationDelegate.getApiClient().user().updateUser(request, new LanravoCallback<User>(mActivity, false) {
            @Override
            public void success(User accepted) {
                LanravoUserPreferences userPreferences = LanravoUserPreferences.instance(mActivity);
                User user = userPreferences.getUser();
                if (user == null) {
                    return;
                }
                ContraUtils.log("DefaultUsernameUpdateListener", "d", "Storing the new username " + accepted.getUsername());
                user.setUsername(accepted.getUsername());
                userPreferences.setUser(user);
            }

            @Override
            public void failure(LanravoError lanravoError) {
                GeneralAlertDialog.newInstance(lanravoError, R.string.skz_friendly_error_msg, false, true).show(mActivity.getSupportFragmentManager());
            }
        });
    }
}
