package com.lanravo.react.modules;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;

import dagger.Subcomponent;

/**
 * Native side of the Lanravo JavaScript module: each static call tells the JavaScript side about
 * a native event through a device event emitted by
 * {@link com.lanravo.react.LanravoReactNativeController}. Events sent before the React context
 * exists are dropped by the controller.
 */
public final class LanravoModule {

    private static final String TAG = "LanravoModule";

    static final String HANDLE_MATCH_ID_ERROR = "HandleMatchIdError";
    static final String SUSPEND_HOME_SCREEN_STATE = "SuspendHomeScreenState";
    static final String DISABLE_TUTORIALS_FOR_LOGIN = "DisableTutorialsForLogin";
    static final String PUSH_TICKETZ_OTA = "PushTicketzOTA";
    static final String PUSH_PERSONAL_INFO_OTA = "PushPersonalInfoOTA";
    static final String BEGIN_TOURNAMENT_JOIN_FLOW = "BeginTournamentJoinFlow";
    static final String SHOW_TROPHIES = "ShowTrophies";
    static final String START_TAB_TUTORIAL = "StartTabTutorial";
    static final String DISPLAY_SAVE_ACCOUNT_FLOW = "DisplaySaveAccountFlow";
    static final String HOME_SCREEN_DID_APPEAR = "HomeScreenDidAppear";
    static final String DISCONNECT_CHAT = "DisconnectChat";

    private LanravoModule() {
    }

    /**
     * Tells JS that the game reported for a match id other than the current one; the native
     * match state has already been cleared.
     */
    public static void handleMatchIdError(String matchId) {
        ContraUtils.log(TAG, "w", "Match id error: " + matchId);
        LanravoApplicationDelegate.getReactController().emit(HANDLE_MATCH_ID_ERROR, matchId);
    }

    /**
     * Tells JS to keep (true) or release (false) the home screen's current state.
     */
    public static void suspendHomeScreenState(boolean suspend) {
        LanravoApplicationDelegate.getReactController().emit(SUSPEND_HOME_SCREEN_STATE, suspend);
    }

    /**
     * A user who signed in to an existing account skips the first-time tutorials: the main
     * tutorial is marked as seen and JS is told to hide the others.
     */
    public static void disableTutorialsForLogin(@NonNull Context context) {
        LanravoUserPreferences.instance(context).setSeenMainTutorial(true);
        LanravoApplicationDelegate.getReactController().emit(DISABLE_TUTORIALS_FOR_LOGIN);
    }

    /**
     * Opens the Ticketz screen; params may carry "prizeId".
     */
    public static void pushTicketzOTA(@Nullable ReadableMap params) {
        LanravoApplicationDelegate.getReactController().emit(PUSH_TICKETZ_OTA, params);
    }

    /**
     * Opens the Ticketz screen with no parameters.
     */
    public static void pushTicketzOTA() {
        LanravoApplicationDelegate.getReactController().emit(PUSH_TICKETZ_OTA);
    }

    /**
     * Opens the personal info screen.
     */
    public static void pushPersonalInfoOTA() {
        LanravoApplicationDelegate.getReactController().emit(PUSH_PERSONAL_INFO_OTA);
    }

    /**
     * Starts joining a tournament; params may carry "templateId".
     */
    public static void beginTournamentJoinFlow(@Nullable ReadableMap params) {
        LanravoApplicationDelegate.getReactController().emit(BEGIN_TOURNAMENT_JOIN_FLOW, params);
    }

    /**
     * Opens the trophies screen.
     */
    public static void sendShowTrophies(@Nullable ReadableMap params) {
        LanravoApplicationDelegate.getReactController().emit(SHOW_TROPHIES, params);
    }

    /**
     * Starts the tutorial of the home screen's tabs.
     */
    public static void startTabTutorial() {
        LanravoApplicationDelegate.getReactController().emit(START_TAB_TUTORIAL);
    }

    /**
     * Shows the save-account flow after delayMs. The event carries one map holding the three
     * attribute maps under "otaAttributes", "attributes" and "emailVerifyAttributes", plus
     * "params" when given.
     */
    public static void displaySaveAccountFlow(@NonNull WritableMap otaAttributes, @NonNull WritableMap attributes,
                                              @NonNull WritableMap emailVerifyAttributes, @Nullable WritableMap params,
                                              int delayMs) {
        final WritableMap event = Arguments.createMap();
        event.putMap("otaAttributes", otaAttributes);
        event.putMap("attributes", attributes);
        event.putMap("emailVerifyAttributes", emailVerifyAttributes);
        if (params != null) {
            event.putMap("params", params);
        }
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> LanravoApplicationDelegate.getReactController().emit(DISPLAY_SAVE_ACCOUNT_FLOW, event),
                delayMs);
    }

    /**
     * Tells JS the home screen is showing again, and marks it mounted so deep links are handled
     * instead of parked.
     */
    public static void sendHomeScreenDidAppear() {
        LanravoApplicationDelegate.getDeepLinkUtil().setHomeScreenMounted(true);
        LanravoApplicationDelegate.getReactController().emit(HOME_SCREEN_DID_APPEAR);
    }

    /**
     * Tells JS to close its chat connection.
     */
    public static void disconnectChat() {
        LanravoApplicationDelegate.getReactController().emit(DISCONNECT_CHAT);
    }

    /**
     * Subcomponent for the module's dependencies (AppComponent.lanravoModuleBuilder()).
     */
    @Subcomponent
    public interface Component {
        @Subcomponent.Builder
        interface Builder {
            Component build();
        }
    }
}
