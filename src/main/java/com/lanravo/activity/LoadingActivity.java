package com.lanravo.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;

import com.lanravo.R;
import com.lanravo.BuildConfig;
import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.LanravoControlCenter;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.model.MoPubAdUnits;
import com.lanravo.model.OTAConfig;
import com.lanravo.model.SettingCell;
import com.lanravo.mopub.mobileads.AdProviderMoPub;
import com.lanravo.mopub.mobileads.FTUEInterstitialDelegate;
import com.lanravo.mopub.mobileads.MoPubErrorCode;
import com.lanravo.mopub.mobileads.MoPubInterstitial;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.react.modules.ReactStyleManagerModule;
import com.lanravo.security.DeviceState;
import com.lanravo.storage.FileUpdateFailedException;
import com.lanravo.storage.FileUpdateProgressReceiver;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.tracking.TrackManager;
import com.lanravo.util.AbortObserver;
import com.lanravo.util.AppUtils;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.GameUtils;
import com.lanravo.util.ImagePrefetcher;
import com.lanravo.util.LanravoConstants;
import com.lanravo.util.LanravoStyleManager;
import com.squareup.picasso.Picasso;

import dagger.BindsInstance;
import dagger.Subcomponent;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import javax.inject.Inject;
import javax.inject.Scope;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

/**
 * Startup screen that runs the loading chain in a fixed order: initial settings, then reuse or
 * creation of a user, a settings refetch for new users, OTA config, theme, OTA bundle, image
 * prefetch list and images, then ad units and an optional interstitial preload, and finally the
 * next activity. Only failures of initial settings or user creation stop at the error screen;
 * every other step moves on once it is skipped or out of retries.
 */
public class LoadingActivity extends LanravoInternalActivity implements
		LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, LoadingActivity> {

	private final String TAG = "LoadingActivity";

	private boolean hasLaunchedLanravo = false;

	private ProgressBarController progressBarController;

	private final int QUICK_PROGRESS_TICK_MS = 10;

	private String MOPUB_AD_KEY = "ftue_video";

	@Inject
	@NonNull
	public ApiClient mApiClient;

	@Inject
	@NonNull
	public LanravoApi mLanravoApi;

	@Inject
	@NonNull
	LanravoReactNativeController mLanravoReactNativeController;

	@Inject
	public ImagePrefetcher mImagePrefetcher;

	private static final int MAX_RETRIES_PER_STEP = 3;

	/**
	 * Shared by every step. Most success callbacks reset it to 0, and shouldRetryStep resets it
	 * when it gives up.
	 */
	private int retryCount = 0;
	/**
	 * True once an account was created during this load. It forces WelcomeActivity.
	 */
	private boolean didCreateUser = false;
	/**
	 * Set by the last step on every path. onResume then launches the next activity instead of
	 * rerunning setup.
	 */
	public boolean loadFinished = false;
	public boolean interstitialLoaded;

	private Component mLoadingActivityComponent;
	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null when no loading screen
	 * is alive.
	 */
	private static LoadingActivity mLoadingActivity;
	/**
	 * True only between onResume and onPause. Completion callbacks launch the next activity only
	 * while it is set; otherwise onResume launches it through loadFinished.
	 */
	private boolean canLaunchNewActivity;

	private Context getContext() {
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must come first: inject reads the app component from the delegate.
		LanravoApplicationDelegate.initDagger(this);
		inject(LanravoApplicationDelegate.getComponent(), this);
		super.onCreate(savedInstanceState);
		// The layout must be set before setupBackground, setupFont and ProgressBarController look
		// up their views.
		setContentView(R.layout.fragment_loading_activity);
		setupBackground();
		setupFont();
		//We use a delegate class to increment progress as we proceed through each major startup step
		progressBarController = new ProgressBarController(this);
		progressBarController.setProgressBar(0);
		// Keeps the screen on while loading runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ContraUtils.log(TAG, "d", "onCreate finished");
		LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("OTA_START");

		mLoadingActivity = this;
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, @Nullable final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 4875 is the request code that launchErrorActivity uses. On return the app either exits
		// or restarts setup from scratch after 200 ms.
		if (requestCode == 4875) {
			if (LanravoPreferences.instance(this).isExitAllowed()) {
				GameUtils.exitLanravo(this);
			} else {
				new Handler().postDelayed(this::retrySetupLanravo, 200);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLoadingActivity = null;
	}

	/**
	 * Retrieve the static reference of the LoadingActivity.
	 *
	 * @return the LoadingActivity or null if none is alive
	 */
	public static LoadingActivity getInstance() {
		return mLoadingActivity;
	}

	@Override
	public void onBackPressed() {
		// Back sends the task to the background instead of finishing the loading screen.
		this.moveTaskToBack(true);
	}

	/**
	 * Launches the next activity when loading has finished and the activity is resumed
	 */
	private void proceedAfterLoad() {
		launchNextActivity();
	}

	/**
	 * Launches the next activity when loading finishes while the activity is in the foreground
	 */
	private void proceedAfterLoadDelayed() {
		launchNextActivity();
	}

	/**
	 * Clears the flag that allows launching the next activity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		this.canLaunchNewActivity = false;
	}

	/**
	 * Proceeds to the next activity if loading has finished, otherwise starts the setup.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		this.canLaunchNewActivity = true;
		// Loading already finished while paused, so only the launch is left. The return keeps
		// setup from running again.
		if (loadFinished) {
			//We are resuming the activity, so proceed with a slight delay
			new Handler().postDelayed(this::proceedAfterLoad, 100);
			if (interstitialLoaded) {
				AdProviderMoPub.onDestroy();
			}
			return;
		}

		//Fade the container in if its opacity is 0
		ViewGroup container = findViewById(R.id.container);
		// The fade runs only when the container is fully transparent: 300 ms, after a 500 ms
		// delay.
		if (container.getAlpha() == 0f) {
			ObjectAnimator animator = ObjectAnimator.ofFloat(container, "alpha", 1f);
			animator.setDuration(300).setStartDelay(500);
			animator.start();
		}

		// A no-op after the first call, because of hasLaunchedLanravo.
		setupLanravo();
	}

	@Override
	public void inject(LanravoApplicationDelegate.AppComponent appComponent, @NonNull LoadingActivity injectedActivity) {
		mLoadingActivityComponent = appComponent
				.loadingActivityBuilder()
				.loadingActivity(injectedActivity)
				.activityModule(new ActivityModule())
				.build();
		mLoadingActivityComponent.inject(this);
	}

	/**
	 * Sets the font used in the layout
	 */
	private void setupFont() {
		TextView lanravoText = findViewById(R.id.loading_lanravo_text);
		TextView poweredText = findViewById(R.id.loading_powered_text);
		Typeface typeFace = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/SuiGeneris.ttf");
		lanravoText.setTypeface(typeFace);
		poweredText.setTypeface(typeFace);
	}

	/**
	 * Sets the background image from the style manager
	 */
	private void setupBackground() {
		//Load the background image
		ImageView backgroundImage = findViewById(R.id.loading_background_image);
		// The background may be a Drawable or a Uri. Any other value, including null, leaves the
		// image unset. A Uri loads asynchronously.
		Object backgroundSource = LanravoStyleManager.getBackground(this);
		if (backgroundSource instanceof Drawable) {
			if (backgroundImage != null) {
				backgroundImage.setBackground((Drawable) backgroundSource);
			}
		} else if (backgroundSource instanceof Uri && backgroundImage != null) {
			Picasso.get()
					.load((Uri) backgroundSource)
					.into(backgroundImage);
		}

		ImageView backgroundOpacity = findViewById(R.id.loading_opacity);
		// The overlay stays at 75% opacity over the background.
		backgroundOpacity.setAlpha(0.75f);
	}

	/**
	 * ProgressSteps represent the begin and end progress through each major loading step, as well as the size of the step in progress points
	 */
	enum ProgressSteps {
		INITIAL_SETTINGS(0, 9),
		CREATE_USER(10, 19),
		NEW_USER_SETTINGS(20, 29),
		OTA_CONFIG(30, 39),
		THEME(40, 49),
		OTA(50, 74),
		IMAGES(75, 99);

		int start;
		int end;
		int size;

		ProgressSteps(int start, int end) {
			this.start = start;
			this.end = end;
			this.size = end - start;
		}
	}

	@Override
	public void navigateTo(Fragment fragment) {
		// No-op
		ContraUtils.log(TAG, "d", String.format("navigateTo(%s) -> NULL OP", fragment.getClass().getSimpleName()));
	}


	/**
	 * Every setter posts to the UI thread. setProgressBar jumps to a value; slowSetProgressBar
	 * walks to it one point per tick.
	 */
	private class ProgressBarController {
		private ProgressBar progressBar;
		private TextView progressText;
		private int currentImageCount;
		private int totalImageCount;
		private LoadingActivity activity;

		ProgressBarController(LoadingActivity activity) {
			this.activity = activity;
			setupProgressBar();
		}

		/**
		 * Called from onInitialize, before any image is counted.
		 */
		private void setTotalImageCount(int total) {
			totalImageCount = total;
			currentImageCount = 0;
		}

		private void setupProgressBar() {
			progressText = activity.findViewById(R.id.loading_progress);
			progressBar = activity.findViewById(R.id.loading_progress_bar);
			progressBar.setProgressTintList(ColorStateList.valueOf(Color.WHITE));
		}

		/**
		 * Step the progress bar forward one point per delay until it passes the given progress,
		 * or until it reaches 100%, then run the next step task
		 *
		 * @param progress
		 * @param delay
		 * @param nextStepTask
		 */
		private void slowSetProgressBar(final int progress, final int delay, Runnable nextStepTask) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (stepProgress(progress)) {
								new Handler().postDelayed(this, delay);
							} else {
								if (nextStepTask != null) {
									nextStepTask.run();
								}
							}
						}
					}, delay);
				}
			});
		}

		private boolean stepProgress(int targetProgress) {
			// Stops only once the bar is past the target, which is why the last tick leaves it at
			// target + 1.
			if (progressBar.getProgress() > targetProgress) return false;

			int newProgress = progressBar.getProgress() + 1;
			// 100 is left to setProgressBar(100), which is called only when loading is finished.
			if (newProgress >= 100) return false;
			progressBar.setProgress(newProgress);
			progressText.setText(newProgress + "%");
			return true;
		}

		private void setProgressBar(final int newProgress) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Values outside 0..100 are ignored without any feedback.
					if (newProgress > 100 || newProgress < 0) return;
					progressBar.setProgress(newProgress);
					progressText.setText(newProgress + "%");
				}
			});
		}

		/**
		 * Increment the progress bar based on the size of the step and the progress value passed in (between 0 and 100)
		 *
		 * @param progressStep
		 */
		private void incrementProgress(ProgressSteps progressStep, int progress) {
			switch (progressStep) {
				case INITIAL_SETTINGS: {
					setProgressBar(ProgressSteps.INITIAL_SETTINGS.end);
					break;
				}
				case CREATE_USER: {
					setProgressBar(ProgressSteps.CREATE_USER.end);
				}
				case NEW_USER_SETTINGS: {
					setProgressBar(ProgressSteps.NEW_USER_SETTINGS.end);
					break;
				}
				case OTA_CONFIG: {
					setProgressBar(ProgressSteps.OTA_CONFIG.end);
					break;
				}
				case THEME: {
					int progressDiff = (progress * ProgressSteps.THEME.size) / 100;
					setProgressBar(ProgressSteps.THEME.start + progressDiff);
					break;
				}
				case OTA: {
					int progressDiff = (progress * ProgressSteps.OTA.size) / 100;
					setProgressBar(ProgressSteps.OTA.start + progressDiff);
					break;
				}
				case IMAGES: {
					currentImageCount++;
					int progressDiff = (currentImageCount * ProgressSteps.IMAGES.size) / totalImageCount;
					setProgressBar(ProgressSteps.IMAGES.start + progressDiff);
					break;
				}
			}
		}
	}

	/**
	 * Dagger subcomponent that injects this activity.
	 */
	@LoadingActivityScope
	@Subcomponent(modules = ActivityModule.class)
	public interface Component {
		@Subcomponent.Builder
		interface Builder {
			@BindsInstance
			Builder loadingActivity(LoadingActivity loadingActivity);

			Builder activityModule(ActivityModule activityModule);

			Component build();
		}

		void inject(LoadingActivity loadingActivity);
	}

	@dagger.Module
	public class ActivityModule {
	}

	/**
	 * Scope of the loading activity's component.
	 */
	@Scope
	@Documented
	@Retention(RetentionPolicy.RUNTIME)
	@interface LoadingActivityScope {
	}

	/**
	 * Initializes tracking, launch preferences and the startup checks
	 */
	private void initializeServicesAndPrefs() {
		Lanravo.mIsLanravoActivityInForeground = true;

		TrackManager.initTracker(getApplicationContext());
		handleLaunchPrefs(this);
		AbortObserver.getInstance().checkForAbortedStates(this);

		//Cancel any outstanding notifications we have received
		LanravoControlCenter.get().cancelUnfinishedGameNotification(this);

		// Check for variables and environment
		if (AppUtils.checkVariables(this).size() == 0) {
			AppUtils.checkEnvironment(this);
			AppUtils.checkAppCodeVersion(this);
		}

		LanravoApplicationDelegate.getDeviceUtils().sendPreviousOrientation();
	}

	private void handleLaunchPrefs(Activity activity) {
		LanravoPreferences prefs = LanravoPreferences.instance(activity);
		LanravoUserPreferences userPrefs = LanravoUserPreferences.instance(activity);

		prefs.setCurrentPresentationOrientation(null);
		prefs.setLastKnownServerUrl(prefs.getServerUrl());
		prefs.setLastKnownGameId(prefs.getGameId());
		prefs.setLastKnownVersionCode(BuildConfig.VERSION_NAME);

		// "YES" in any letter case marks the FTUE as seen; any other value leaves it unchanged.
		if (prefs.getSkipFTUE().equalsIgnoreCase("YES")) {
			userPrefs.setSeenFTUE(true);
		}
	}

	/**
	 * Entry point for launch lanravo. Initializes the control center and sets callbacks for when it is done
	 */
	private void setupLanravo() {
		// hasLaunchedLanravo is set right after initialize is called, not when its callbacks fire.
		// A resume during initialization therefore does not start a second one.
		if (hasLaunchedLanravo) {
			// lanravo already set up
			return;
		}
		DeviceState.assess(LanravoPreferences.instance(this), this, false);
		LanravoControlCenter.create(this);
		LanravoControlCenter lanravoControlCenter = LanravoControlCenter.get();

		//Progress 1% when we fire initial settings
		progressBarController.slowSetProgressBar(1, QUICK_PROGRESS_TICK_MS, null);

		lanravoControlCenter.initialize(this, new LanravoControlCenter.InitializationListener() {
			/**
			 * Callback after settings check if the user is logged in.
			 * 		If there is one, it fetches the OTA config and subsequent OTA files. Then it get the latest info for the MoPub ad units, then preloads the video for the launch screen
			 * 		If the user is not logged in, We create a user and proceed to the next flow, refetching settings for pre-segmentation (we refresh the OTA config and ota files from there).
			 */
			@Override
			public void onSuccess() {
				ContraUtils.log(TAG, "d", "Initial Settings Success");
				initializeServicesAndPrefs();
				if (isUserLoggedIn()) {
					// The user already logged in
					ContraUtils.log(TAG, "d", "User is currently logged in, going to OTA download");
					didCreateUser = false;
					// The walk does not block. The next step starts right away while the bar
					// animates.
					progressBarController.slowSetProgressBar(ProgressSteps.INITIAL_SETTINGS.end, QUICK_PROGRESS_TICK_MS, null);
					fetchOtaConfig();
				} else {
					ContraUtils.log(TAG, "d", "No user currently logged in, creating a new user account");
					progressBarController.slowSetProgressBar(ProgressSteps.INITIAL_SETTINGS.end, QUICK_PROGRESS_TICK_MS, null);
					createNewUser();
				}
			}

			/**
			 * Error block that ends up showing an error activity asking the user to retry
			 * @param errorMessage
			 * @param appDisabledMode
			 */
			@Override
			public void onError(String errorMessage, LanravoConstants.AppDisabledMode appDisabledMode) {
				ContraUtils.log(TAG, "e", errorMessage);
				launchErrorActivity(appDisabledMode, errorMessage);
			}
		});

		hasLaunchedLanravo = true;
	}

	/**
	 * Retries setup from the beginning. Resets the flag and the loading bar progress.
	 */
	private void retrySetupLanravo() {
		// Clears the guard and zeroes the bar, so setup and progress restart from the beginning.
		hasLaunchedLanravo = false;
		progressBarController.progressBar.setProgress(0);
		setupLanravo();
	}


	/**
	 * Launch app disabled error because of some issue during startup
	 * @param appDisabledMode
	 * @param errorMessage
	 */
	private void launchErrorActivity(LanravoConstants.AppDisabledMode appDisabledMode, String errorMessage) {
		Intent intent = new Intent(LoadingActivity.this, AppDisabledActivity.class);
		intent.putExtra("AppDisabledMode", appDisabledMode.name());
		// The message is attached only for integration errors.
		if (appDisabledMode == LanravoConstants.AppDisabledMode.INTEGRATION_ERROR) {
			intent.putExtra("IntegrationErrorMessage", errorMessage);
		}
		startActivityForResult(intent, 4875);
	}

	private boolean isUserLoggedIn() {
		// Logged in means a grant is stored.
		return LanravoPreferences.instance(this).getGrant() != null;
	}

	/**
	 * Retries only FileUpdateFailedException with a code of 400 or more, or a network
	 * RetrofitError, at most MAX_RETRIES_PER_STEP times in a row. The fourth consecutive network
	 * failure returns false, and so does any other error type. Returning false also resets
	 * retryCount to 0.
	 */
	private boolean shouldRetryStep(Exception error) {
		boolean isServerError = (error instanceof FileUpdateFailedException &&
				((FileUpdateFailedException) error).getCode() >= 400);
		boolean isNetworkError = (error instanceof RetrofitError &&
				((RetrofitError) error).getKind() == RetrofitError.Kind.NETWORK);
		if ((isServerError || isNetworkError) && retryCount < MAX_RETRIES_PER_STEP) {
			retryCount++;
			return true;
		} else {
			retryCount = 0;
			return false;
		}
	}

	private boolean shouldDownloadBundle() {
		LanravoPreferences lanravoPreferences = LanravoPreferences.instance(this);
		boolean otaLoadBundleEnabled = lanravoPreferences.isOtaLoadBundleEnabled();
		boolean bundleConfigured = lanravoPreferences.isOtaConfigRequired() &&
				lanravoPreferences.getOtaConfigBundleUrl() != null;
		// All three conditions must hold: bundle loading enabled, a required config with a bundle
		// URL, and no FTUE bypass.
		return otaLoadBundleEnabled && bundleConfigured && !shouldBypassStartupDownloadsForFTUE();
	}

	private boolean shouldForcePackagedOtaBundle() {
		return LanravoPreferences.instance(this).shouldForcePackagedOtaBundle();
	}

	private boolean shouldDownloadImages() {
		return LanravoPreferences.instance(this).isOtaLoadImagesEnabled() && !shouldBypassStartupDownloadsForFTUE();
	}

	private boolean shouldDownloadTheme() {
		return LanravoPreferences.instance(this).isOtaLoadThemeEnabled() && !shouldBypassStartupDownloadsForFTUE();
	}

	/**
	 * Launches the next activity
	 * 		If there are startup errors from the variable check, we show the WelcomeActivity
	 * 		If the user has not seen the FTUE yet, or didCreateUser is true, we show the WelcomeActivity
	 * 		Else, the HomeActivity is shown
	 */
	private void launchNextActivity() {
		// Startup errors or the welcome flow lead to WelcomeActivity; otherwise HomeActivity. The
		// emulator flag is added for either destination.
		ReactStyleManagerModule.refreshStyles();
		final ArrayList<String> launchAppErrorMessage = AppUtils.checkVariables(this);
		boolean isEmulation = AppUtils.isEmulator();
		ContraUtils.log(TAG, "d", "OTA complete");
		LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("OTA_COMPLETE");

		Class<? extends Activity> nextActivityClass;
		if (shouldShowWelcomeActivity() || launchAppErrorMessage.size() > 0) {
			nextActivityClass = WelcomeActivity.class;
		} else {
			nextActivityClass = HomeActivity.class;
		}

		Intent nextActivityIntent = new Intent(this, nextActivityClass);
		if (nextActivityClass == HomeActivity.class) {
			//We are going to the homeActivity, mark that we should check if we are needing to do a welcome back
			nextActivityIntent.putExtra("SHOULD_CHECK_WELCOME_BACK", true);
		}
		if (launchAppErrorMessage.size() > 0) {
			nextActivityIntent.putStringArrayListExtra(WelcomeActivity.STARTUP_ERRORS, launchAppErrorMessage);
		}
		if (isEmulation) {
			nextActivityIntent.putExtra(WelcomeActivity.EMULATOR_ERROR, "Emulated");
		}
		finish();
		startActivityForResult(nextActivityIntent, Lanravo.START_LANRAVO_CODE);
		this.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);

		Intent intent = getIntent();
		// A deep link or push bundle is handed on only when the next activity is HomeActivity.
		if(canProcessDeepLink(nextActivityClass, intent))
			LanravoControlCenter.get().processDeepLinkIntent(intent);
	}


	/**
	 * Compares simple class names, ignoring case.
	 */
	public static boolean canProcessDeepLink(@NonNull Class nextActivityClass, @Nullable Intent intent) {
		return nextActivityClass.getSimpleName().equalsIgnoreCase(HomeActivity.class.getSimpleName())
				&& intent != null &&( intent.getData() != null || intent.hasExtra("pushMessageBundle") );

	}

	private boolean shouldShowWelcomeActivity() {
		LanravoUserPreferences lanravoUserPreferences = LanravoUserPreferences.instance(this);
		// Evaluated as (FTUE not seen and first launch) or didCreateUser.
		return !lanravoUserPreferences.hasSeenFTUE() && lanravoUserPreferences.isFirstLaunch() || didCreateUser;
	}

	/**
	 * Make the user checkin call to notify the server of a new user
	 */
	private void checkInNewUser() {
		// The check-in result never affects startup; failures are only logged.
		mApiClient.user().userCheckin(LanravoUserPreferences.instance(LoadingActivity.this).getUser().getId(), new UserApi.DummyRequest(),
				new LanravoCallback<Response>(null, false, false) {
					@Override
					public void success(Response resp) {
						//Successful check-in so no error action needed
						ContraUtils.log(TAG, "i", "userCheckin success");
					}

					@Override
					public void failure(LanravoError error) {
						//A failed check-in is only logged, no error action needed
						ContraUtils.log(TAG, "e", "userCheckin failure: " + error.getMessage());
					}
				});
	}

	/**
	 * Create a new user and log in; the callback refetches the settings for pre-segmentation
	 */
	private void createNewUser() {
		mApiClient.createUserAndLogIn(createNewUserCallback(), this);
	}

	/**
	 * Callback for creating a new user, the user is created then the settings are updated.
	 */
	@VisibleForTesting
	protected LanravoCallback createNewUserCallback() {
		return new LanravoCallback<Object>(this, false, false) {
			@Override
			public void failure(LanravoError error) {
				ContraUtils.log(TAG, "d", "Error creating new user account: " + error.getMessage());
				if (shouldRetryStep(error)) {
					createNewUser();
				} else {
					launchErrorActivity(LanravoConstants.AppDisabledMode.NO_NETWORK_MODE, null);
				}
			}

			@Override
			public void success(Object o) {
				ContraUtils.log(TAG, "d", "Created new user account, fetching settings for pre-segmentation");
				didCreateUser = true;

				LanravoUserPreferences.instance(LoadingActivity.this).setSeenFTUE(false);
				checkInNewUser();
				progressBarController.slowSetProgressBar(ProgressSteps.CREATE_USER.end, QUICK_PROGRESS_TICK_MS, null);
				refetchSettingsForNewUser();
			}
		};
	}

	/**
	 * Call to get the latest settings object, then fetch the OTA config and do the OTA as well
	 */
	private void refetchSettingsForNewUser() {
		mLanravoApi.getSettings(new Callback<SettingCell[]>() {
			@Override
			public void failure(RetrofitError error) {
				ContraUtils.log(TAG, "d", "Error fetching settings for new user account: " + error.getMessage());
				if (shouldRetryStep(error)) {
					refetchSettingsForNewUser();
				} else {
					progressBarController.slowSetProgressBar(ProgressSteps.NEW_USER_SETTINGS.end, QUICK_PROGRESS_TICK_MS, null);
					fetchOtaConfig();
				}
			}

			@Override
			public void success(SettingCell[] settingCell, Response response) {
				ContraUtils.log(TAG, "d", "Successfully fetched settings for new user account");
				retryCount = 0;
				LanravoPreferences.instance(LoadingActivity.this).updateSettings(settingCell);
				progressBarController.slowSetProgressBar(ProgressSteps.NEW_USER_SETTINGS.end, QUICK_PROGRESS_TICK_MS, null);
				fetchOtaConfig();
			}
		});
	}

	/**
	 * When the FTUE bypass applies or the packaged bundle is forced, the bar jumps to the end of
	 * IMAGES and goes to ad units. A config fetch failure is not retried; downloads start with
	 * whatever config is stored.
	 */
	private void fetchOtaConfig() {
		if (shouldBypassStartupDownloadsForFTUE() || shouldForcePackagedOtaBundle()) {
			// Skip the OTA updates and go straight to the MoPub setup
			progressBarController.slowSetProgressBar(ProgressSteps.IMAGES.end, QUICK_PROGRESS_TICK_MS, this::getMoPubUnitsAndLaunch);
			return;
		}
		ContraUtils.log(TAG, "d", "Fetching OTA version config");
		mLanravoApi.getOTAVersionConfig(new Callback<OTAConfig>() {
			@Override
			public void failure(RetrofitError error) {
				ContraUtils.log(TAG, "w", "Failed to fetch OTA config: " + error.getMessage());
				startOtaDownloads();
			}

			@Override
			public void success(OTAConfig config, Response response) {
				retryCount = 0;

				LanravoPreferences.instance(LoadingActivity.this).setOtaConfig(config);
				ContraUtils.log(TAG, "d", "OTA version config fetched, proceed to theme updates.");
				startOtaDownloads();
			}
		});
	}

	private void startOtaDownloads() {
		progressBarController.slowSetProgressBar(ProgressSteps.OTA_CONFIG.end, QUICK_PROGRESS_TICK_MS, this::downloadThemeAndMoveToNextStep);
	}

	/**
	 * A skipped theme or a final failure walks the bar to THEME.end before the OTA step. On
	 * success the OTA step starts from wherever theme progress left the bar.
	 */
	private void downloadThemeAndMoveToNextStep() {
		if (!shouldDownloadTheme()) {
			//Skipped step
			// fill task bar and kick off the OTA download step after a quick delay
			progressBarController.slowSetProgressBar(ProgressSteps.THEME.end, QUICK_PROGRESS_TICK_MS, this::downloadOtaAndMoveToNextStep);
			return;
		}
		mLanravoReactNativeController.updateThemeWithProgress(new FileUpdateProgressReceiver(new FileUpdateProgressReceiver.Callback() {
			public void onCompleted(boolean fromCache) {
				LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("OTA_THEME_LOAD_COMPLETE");
				ContraUtils.log(TAG, "d", "Theme download completed");
				retryCount = 0;
				downloadOtaAndMoveToNextStep();
			}

			public void onProgress(int progress) {
				ContraUtils.log(TAG, "d", "Theme download progress " + progress);
				progressBarController.incrementProgress(ProgressSteps.THEME, progress);
			}

			public void onError(Exception error) {
				ContraUtils.log(TAG, "d", "Theme download error: " + error.getMessage());
				if (shouldRetryStep(error)) {
					downloadThemeAndMoveToNextStep();
				} else {
					progressBarController.slowSetProgressBar(ProgressSteps.THEME.end, QUICK_PROGRESS_TICK_MS, this::continueToOta);
				}
			}

			// The anonymous callback needs its own method because `this` inside it refers to the
			// callback, not the activity.
			private void continueToOta() {
				downloadOtaAndMoveToNextStep();
			}

		}));
	}

	/**
	 * A final failure goes straight to the image list without walking the bar.
	 */
	private void downloadOtaAndMoveToNextStep() {
		//Skipped step
		//fill task bar
		//kick off image download prefetch list and minimal delay to let startup task bar progress
		if (!shouldDownloadBundle()) {
			progressBarController.slowSetProgressBar(ProgressSteps.OTA.end, QUICK_PROGRESS_TICK_MS, this::downloadImagePrefetchListAndMoveToNextStep);
			return;
		}
		mLanravoReactNativeController.updateOtaPackageWithProgress(new FileUpdateProgressReceiver(new FileUpdateProgressReceiver.Callback() {
			public void onCompleted(boolean fromCache) {
				LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("OTA_VERSION_LOAD_COMPLETE");
				retryCount = 0;
				ContraUtils.log(TAG, "d", "OTA download completed");
				downloadImagePrefetchListAndMoveToNextStep();
			}

			public void onProgress(int progress) {
				ContraUtils.log(TAG, "d", "OTA download progress " + progress);
				progressBarController.incrementProgress(ProgressSteps.OTA, progress);
			}

			public void onError(Exception error) {
				ContraUtils.log(TAG, "d", "OTA download error: " + error.getMessage());
				if (shouldRetryStep(error)) {
					downloadOtaAndMoveToNextStep();
				} else {
					downloadImagePrefetchListAndMoveToNextStep();
				}
			}
		}));
	}

	/**
	 * List progress is ignored; the bar moves only as images are prefetched. A final failure still
	 * prefetches from whatever list is available.
	 */
	private void downloadImagePrefetchListAndMoveToNextStep() {
		//Skipped step
		//fill task bar
		//kick off MoPub setup and proceed after SUPER short task bar delay
		if (!shouldDownloadImages()) {
			progressBarController.slowSetProgressBar(ProgressSteps.IMAGES.end, QUICK_PROGRESS_TICK_MS, this::getMoPubUnitsAndLaunch);
			return;
		}
		mLanravoReactNativeController.updateImagePrefetchListWithProgress(new FileUpdateProgressReceiver(new FileUpdateProgressReceiver.Callback() {
			public void onCompleted(boolean fromCache) {
				ContraUtils.log(TAG, "d", "Image Prefetch List download completed");
				retryCount = 0;
				prefetchImagesAndMoveToNextStep();
			}

			public void onProgress(int progress) {
			}

			public void onError(Exception error) {
				ContraUtils.log(TAG, "e", "Image Prefetch List download error: " + error.getMessage());
				if (shouldRetryStep(error)) {
					downloadImagePrefetchListAndMoveToNextStep();
				} else {
					prefetchImagesAndMoveToNextStep();
				}
			}

		}));
	}

	/**
	 * A failure finishes loading without an ad. A success hands the finishing step to
	 * preloadMoPubSlideshowIfNeeded.
	 */
	private void getMoPubUnitsAndLaunch() {
		mLanravoApi.getMoPubUnits(new LanravoCallback<MoPubAdUnits[]>(this, false, false) {
			@Override
			public void failure(LanravoError error) {
				ContraUtils.log(TAG, "d", "Error getting MoPub settings: " + error.getMessage());
				progressBarController.setProgressBar(100);
				loadFinished = true;
				if (canLaunchNewActivity) {
					new Handler()
							.postDelayed(this::launchAfterDelay, 100);
				}
			}

			@Override
			public void success(MoPubAdUnits[] units) {
				ContraUtils.log(TAG, "d", "MoPub ad units fetched.");
				LanravoPreferences.instance(LoadingActivity.this).updateMopubAdUnits(units);
				AdProviderMoPub.initializeMoPubIfNeeded(LoadingActivity.this.getContext(), mLanravoReactNativeController);
				preloadMoPubSlideshowIfNeeded();
			}

			// Same reason as continueToOta: `this::` in the callback needs a method on the
			// callback itself.
			private void launchAfterDelay() {
				LoadingActivity.this.launchNextActivity();
			}
		});
	}

	/**
	 * Applies only to users who have not seen the FTUE, and only when the preference enables it.
	 */
	private boolean shouldBypassStartupDownloadsForFTUE() {
		LanravoUserPreferences lanravoUserPreferences = LanravoUserPreferences.instance(this);
		LanravoPreferences lanravoPreferences = LanravoPreferences.instance(this);
		return !lanravoUserPreferences.hasSeenFTUE() && lanravoPreferences.shouldBypassStartupDownloadsForFTUE();
	}

	/**
	 * Both an error and completion continue to ad units.
	 */
	private void prefetchImagesAndMoveToNextStep() {
		mImagePrefetcher.prefetchImages(
				mLanravoReactNativeController.getImagePrefetchJsonString(), this, new ImagePrefetcher.Callback() {
					@Override
					public void onInitialize(int totalImages) {
						progressBarController.setTotalImageCount(totalImages);
					}

					@Override
					public void onImageDownloaded() {
						progressBarController.incrementProgress(ProgressSteps.IMAGES, 0);
					}

					@Override
					public void onError(Exception e) {
						ContraUtils.log(TAG, "e", " Image prefetching failed: " + e.getMessage());
						getMoPubUnitsAndLaunch();
					}

					@Override
					public void onCompletion() {
						ContraUtils.log(TAG, "d", "Image prefetching success: ");
						LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("OTA_IMAGE_LOAD_COMPLETE");
						getMoPubUnitsAndLaunch();
					}
				}
		);
	}

	/**
	 * Preloads only for a non-empty unit key, a pending welcome flow and an unseen intro. Every
	 * path sets the bar to 100 and loadFinished, and it launches now only if the screen is
	 * resumed.
	 */
	private void preloadMoPubSlideshowIfNeeded() {
		LanravoPreferences lanravoPrefs = LanravoPreferences.instance();
		LanravoUserPreferences lanravoUserPreferences = LanravoUserPreferences.instance(this);

		MoPubAdUnits[] mopubUnits = lanravoPrefs.getMopubAdUnits();
		if (mopubUnits != null) {
			//Determine if we have a valid keyed unit
			String unitKey = AdProviderMoPub.getUnitKey(MOPUB_AD_KEY, mopubUnits, this);
			if (unitKey != null && unitKey.length() > 0 && shouldShowWelcomeActivity() && !lanravoUserPreferences.hasSeenFTUEIntro()) {
				ContraUtils.log(TAG, "d", "Attempting MoPub Ad Preload");
				AdProviderMoPub.displayAdForUnit(this, unitKey, new FTUEInterstitialDelegate() {

					@Override
					public void onInterstitialLoaded(MoPubInterstitial interstitial) {
						ContraUtils.log(TAG, "d", "MoPub Interstitial Preload Done");
						progressBarController.setProgressBar(100);
						loadFinished = true;
						interstitialLoaded = true;
						if (LoadingActivity.this.canLaunchNewActivity) {
							new Handler()
									.postDelayed(this::proceedAfterLoaded, 100);
							// The same call runs in onResume when launching after a loaded
							// interstitial.
							AdProviderMoPub.onDestroy();
						}
					}

					@Override
					public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
						ContraUtils.log(TAG, "d", "MoPub Interstitial Preload Failed");
						progressBarController.setProgressBar(100);
						loadFinished = true;
						interstitialLoaded = false;
						if (LoadingActivity.this.canLaunchNewActivity) {
							new Handler()
									.postDelayed(this::proceedAfterFailure, 100);
						}
					}

					private void proceedAfterLoaded() {
						launchNextActivity();
					}

					private void proceedAfterFailure() {
						launchNextActivity();
					}
				});

				return;
			}

		}

		ContraUtils.log(TAG, "d", "Skipping MoPub Interstitial Preload");
		progressBarController.setProgressBar(100);
		loadFinished = true;
		interstitialLoaded = false;
		if (LoadingActivity.this.canLaunchNewActivity) {
			new Handler()
					.postDelayed(this::proceedAfterLoadDelayed, 100);
		}
	}
}
