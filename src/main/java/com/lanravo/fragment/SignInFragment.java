/*
 * Shows a full-screen sign-in form and logs the entered username and password in through
 * LoginUtil. On success it loads the user from UserApi, stores the user, saves the credentials to
 * the device account and opens HomeActivity. The lifecycle sets up shared state in order: onAttach
 * fetches the preferences and API helpers, onCreate reads the first-time flow state from the
 * arguments, and onCreateView wires the buttons. The sign-in button stays disabled while a request
 * is in flight and is enabled again on either failure. When the view is destroyed without a
 * completed sign-in, a registered listener may be told, depending on that saved state.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanravo.R;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.fragment.dialog.ForgotLoginDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.SignInErrorDialog;
import com.lanravo.model.User;
import com.lanravo.sso.AccountAuthController;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.LoginUtil;
import com.squareup.picasso.Picasso;

import retrofit.LanravoError;
import retrofit.client.Response;

public class SignInFragment extends OverlayDialogFragment {


    /**
     * Read only when sign-in is tapped, so the credentials are whatever the fields hold at that
     * moment.
     */
    EditText mUsername;

    EditText mPassword;
    private AccountAuthController mAccountController;
    private LanravoUserPreferences mPrefs;
    private ApiClient mApi;
    private UserApi mUserApi;
    private LoginUtil mLoginUtil;
    /**
     * Set through setListener and cleared once sign-in succeeds, so onDestroyView calls it only
     * when the screen closes without a completed sign-in.
     */
    private SignInFragment.OnViewDestroyListener handleSignInScreenBackListener = null;
    /**
     * Stays null when the fragment is made through show, or when the state isn't one of the five
     * mapped in newInstance; onDestroyView then never calls the listener.
     */
    private String prevState = null;
    private static final String TAG = SignInFragment.class.getSimpleName();
    public static final String CLEAR_USER_CACHE = "ClearUserCache";

    private static final String FTUEStateKey = SignInFragment.class.getClass().getSimpleName() + ".FTUEState";


    /**
     * Stores the state's constant name as a string under FTUEStateKey. A state outside the five
     * cases leaves the bundle empty, and a null state throws from the switch.
     */
    public static SignInFragment newInstance(FTUEFragment.FTUEState state) {
        Bundle args = new Bundle();
        switch (state) {
            case INITIALIZED:
                args.putString(FTUEStateKey, "INITIALIZED");
                break;
            case SHOWING_SLIDES:
                args.putString(FTUEStateKey, "SHOWING_SLIDES");
                break;
            case SHOWING_VIDEO:
                args.putString(FTUEStateKey, "SHOWING_VIDEO");
                break;
            case EDITING_AVATAR:
                args.putString(FTUEStateKey, "EDITING_AVATAR");
                break;
            case SIGN_IN_EXISTING:
                args.putString(FTUEStateKey, "SIGN_IN_EXISTING");
                break;
        }
        SignInFragment fragment = new SignInFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Creates the dialog without arguments, so no previous state is recorded; a null manager is
     * ignored.
     */
    public static void show(FragmentManager manager) {
        if (manager == null) {
            return;
        }

        // create and show fragment
        SignInFragment dialog = new SignInFragment();
        dialog.show(manager, TAG);
    }

    /**
     * Runs before onCreate and onCreateView, so the preferences, API client and login helper are
     * ready before any click handler can use them.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mPrefs = LanravoUserPreferences.instance(activity);
        mApi = LanravoApplicationDelegate.getApiClient();
        mUserApi = mApi.user();
        mLoginUtil = LoginUtil.getInstance(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccountController = AccountAuthController.getInstance(getActivity());

        // Remember the FTUE state this screen was opened from
        Bundle args = getArguments();
        if (args != null && args.getString(FTUEStateKey) != null) {
            prevState = args.getString(FTUEStateKey);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final FragmentActivity activity = getActivity();
        final FragmentManager fragmentManager = getFragmentManager();
        setFullscreen(true);
        View root = inflater.inflate(R.layout.fragment_sign_in, container, false);

        //Set background image
        ImageView bgImage = (ImageView) byId(root, R.id.skz_sign_in_bg);
        Picasso.get().load(R.drawable.bg_app).fit().into(bgImage);

        mUsername = (EditText) byId(root, R.id.UserNameField);
        mPassword = (EditText) byId(root, R.id.sign_in_password);

        Button signIn = (Button) byId(root, R.id.sign_in);
        TextView forgotPassword = (TextView) byId(root, R.id.sign_in_forgot_password);
        forgotPassword.getPaint().setFlags( forgotPassword.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG );
        // Captures the activity and fragment manager now, so the callbacks can still show dialogs
        // and start screens after the fragment has gone.
        signIn.setOnClickListener(v -> {signIn(signIn, activity, fragmentManager, v);});
        forgotPassword.setOnClickListener(v -> {showForgotLoginDialog(fragmentManager, v);});

        // Forces the soft keyboard open so the user can type straight away; a successful sign-in
        // toggles it again before leaving.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);


        return root;
    }


    /**
     * Logs in with the fields' text. On success it clears the pending account, waits for
     * LoginUtil's deferred check and then fetches the user through userCallback. On failure it
     * shows SignInErrorDialog and enables the button again.
     */
    private void signIn(final Button signInButton, final FragmentActivity activity, final FragmentManager fragmentManager, View v) {
        final String username = mUsername.getText().toString();
        final String password = mPassword.getText().toString();
        mPrefs.getUser();
        //disable login button
        signInButton.setEnabled(false);

        ContraUtils.log(TAG, "d", "Logging into user from SignInFragment");
        mLoginUtil.loginWithAnonymousArchival(username, password, this.getActivity(), true, false, new LanravoCallback<Activity>(activity, false, false) {

            @Override
            public void failure(LanravoError lanravoError) {
                ContraUtils.log(TAG, "d", "Failed to validate credentials, displaying error modal.");
                SignInErrorDialog.newInstance().show(fragmentManager, "sign_in_error_dialog");
                signInButton.setEnabled(true);
            }

            @Override
            public void success(Activity callbackActivity) {
                AccountAuthController.getInstance(activity).clearPendingAccount(activity);

                mLoginUtil.checkDeferredFriendTournament(new Runnable() {
                    @Override
                    public void run() {

                        // tell the React Native screens to drop cached user data
                        if(HomeActivity.getHomeActivity() != null) {
                            HomeActivity.emitRCTDeviceEvent(CLEAR_USER_CACHE);
                        }
                        // Cleared so that closing the screen after a successful sign-in doesn't
                        // call the back listener.
                        handleSignInScreenBackListener = null;

                        // a different user signed in, so the local database is cleared
                        User user = mPrefs.getUser();
                        if (user != null && !mPrefs.getUser().getUsername().equals(username)) {
                            LanravoDBHelper.getInstance(activity).clearDBOnExists();
                        }
                        // The password is passed on so the device account can be saved once the
                        // user is known.
                        mUserApi.getUser(userCallback(activity, signInButton, password));
                    }
                });
            }
        });
    }

    /**
     * Loads the signed-in user. It then stores the user, saves the account credentials and moves
     * to the home screen. It uses the activity, not this fragment, which may be gone by then. On
     * failure the sign-in button is enabled again.
     */
    private LanravoCallback<User> userCallback(final FragmentActivity activity, final Button signInButton, final String password) {
        final FragmentManager fragmentManager = activity.getSupportFragmentManager();
        return new LanravoCallback<User>(activity, false, false) {
            @Override
            public void success(User user) {
                // Clear the forced account save flag now that the user is loaded.
                LanravoPreferences.instance(activity).setShouldForceSaveAccount(false);
                mPrefs.updateUser(user);
                // The check-in result is only logged; sign-in carries on without waiting for it.
                mUserApi.userCheckin(user.getId(), new UserApi.DummyRequest(), new LanravoCallback<Response>(activity) {
                    @Override
                    public void success(Response response) {
                        ContraUtils.log(getClass().getSimpleName(), "i", "getUserCheckin success");
                    }

                    @Override
                    public void failure(LanravoError lanravoError) {
                        ContraUtils.log(getClass().getSimpleName(), "e", "getUserCheckin failure");
                    }
                });
                // These flags mark the tutorial, the home screen and the first-time flow as seen,
                // so a signed-in user skips them.
                LanravoUserPreferences.instance(activity).setSeenMainTutorial(true);
                // Mark that user has seen home screen
                LanravoUserPreferences.instance(activity).setFirstLaunch(false);
                // Mark user has seen RN FTUE
                LanravoUserPreferences.instance(activity).setHasSeenFTUE(true);
                if (activity != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    Intent intent = new Intent(activity, HomeActivity.class);
                    intent.putExtra("USER_DID_LOGIN", true);
                    // The password is the one captured when sign-in was tapped, the one that
                    // authenticated.

                    // Save the credentials in the device account
                    if (mAccountController.isAccountValid(user.getUsername())) {
                        ContraUtils.log("Account", "i", "Account exists on sign in, update password");
                        mAccountController.updateAccountPassword(user.getUsername(), password);
                    } else {
                        ContraUtils.log("Account", "i", "Account does not exist on sign in, create");
                        mAccountController.addAccount(user, password);
                    }

                    // The welcome or home activity is finished first so it doesn't stay on the
                    // back stack under the new HomeActivity.
                    if(activity instanceof WelcomeActivity || activity instanceof HomeActivity) {
                        activity.finish();
                    }

                    activity.startActivity(intent);
                }
            }

            @Override
            public void failure(LanravoError lanravoError) {
                // Shows a generic friendly error built from the API error and re-enables the
                // button so the user can retry.
                GeneralAlertDialog.newInstance(lanravoError, R.string.skz_friendly_error_msg, false, true).show(fragmentManager);
                signInButton.setEnabled(true);
            }
        };
    }

    @Override
    public void onDestroyView() {

        // The listener is skipped when the screen was opened from the video or avatar-editing
        // states, or when no state was passed.
        if(prevState != null && (!prevState.equals("SHOWING_VIDEO") && !prevState.equals("EDITING_AVATAR"))) {
            if(handleSignInScreenBackListener != null) {
                handleSignInScreenBackListener.onViewDestroyListener();
            }
        }

        super.onDestroyView();
    }

    /**
     * Callback for a sign-in screen that closes without signing in, as decided in onDestroyView.
     */
    public interface OnViewDestroyListener {
        void onViewDestroyListener();
    }

    public void setListener(SignInFragment.OnViewDestroyListener listener) {
        handleSignInScreenBackListener = listener;
    }


    private static void showForgotLoginDialog(FragmentManager fragmentManager, View v) {
        ForgotLoginDialog.newInstance().show(fragmentManager, "forgot_login_dialog");
    }
}
