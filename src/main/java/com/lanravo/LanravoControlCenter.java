/*
 * Singleton that starts the SDK, fetches game settings, and routes end-of-match score reports.
 * initialize builds a Dagger subcomponent to fill the injected fields, runs integration
 * verification, then fetches settings, retrying network failures before reporting success or a
 * disabled mode to an InitializationListener. A successful fetch stores the settings, fires the
 * one-shot setup listeners and marks launch requirements as met. reportScores picks a path from
 * the current match's sync type: local and custom sync submit or abort directly, while Lanravo
 * server sync waits on the tournament sync bridge or submits and then polls until scores are
 * reported. create must run before get returns non-null, and initialize must run before any
 * injected field is read.
 */
package com.lanravo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.GsonBuilder;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.LanravoApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.Match;
import com.lanravo.model.SettingCell;
import com.lanravo.model.Tournament;
import com.lanravo.model.User;
import com.lanravo.push.local.LocalNotificationReceiver;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.security.ReportScoreManager;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.sync.YojimboSyncBridge;
import com.lanravo.util.AbortObserver;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.IntegrationVerification;
import com.lanravo.util.ReplayUtil;
import com.lanravo.util.LanravoConstants;
import com.lanravo.util.deeplink.DeepLinkUtil;

import dagger.BindsInstance;
import dagger.Subcomponent;

import java.io.IOException;
import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;
import javax.inject.Scope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

/**
 * Implements the delegate's initializer contract so the application component can build this
 * class's own subcomponent and inject it.
 */
public final class LanravoControlCenter
		implements LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, LanravoControlCenter>
{
	private static final String LOG_TAG = "LANRAVO_CONTROL_CENTER";
	/**
	 * Used three ways: as the submit delay on the local path, as the polling interval while
	 * waiting for synced scores, and as the re-post interval in routeReportResult.
	 */
	private static final int REPORT_DELAY_MS = 500;
	/**
	 * retryCount starts at 0 and is incremented before each retry, so a run of network failures
	 * makes at most three settings calls before onError.
	 */
	private static final int MAX_RETRIES = 2;
	private static final int RETRY_DELAY_MS = 1000;
	/**
	 * Setting key looked for in the body of a 403 settings response.
	 */
	private static final String OUT_OF_DATE_PROMPT_KEY = "out.of.date.prompt";

	/**
	 * Set once by create and kept for the process lifetime, together with everything injected into
	 * it.
	 */
	@SuppressLint("StaticFieldLeak")
	private static LanravoControlCenter instance;

	private SharedPreferences preferences;

	/**
	 * Set to true only in applySettings and never reset here.
	 */
	private boolean launchRequirementsMet = false;
	/**
	 * Starts true and can be overwritten only by readOutOfDatePrompt. It stays set across later
	 * failures and decides which disabled mode handleSettingsFailure reports.
	 */
	private boolean showOutOfDatePrompt = true;
	/**
	 * Counts consecutive retryable settings failures. It is reset to 0 only when
	 * handleSettingsFailure gives up.
	 */
	private int retryCount = 0;
	/**
	 * Cleared just before each Lanravo-sync submit and set once polling sees the scores reported.
	 * routeReportResult keeps re-posting results while it is false.
	 */
	private boolean scoresAlreadyReported = false;

	// Default listener for handling the HashMap report results
	private final ReportScoreManager.ReportScoreListener defaultReportListener = new ReportScoreManager.ReportScoreListener() {
		@Override
		public void onReportResult(HashMap results)
		{
			// A null result is only logged, so JS receives no event for a failed submission.
			if (results == null) {
				// With a null argument, %s formats as the text "null".
				ContraUtils.log(LOG_TAG, "d", String.format(Locale.getDefault(), "SubmitScore for Match Failed: %s", results));
			} else {
				// Convert the HashMap result to JSON and send it to JS
				LanravoControlCenter.this.reactController.emit(
						"DisplayMatchResults",
						new GsonBuilder().serializeNulls().create().toJson(results)
				);
			}
		}
	};

	@Inject
	@NonNull
	LanravoReactNativeController reactController;
	@Inject
	@NonNull
	PreferencesManager.LanravoManager preferencesManager;
	@Inject
	@NonNull
	DeviceUtils deviceUtils;
	@Inject
	@NonNull
	ReportScoreManager reportScoreManager;
	@Inject
	@NonNull
	LanravoApi lanravoApi;
	@Inject
	@NonNull
	DeepLinkUtil deepLinkUtil;
	@Inject
	@NonNull
	IntegrationVerification integrationVerification;
	@Inject
	@Named("Current")
	@Nullable
	Provider<Activity> currentActivityProvider;

	/**
	 * Assigned at the start of initialize, before any settings callback can run, because both
	 * applySettings and handleSettingsFailure call it unchecked.
	 */
	InitializationListener initializationListener;
	private Component daggerComponent;
	/**
	 * Static copy of the stored settings, refreshed after each successful fetch.
	 */
	private static Map<String, String> settings;

	public interface RequiredSetupListener
	{
		void onRequirementsComplete();
	}

	/**
	 * One-shot list, emptied after notification. A listener added after settings arrive is not
	 * called unless a later fetch succeeds.
	 */
	private List<RequiredSetupListener> requirementsListeners = new ArrayList<>();

	/**
	 * Initialization listener interface to notify the client about success or failure of sdk initialization.
	 */
	public interface InitializationListener
	{
		public void onSuccess();
		public void onError(String message, LanravoConstants.AppDisabledMode appDisabledMode);
	}

	/**
	 * Returns null when no activity is current or it is not a FragmentActivity. findFragmentByTag
	 * accepts that null.
	 */
	private FragmentManager currentFragmentManager() {
		Activity currentActivity = currentActivityProvider.get();
		if (currentActivity != null && currentActivity instanceof FragmentActivity) {
			return ((FragmentActivity) currentActivity).getSupportFragmentManager();
		}

		return null;
	}

	private LanravoControlCenter(Context baseContext)
	{
		preferences = PreferenceManager.getDefaultSharedPreferences(baseContext);
	}

	/**
	 * Only the first call creates the instance. Later calls ignore their context.
	 */
	public static void create(Context baseContext)
	{
		if (instance == null) {
			instance = new LanravoControlCenter(baseContext);
		}
	}

	/**
	 * Pending only when a tournament exists, the current match uses Lanravo server sync, and the
	 * tournament has not finished syncing.
	 */
	private boolean isTournamentSyncPending()
	{
		Tournament tournament = LanravoContext.getCurrentTournament();
		Match match = LanravoContext.getCurrentMatch();

		return tournament != null && match.isLanravoServerSync() && !tournament.isSyncCompleted();
	}

	private void releaseStaleAssets() {
		reactController.releaseStaleAssets();
	}

	private void startSettingsFetch() {
		fetchGameSettings();
	}

	private boolean isServerSyncMatch()
	{
		Match match = LanravoContext.getCurrentMatch();

		return match != null && match.isLanravoServerSync();
	}

	public static LanravoControlCenter get()
	{
		return instance;
	}

	/**
	 * Each listener runs once, in the order it was added, and then the list is emptied.
	 */
	private void notifyRequirementsComplete() {
		for (RequiredSetupListener requiredSetupListener : requirementsListeners) {
			requiredSetupListener.onRequirementsComplete();
		}
		requirementsListeners.clear();
	}

	public void addRequirementsListener(RequiredSetupListener listener) {
		requirementsListeners.add(listener);
	}

	@SuppressLint("PrivateResource")
	void launchHomeActivity(@NonNull Activity activity)
	{
		Intent homeIntent = new Intent(activity, HomeActivity.class);
		// The thread's context class loader is used when the extras, including the current match,
		// are unparcelled.
		homeIntent.setExtrasClassLoader(Thread.currentThread().getContextClassLoader());
		homeIntent.putExtra("plow_type", 123);
		homeIntent.putExtra("plow_match", LanravoContext.getCurrentMatch());
		activity.runOnUiThread(() -> launchWithFade(activity, homeIntent));
	}

	public void cancelUnfinishedGameNotification(Activity activity) {

		Intent notificationReceiverIntent = new Intent(activity, LocalNotificationReceiver.class);
		// AlarmManager cancels only the alarm whose PendingIntent matches this receiver intent and
		// its request code.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, LocalNotificationReceiver.REQUEST_CODE, notificationReceiverIntent, 0);

		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * @return true once the SDK has received settings from the server.
	 */
	public boolean hasLaunchRequirements()
	{
		return launchRequirementsMet;
	}

	public void initialize(Activity activity, InitializationListener listener)
	{
		// Stored first so the verification and settings paths below can report through it.
		initializationListener = listener;

		// Init Dagger subcomponent regardless of Integration Verification success or failure
		LanravoApplicationDelegate.initDagger(activity);
		// Must precede verify, because integrationVerification is an injected field and is null
		// until this call.
		instance.inject(
				LanravoApplicationDelegate.getComponent(),
				instance
		);

		// Early-return if Integration Verification fails
		if (!integrationVerification.verify(listener)) {
			// Settings are not fetched, so hasLaunchRequirements stays false. The listener is
			// handed to verify for any reporting.
			return;
		}

		// Integration Verification Success
		startSettingsFetch();
	}

	public void processDeepLinkIntent(Intent intent) {
		deepLinkUtil.processDeepLinkIntent(intent);
    }

    /**
     * Also the target of the delayed retries scheduled by handleSettingsFailure.
     */
    public void retryFetchSettings() {
        fetchGameSettings();
    }

    public void showInitializationFailureDialog(Activity activity, String message) {
        // Without AppCompat support the message is shown as a toast and the activity finishes at
        // once.
        if (!(activity instanceof AppCompatActivity)) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            activity.finish();
            return;
        }

        GeneralAlertDialog errorDialog = GeneralAlertDialog.newInstance(message, false, true);
        // The listener is set through a static setter on the dialog class, not on this instance.
        // Both buttons finish the activity.
        GeneralAlertDialog.setListener(new InitializationFailureDialog(activity));
        errorDialog.show(((AppCompatActivity) activity).getSupportFragmentManager());
    }

	/**
	 * Custom-sync matches take the same path as unsynced ones.
	 */
	private void reportScoresCustomSync(@NonNull Activity activity, BigDecimal score, @NonNull ReportScoreManager.ReportScoreListener reportListener) {
		reportScoresLocally(activity, score, reportListener);
	}

	private void reportScoresLanravoSync(@NonNull Activity activity, BigDecimal score, @NonNull ReportScoreManager.ReportScoreListener reportListener) {
		// Otherwise the yojimbo client is disconnected for server-sync matches, the score is
		// submitted with no delay, and polling starts on the main looper.
		if (isTournamentSyncPending()) {
			syncMatchCompletion(activity, score, reportListener);
		} else {
			shutdownYojimboIfNeeded();
			submitScore(activity, score);
			// Cleared before polling so results that arrive early are held by routeReportResult
			// instead of being shown at once.
			scoresAlreadyReported = false;
			pollScoreSync(new Handler(Looper.getMainLooper()), activity, reportListener);
		}
	}

	@Override
	public void inject(LanravoApplicationDelegate.AppComponent appComponent,
					   LanravoControlCenter controlCenter) {
		// Binds this instance into the subcomponent, then uses that subcomponent to fill the
		// injected fields.
		daggerComponent = appComponent
				.controlCenterBuilder()
				.controlCenter(controlCenter)
				.controlModule(new ControlModule())
				.build();

		daggerComponent.inject(this);
	}

	private void reportScoresLocally(@NonNull final Activity activity, @Nullable final BigDecimal score, @NonNull final ReportScoreManager.ReportScoreListener reportListener)
	{
		submitOrAbortScore(activity, score, REPORT_DELAY_MS);
		// The listener is told scores were reported right away, without waiting for the submission
		// that runs 500 ms later.
		reportListener.onScoresReported();
	}

	// Make a network call to get game settings, passing in a callback
	private void fetchGameSettings() {

		lanravoApi.getSettings(new Callback<SettingCell[]>() {
			@Override
			public void failure(RetrofitError error) {
				ContraUtils.log(
						LOG_TAG, "e", String.format(
								Locale.getDefault(),
								"Error getting Game Settings: msg: %s, response: %s, url: %s, successType: %s, cause: %s",
								error.getMessage(),
								error.getResponse(),
								error.getUrl(),
								error.getSuccessType(),
								error.getCause()
						)
				);

				// A 403 reads the out-of-date flag from the response body and counts as forbidden.
				// Any other failure is retryable only when Retrofit classifies it as a NETWORK
				// error.
				if (error.getResponse() != null && error.getResponse().getStatus() == 403) {
					LanravoControlCenter.this.readOutOfDatePrompt(error.getResponse().getBody());
					LanravoControlCenter.this.handleSettingsFailure(true, false);
				} else {
					LanravoControlCenter.this.handleSettingsFailure(false, error.getKind() == RetrofitError.Kind.NETWORK);
				}
			}

			@Override
			public void success(SettingCell[] settings, Response response) {
				LanravoControlCenter.this.applySettings(settings);
			}
		});
	}

	/**
	 * Reads only the first line of the body and parses it as a JSON array of key/value objects,
	 * stopping at the first matching key.
	 */
	private void readOutOfDatePrompt(TypedInput body) {
		try {
			Scanner scanner = new Scanner(body.in());
			String bodyStr = "";

			if (scanner.hasNextLine()) {
				bodyStr = scanner.nextLine();
			}
			scanner.close();

			// An empty or non-array body, or an entry without a key or value, throws
			// JSONException. This is caught and leaves the flag unchanged.
			JSONArray settings = new JSONArray(bodyStr);
			for (int i = 0; i < settings.length(); i++) {
				JSONObject settingObj = settings.getJSONObject(i);
				String key = settingObj.getString("key");
				String value = settingObj.getString("value");
				if (key.equals(OUT_OF_DATE_PROMPT_KEY)) {
					// Boolean.valueOf returns true only for "true" in any letter case. Any other
					// value turns the prompt off.
					showOutOfDatePrompt = Boolean.valueOf(value);
					return;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void reportScoresAfterSync(Activity activity, BigDecimal score, ReportScoreManager.ReportScoreListener reportListener) {
		reportScores(activity, score, reportListener);
	}
	private void syncMatchCompletion(@NonNull Activity activity, BigDecimal score, @NonNull ReportScoreManager.ReportScoreListener reportListener) {
		// When the bridge calls back, the callback re-enters reportScores, so the sync type of the
		// current match is checked again at that point.
		YojimboSyncBridge.handleMatchCompleted(() -> reportScoresAfterSync(activity, score, reportListener));
	}

	private void shutdownYojimboIfNeeded()
	{
		if (isServerSyncMatch()) {
			ContraUtils.log(LOG_TAG, "d", "Lanravo received match completion. Shutting down yojimbo...");

			YojimboSyncBridge.disconnectClient();
		}
	}

	/**
	 * Keeps asking the manager for synced scores and rescheduling itself every 500 ms until
	 * areScoresReported is true. Only then is onScoresReported called and the flag set.
	 */
	private void pollScoreSync(@NonNull final Handler handler, @NonNull final Activity activity, @NonNull final ReportScoreManager.ReportScoreListener reportListener) {
		if (reportScoreManager.areScoresReported()) {
			reportListener.onScoresReported();
			scoresAlreadyReported = true;
		} else {
			reportScoreManager.fetchSyncScores(activity);
			handler.postDelayed(() -> retryScoreSync(handler, activity, reportListener), LanravoControlCenter.REPORT_DELAY_MS);
		}
	}

	/**
	 * Feeds results back into routeReportResult, making a 500 ms loop. For example, results that
	 * arrive while the flag is false are re-posted each interval until polling sets it, then go to
	 * defaultReportListener and are emitted.
	 */
	private void postReportResult(final HashMap results)
	{
		routeReportResult(results);
	}

	private void applySettings(SettingCell[] settings) {
        // Listeners run before the settings are saved and before launchRequirementsMet is set, so
        // hasLaunchRequirements still returns false inside their callbacks.
        notifyRequirementsComplete();
        preferencesManager.updateSettings(settings);
        LanravoControlCenter.settings = preferencesManager.getSettings();
        launchRequirementsMet = true;
        releaseStaleAssets();
        initializationListener.onSuccess();
    }

    private void handleSettingsFailure(boolean isForbidden, boolean isNetworkError) {
        LanravoConstants.AppDisabledMode disabledMode = null;

        // Example: the first network failure (retryCount 0) retries, the second (1) retries, and
        // the third (2) falls through to onError.
        if (isNetworkError && !isForbidden && retryCount < MAX_RETRIES) {
            retryCount++;
            ContraUtils.log(LOG_TAG, "w", "Settings call failed, retrying. Retry count: " + retryCount);
            // The Handler is bound to the looper of the thread running the failure callback.
            new Handler().postDelayed(this::retryFetchSettings, RETRY_DELAY_MS);
        } else {
            retryCount = 0;
            // Forbidden with the prompt on gives BINARY_DISABLED_MODE. Once the prompt is off,
            // every failure gives FORCE_UPDATE_DISABLED. Everything else, including non-network
            // errors and exhausted retries, gives NO_NETWORK_MODE.
            if (showOutOfDatePrompt && isForbidden) {
                disabledMode = LanravoConstants.AppDisabledMode.BINARY_DISABLED_MODE;
            } else if (!showOutOfDatePrompt) {
                disabledMode = LanravoConstants.AppDisabledMode.FORCE_UPDATE_DISABLED;
            } else {
                disabledMode = LanravoConstants.AppDisabledMode.NO_NETWORK_MODE;
            }
            initializationListener.onError("Settings fetch failed", disabledMode);
        }
    }

	private Fragment findFragmentByTag(FragmentManager fm, String tag)
	{
		return fm != null ? fm.findFragmentByTag(tag) : null;
	}

	private static void launchWithFade(Activity activity, Intent intent) {
		// The result comes back to this activity's onActivityResult under request code START_LANRAVO_CODE.
		activity.startActivityForResult(intent, Lanravo.START_LANRAVO_CODE);
		// Replaces the default activity transition with a fade in and fade out.
		activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
	}

	/**
	 * Stops the replay, clears the current match, cancels the unfinished-game alarm and sends the
	 * previous orientation.
	 */
	void endMatchCleanup(@NonNull final Activity activity) {
		ReplayUtil.stopReplay();
		LanravoContext.clearCurrentMatch();
		cancelUnfinishedGameNotification(activity);
		deviceUtils.sendPreviousOrientation();
	}

	void prepareForReport(Activity activity) {
		LanravoApplicationDelegate.registerDaggerActivity(activity);
	}

	// region Score Reporting

	void reportScores(@NonNull final Activity activity, BigDecimal score, @NonNull final ReportScoreManager.ReportScoreListener reportListener)
	{
		// With no current match nothing is submitted and reportListener is never called.
		Match match = LanravoContext.getCurrentMatch();

		if (match != null) {
			if (match.isLanravoServerSync()) {
				reportScoresLanravoSync(activity, score, reportListener);
			} else if (match.isCustomServerSync()) {
				reportScoresCustomSync(activity, score, reportListener);
			} else {
				reportScoresLocally(activity, score, reportListener);
			}
		}
	}

	private void retryScoreSync(final Handler handler, @NonNull final Activity activity, @NonNull final ReportScoreManager.ReportScoreListener reportListener)
	{
		pollScoreSync(handler, activity, reportListener);
	}

	private void submitScore(@NonNull final Activity activity, @Nullable final BigDecimal score)
	{
		// Zero delay, unlike the 500 ms used by reportScoresLocally.
		submitOrAbortScore(activity, score, 0);
	}

	private void submitOrAbortScore(@NonNull final Activity activity, @Nullable final BigDecimal score, final int delay) {
		AbortObserver abortObserver = AbortObserver.getInstance();
		Match currentMatch = LanravoContext.getCurrentMatch();
		User user = LanravoUserPreferences.instance(activity).getUser();

		// With no match or no stored user nothing is sent and no listener fires.
		if (currentMatch != null && user != null) {
			ReportScoreManager.ReportScoreListener listener = createReportListener(currentMatch.isLanravoServerSync());

			// A null score is sent as an abort, carrying the observer's abnormal-abort type.
			if (score != null) {
				reportScoreManager.submit(user, currentMatch, score, listener, delay);
			} else {
				reportScoreManager.abort(user, currentMatch, listener, delay, abortObserver.getAbnormalAbortType());
			}
		}
	}

	/**
	 * Unsynced matches share defaultReportListener, which emits at once. Server-sync matches get a
	 * listener that goes through routeReportResult so the result can wait for polling.
	 */
	private ReportScoreManager.ReportScoreListener createReportListener(Boolean isServerSync)
	{
		if (!isServerSync) { return defaultReportListener; }

		return new ReportScoreManager.ReportScoreListener() {
			@Override
			public void onReportResult(HashMap results) {
				LanravoControlCenter.this.routeReportResult(results);
			}
		};
	}

	private void routeReportResult(final HashMap results)
	{
		// Null results, or any results after polling has finished, go straight to
		// defaultReportListener.
		if (results != null && !scoresAlreadyReported) {
			new Handler(Looper.getMainLooper()).postDelayed(() -> postReportResult(results), LanravoControlCenter.REPORT_DELAY_MS);
		} else {
			defaultReportListener.onReportResult(results);
		}
	}
	// endregion Score Reporting

	static class InitializationFailureDialog implements GeneralAlertDialog.NoticeDialogListener {
		private final Activity activity;

		InitializationFailureDialog(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onDialogNegativeClick(DialogFragment dialog) {
			this.activity.finish();
		}

		@Override
		public void onDialogPositiveClick(DialogFragment dialog) {
			this.activity.finish();
		}
	}

	@dagger.Module
	class ControlModule {}

	@Subcomponent(modules = ControlModule.class)
	@ControlCenterScope
	public interface Component {
		@Subcomponent.Builder
		interface Builder {
			Component.Builder controlModule(ControlModule controlModule);
			/**
			 * Makes this control center instance injectable inside the subcomponent.
			 */
			@BindsInstance Builder controlCenter(LanravoControlCenter controlCenter);
			Component build();
		}
		void inject(LanravoControlCenter controlCenter);
	}

	/**
	 * Scope annotation applied to the control center's subcomponent.
	 */
	@Scope
	@Retention(RetentionPolicy.RUNTIME)
	@Documented
	@interface ControlCenterScope {
	}
}
