package com.lanravo.activity.home;

import com.lanravo.fragment.dialog.UpdateUsernameDialog;
import com.lanravo.model.User;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;

/**
 * Listener that the home screen gives to the change-username dialog: once the server has
 * accepted the new username, it is written into the stored user, so the screens that read the
 * stored user show it.
 */
public class DefaultUsernameUpdateListener implements UpdateUsernameDialog.UsernameUpdateListener {

    private final HomeActivity mActivity;

    public DefaultUsernameUpdateListener(HomeActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onUsernameUpdated(String username) {
        LanravoUserPreferences userPreferences = LanravoUserPreferences.instance(mActivity);
        User user = userPreferences.getUser();
        if (user == null) {
            return;
        }
        ContraUtils.log("DefaultUsernameUpdateListener", "d", "Storing the new username " + username);
        user.setUsername(username);
        userPreferences.setUser(user);
    }
}
