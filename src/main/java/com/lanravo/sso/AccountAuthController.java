package com.lanravo.sso;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.lanravo.model.User;
import com.lanravo.util.ContraUtils;

/**
 * Keeps the signed-in Lanravo account on the device, through {@link AccountManager} with the
 * account type {@link #ACCOUNT_TYPE}: one account per username, holding its password and the
 * user id. Writing accounts of a type is allowed only to the app that declares the authenticator
 * for it; without one, the writes are refused with a SecurityException, which is logged.
 */
public class AccountAuthController {

    public static final String ACCOUNT_TYPE = "com.lanravo";
    private static final String USER_ID_KEY = "user_id";
    private static final String TAG = "AccountAuthController";

    private static AccountAuthController sInstance;

    private final AccountManager mAccountManager;

    private AccountAuthController(Context context) {
        mAccountManager = AccountManager.get(context);
    }

    public static synchronized AccountAuthController getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountAuthController(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Removes the pending accounts: accounts of this type that were never given a password, so a
     * sign-in was not completed for them. addAccount always stores one.
     */
    public void clearPendingAccount(Context context) {
        try {
            for (Account account : mAccountManager.getAccountsByType(ACCOUNT_TYPE)) {
                if (mAccountManager.getPassword(account) == null) {
                    ContraUtils.log(TAG, "d", "Removing pending account " + account.name);
                    removeAccount(account);
                }
            }
        } catch (SecurityException e) {
            ContraUtils.log(TAG, "w", e, "Cannot clear the pending accounts");
        }
    }

    /**
     * @return true when the device holds an account of this type for the username
     */
    public boolean isAccountValid(String username) {
        return findAccount(username) != null;
    }

    /**
     * Stores a new password for the username's account, if the device holds one.
     */
    public void updateAccountPassword(String username, String password) {
        Account account = findAccount(username);
        if (account == null) {
            return;
        }
        try {
            mAccountManager.setPassword(account, password);
        } catch (SecurityException e) {
            ContraUtils.log(TAG, "w", e, "Cannot update the device account");
        }
    }

    /**
     * Adds an account named after the user's username, with the password and the user id.
     */
    public void addAccount(User user, String password) {
        Bundle userData = new Bundle();
        userData.putString(USER_ID_KEY, user.getId());
        try {
            mAccountManager.addAccountExplicitly(new Account(user.getUsername(), ACCOUNT_TYPE), password, userData);
        } catch (SecurityException e) {
            ContraUtils.log(TAG, "w", e, "Cannot add the device account");
        }
    }

    private Account findAccount(String username) {
        for (Account account : mAccountManager.getAccountsByType(ACCOUNT_TYPE)) {
            if (account.name.equals(username)) {
                return account;
            }
        }
        return null;
    }

    private void removeAccount(Account account) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mAccountManager.removeAccountExplicitly(account);
        } else {
            mAccountManager.removeAccount(account, null, null);
        }
    }
}
