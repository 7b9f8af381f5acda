package com.lanravo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanravo.activity.LoadingActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.model.Heartbeat;
import com.lanravo.model.Match;
import com.lanravo.model.MatchInfo;
import com.lanravo.model.Player;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.security.ReportScoreManager;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.DateUtils;
import com.lanravo.util.GameSetting;
import com.lanravo.util.LanravoRandom;
import com.lanravo.util.LanravoRandomUtils;

import io.vokal.soong.Soong;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The Lanravo class represents the entry point to the SDK.
 * Launch Lanravo from here and get details about the current
 * match when an activity detects playing is in progress.
 */
public class Lanravo {
    /**
     * The request code passed to startActivityForResult, which callers check in onActivityResult.
     */
    public static final int START_LANRAVO_CODE = 2455;
    public static final String SKZ_PUBLISHER_ANALYTICS_EVENT = "PUBLISHER_METADATA";
    public static final String TAG = "LANRAVO";
    /**
     * Field names are written in snake_case, so a field named heartbeatSeconds becomes
     * heartbeat_seconds in JSON.
     */
    public static final Gson GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    private static MatchInfo mMatchInfo;
    private static HeartbeatPreferences heartbeatPreferences;
    public static boolean mIsLanravoActivityInForeground;

    public static String SDKVersionShort() {
        return BuildConfig.VERSION_NAME;
    }

    static {
        // Runs once, when the class is first loaded.
        Soong.register(Match.class, Player.class);
    }

    Lanravo() {
        // Any attempt to instantiate fails. All members are static.
        throw new RuntimeException("Lanravo is intended to be used statically");
    }

    /**
     * Launches the Lanravo UI. You should do this in your game's
     * LauncherActivity.
     *
     * @param activity The current Activity.
     */
    public static void launch(Activity activity) {
        final Intent intent = new Intent(
                activity,
                LoadingActivity.class);

        activity.startActivityForResult(intent, START_LANRAVO_CODE);
        // The transition must come right after startActivityForResult to apply to that launch.
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Detects whether or not playing a ranked match is in progress.
     *
     * @return {@code true} if a ranked match is in progress.
     *         {@code false} otherwise.
     */
    public static boolean isMatchInProgress() {
        return LanravoContext.getCurrentMatch() != null;
    }

    public static LanravoRandom getRandom(){
        return LanravoRandomUtils.getInstance(LanravoContext.getCurrentMatch()).getRandom();
    }

    public static void addMetadataForUnityMatchInProgress(String metadataJSONString, boolean isGameDataEvent){
        try {
            HashMap<String, String> metadata = new HashMap<>();
            JSONObject jObject = new JSONObject(metadataJSONString);
            Iterator<String> keys = jObject.keys();

            while( keys.hasNext() ){
                String key = keys.next();
                // Values are collected as Strings because addMetadataForMatchInProgress drops any
                // non-String entry.
                String value = jObject.getString(key);
                metadata.put(key, value);
            }
            addMetadataForMatchInProgress(metadata, isGameDataEvent);
        } catch(Throwable t) {
            // A JSONException from a malformed string is rethrown as itself, not wrapped, even
            // though this method declares no checked exceptions.
            throw rethrowUnchecked(t);
        }
    }

    public static void addMetadataForMatchInProgress(Map<?, ?> metadataMap, boolean isGameDataEvent){
        Map<String, String> metadata = new HashMap<>();
        // Only HashMap instances are tracked. Null or any other Map type sends no event at all.
        if ((metadataMap != null) && (metadataMap instanceof HashMap)) {
            for (Object key : metadataMap.keySet()){
                Object val = metadataMap.get(key);
                // Non-String keys or values are dropped and do not count toward the cap of 10.
                // Which 10 are kept follows the HashMap's iteration order.
                if(key instanceof String && val instanceof String){
                    //dont add if we already have 10
                    if(metadata.size() < 10 ){
                        metadata.put((String)key, (String)val);
                    }//else just ignore anything > 10
                }
            }

            //track the metadata
            LanravoApplicationDelegate
                    .getCognitoTrackManager()
                    .trackEvent(
                            SKZ_PUBLISHER_ANALYTICS_EVENT,
                            metadata,
                            null,
                            isGameDataEvent
                    );
        }
    }

    private static String getMatchInfoJsonString(Activity activity) {
        // This plain Gson keeps field names as declared, unlike the snake_case GSON constant.
        Gson gson = new Gson();
        return gson.toJson(getMatchInfo(activity));
    }

    /**
     * Gets the current match data.
     *
     * @param activity The current Activity.
     * @return A {@link com.lanravo.model.MatchInfo} representing the
     *      current match, or null when no match is in progress.
     * @see MatchInfo
     */
    @Nullable
    public static MatchInfo getMatchInfo(Activity activity) {
        // Built once and reused until finalizeMatch. Later calls return the same object even if
        // the context's match has changed.
        if (mMatchInfo == null) {
            LanravoPreferences.instance(activity);
            Tournament tournament = LanravoContext.getCurrentTournament();
            Match currentMatch = LanravoContext.getCurrentMatch();
            if (currentMatch == null) {
                // no match in progress
                return null;
            }
            mMatchInfo = new MatchInfo(
                    tournament,
                    LanravoContext.getCurrentMatch(),
                    currentMatch.getConnectionInfo());
        }

        return mMatchInfo;
    }

    public static Map<String, String> getMatchRules() {
        Map<String, String> rules = new HashMap<>();

        // A later rule with the same name replaces an earlier one in the map.
        for (Tournament.Rule eachRule : LanravoContext.getCurrentMatch().getRules()) {
            rules.put(eachRule.getName(), eachRule.getValue());
        }

        return rules;
    }

    public static void setCordovaDelegate(Activity activity, Object cordovaDelegate) {
        LanravoPreferences.instance(activity);
        LanravoPreferences.setCordovaDelegate(cordovaDelegate);
    }

    public static void setCrossplatformGameId(Activity activity, String gameId) {
        LanravoPreferences.instance(activity);
        LanravoPreferences.setCrossplatformGameId(gameId);
    }

    public static void setCrossplatformGameEnvironment(Activity activity, String environment) {
        LanravoPreferences.instance(activity);
        LanravoPreferences.setCrossplatformGameEnvironment(environment);
    }

    public static void setCrossplatformGameOrientation(Activity activity, String orientation) {
        LanravoPreferences.instance(activity);
        LanravoPreferences.setCrossplatformGameOrientation(orientation);
    }

    /**
     * Gets the current player.
     *
     * @param activity The current Activity.
     * @return The {@link com.lanravo.model.Player} object representing
     *      the {@link com.lanravo.model.User} who is currently using
     *      this device. Returns {@code null} if we are not currently in a
     *      match.
     */
    public static Player player(Activity activity) {
        User me = LanravoUserPreferences.instance(activity).getUser();
        // Returns null outside a match, even when a user is stored.
        if(LanravoContext.getCurrentMatch() != null) {
            return LanravoContext.getCurrentMatch().getPlayerByUser(me);
        }

        return null;
    }

    /**
     * Gets the details of the current "logged in" Lanravo player.
     *
     * @param activity The current Activity.
     * @return The {@link com.lanravo.LanravoPlayer} object representing
     *      the {@link com.lanravo.model.User} who is currently using
     *      this device.
     */
    public static LanravoPlayer getPlayerDetails(Activity activity) {
        User user;
        try {
            user = LanravoUserPreferences.instance(activity).getUser();
        } catch (NullPointerException e) {
            user = null;
            ContraUtils.log("Lanravo", "w", "Attempt to getPlayerDetails before Lanravo has initialized");
        }
        return new LanravoPlayer(user);
    }

    /**
     * Gets the player's display name, as inputted during Lanravo sign-up.
     *
     * @param activity The current Activity.
     * @return The String displayName of the current Lanravo player.
     */
    public static String currentUserDisplayName(Activity activity) {
        LanravoUserPreferences userPrefs = LanravoUserPreferences.instance(activity.getApplicationContext());
        User user = userPrefs.getUser();

        // An empty string, not null, is returned when no user is stored.
        if (user == null) return "";

        return user.getUsername();
    }

    /**
     * Reports the score as a marker when the match has been abandoned.
     * Reports null to back-end
     *
     * @param activity The current Activity.
     */
    public static void abortMatch(Activity activity) {
        // An abort goes through the normal reporting path with a null score.
        reportScore(activity, null);
    }

    /**
     * Reports the score as a marker when the match has been abandoned.
     * Reports null to back-end

     * @param activity The current Activity.
     * @param matchId The id of the match the gave the score
     */
    public static void abortMatch(Activity activity, String matchId) {
        // The id is compared with the cached MatchInfo. On a mismatch the match is ended without
        // reporting a score. With no match in progress this returns silently, as reportScore does.
        MatchInfo matchInfo = getMatchInfo(activity);
        if (matchInfo == null) {
            return;
        }
        if (!matchId.equals(matchInfo.getId())) {
            handleMatchIdError(activity, matchId);
            return;
        }

        reportScore(activity, null);
    }

    /**
     * Reports the score to the grading engine and presents the Lanravo results.
     *
     * @param activity The current Activity.
     * @param score The score the user just earned.
     */
    public static void reportScore(@NonNull final Activity activity, BigDecimal score) {
        // With no current match this returns silently, and abortMatch(Activity) inherits that
        // behaviour.
        if (LanravoContext.getCurrentMatch() == null) {
            // no match in progress
            return;
        }
        final LanravoControlCenter lanravo = LanravoControlCenter.get();
        lanravo.prepareForReport(activity);
        lanravo.reportScores(activity, score, new ReportScoreManager.ReportScoreListener() {
            @Override
            public void onScoresReported() {
                // finalizeMatch runs last, so the current match and cached info are still set
                // while launchHomeActivity and endMatchCleanup run.
                lanravo.launchHomeActivity(activity);
                lanravo.endMatchCleanup(activity);
                finalizeMatch();
            }
        });
    }

    /**
     * Reports the score to the grading engine and presents the Lanravo results.
     *
     * @param activity The current Activity.
     * @param score The score the user just earned.
     * @param matchId The id of the match the gave the score
     */
    public static void reportScore(@NonNull final Activity activity, BigDecimal score, String matchId) {
        if (LanravoContext.getCurrentMatch() == null) {
            // no match in progress
            return;
        }

        // The no-match check runs first, so the id is compared only while a match is current.
        if (!matchId.equals(getMatchInfo(activity).getId())) {
            handleMatchIdError(activity, matchId);
            return;
        }

        final LanravoControlCenter lanravo = LanravoControlCenter.get();
        lanravo.prepareForReport(activity);
        lanravo.reportScores(activity, score, new ReportScoreManager.ReportScoreListener() {
            @Override
            public void onScoresReported() {
                lanravo.launchHomeActivity(activity);
                lanravo.endMatchCleanup(activity);
                finalizeMatch();
            }
        });
    }

    /**
     * All three pieces of per-match state are cleared together, so the next match rebuilds its
     * MatchInfo and heartbeat settings.
     */
    private static void finalizeMatch() {
        LanravoContext.clearCurrentMatch();
        mMatchInfo = null;         // clear the matchInfo
        heartbeatPreferences = null; // clear the heartbeat preferences
    }

    /**
     * This runs the same cleanup as a completed report but skips reportScores. LanravoModule is
     * told only after the match state is cleared.
     */
    private static void handleMatchIdError(Activity activity, String matchId){
        LanravoPreferences.instance(activity).setSuspendHomeActivityState(false);

        final LanravoControlCenter lanravo = LanravoControlCenter.get();

        lanravo.prepareForReport(activity);
        lanravo.launchHomeActivity(activity);
        lanravo.endMatchCleanup(activity);

        finalizeMatch();

        LanravoModule.handleMatchIdError(matchId);
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The unchecked cast to T is erased at run time, so any Throwable, checked or not, leaves
        // unchanged without a throws clause. The RuntimeException return type only lets callers
        // write "throw rethrowUnchecked(t)" so the compiler treats the call as ending the method.
        throw (T) thrown;
    }

    private static class HeartbeatPreferences {
        boolean enabled;
        String heartbeatStatus;
        Integer heartbeatSeconds;
        long lastReportedTime;

        HeartbeatPreferences(Activity activity) {
            LanravoPreferences prefs = LanravoPreferences.instance(activity);

            heartbeatStatus = prefs.getSetting(GameSetting.HEARTBEAT_STATUS);

            // "CASH" enables heartbeats only in cash tournaments, "OFF" disables them, and any
            // other status, including null, leaves them enabled.
            enabled = !"CASH".equals(heartbeatStatus) || LanravoContext.getCurrentTournament().isCash();
            enabled &= !"OFF".equals(heartbeatStatus);

            // A missing or non-numeric HEARTBEAT_SECONDS setting makes parseInt throw, so no
            // preferences object is built.
            heartbeatSeconds =
                    Integer.parseInt(prefs.getSetting(GameSetting.HEARTBEAT_SECONDS));

            lastReportedTime = 0l;
        }

        boolean isHeartbeatDue(long currentTime) {
            // The first call is always due because lastReportedTime starts at 0. With
            // heartbeatSeconds 5 and a last report at 10000 ms, a call at 14999 is skipped and a
            // call at 15000 sends.
            return currentTime - lastReportedTime >= heartbeatSeconds * 1000;
        }
    }

    /**
     * Reports the score to the heartbeat server.
     *
     * @param activity The current Activity.
     * @param score The current score the user just earned.
     */
    public static void updatePlayersCurrentScore(final Activity activity, BigDecimal score) {

        // Settings are read once per match and kept until finalizeMatch clears them. Changes made
        // mid-match are not seen.
        if (heartbeatPreferences == null) {
            heartbeatPreferences = new HeartbeatPreferences(activity);
        }

        if (!heartbeatPreferences.enabled) {
            return;
        }

        long now = new Date().getTime();
        if (heartbeatPreferences.isHeartbeatDue(now)) {
            ApiClient api =  LanravoApplicationDelegate.getApiClient();

            UserApi.HeartbeatScore heartbeatScore = new UserApi.HeartbeatScore();
            heartbeatScore.score = score;
            heartbeatScore.reportedAt = DateUtils.getPreciseUtcDatetimeAsString();
            LanravoUserPreferences userPrefs = LanravoUserPreferences.instance(activity.getApplicationContext());
            api.user().createHeartbeatScore(
                    userPrefs.getUser().getId(),
                    LanravoContext.getCurrentMatch().getId(),
                    LanravoContext.getCurrentMatch().getPlayerByUser(userPrefs.getUser()).getId(),
                    heartbeatScore,
                    new Callback<Heartbeat>() {
                // Both callbacks are no-ops, so the server's reply never changes any state here.
                @Override
                public void success(Heartbeat heartbeat, Response response) {
                    return;
                }
                @Override
                public void failure(RetrofitError error) {
                    return;
                }
            });

            // The time is recorded once the request is sent, not when it succeeds. A failed
            // heartbeat is therefore not resent until the next interval.
            heartbeatPreferences.lastReportedTime = now;
        }
    }

    /**
     * Reports the score to the heartbeat server.
     *
     * @param activity The current Activity.
     * @param score The current score the user just earned.
     * @param matchId The id of the match the gave the score
     */
    public static void updatePlayersCurrentScore(final Activity activity, BigDecimal score, String matchId) {

        // On a mismatch the match is ended and no heartbeat is sent.
        if (!matchId.equals(getMatchInfo(activity).getId())) {
            handleMatchIdError(activity, matchId);
            return;

        }

        // Same per-match caching as the two-argument overload.
        if (heartbeatPreferences == null) {
            heartbeatPreferences = new HeartbeatPreferences(activity);
        }

        if (!heartbeatPreferences.enabled) {
            return;
        }

        long now = new Date().getTime();
        if (heartbeatPreferences.isHeartbeatDue(now)) {
            ApiClient api =  LanravoApplicationDelegate.getApiClient();

            UserApi.HeartbeatScore heartbeatScore = new UserApi.HeartbeatScore();
            heartbeatScore.score = score;
            heartbeatScore.reportedAt = DateUtils.getPreciseUtcDatetimeAsString();
            LanravoUserPreferences userPrefs = LanravoUserPreferences.instance(activity.getApplicationContext());
            api.user().createHeartbeatScore(
                    userPrefs.getUser().getId(),
                    LanravoContext.getCurrentMatch().getId(),
                    LanravoContext.getCurrentMatch().getPlayerByUser(userPrefs.getUser()).getId(),
                    heartbeatScore,
                    new Callback<Heartbeat>() {
                        @Override
                        public void success(Heartbeat heartbeat, Response response) {
                            return;
                        }
                        @Override
                        public void failure(RetrofitError error) {
                            return;
                        }
                    });

            heartbeatPreferences.lastReportedTime = now;
        }
    }

    /**
     * Add/Register a Push Token as a push token to receive Lanravo Push Notifications.
     *
     * @param context       {@code Context} passed on to the push registration.
     * @param pushToken     {@code String} the token designated to a device that receives
     *                      push messages.
     */
    public static void registerPushToken (Context context, String pushToken) {
        PushRegistrationService.register(context, pushToken);
    }
}
