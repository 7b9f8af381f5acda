package com.lanravo.react;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AppCompatActivity;

import br.com.vizir.rn.paypal.PayPalPackage;

import com.BV.LinearGradient.LinearGradientPackage;
import com.airbnb.android.react.lottie.LottiePackage;
import com.bitgo.randombytes.RandomBytesPackage;
import com.bolan9999.SpringScrollViewPackage;
import com.cardio.RNCardIOPackage;
import com.dylanvann.fastimage.FastImageViewPackage;
import com.entria.views.RNViewOverflowPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.google.gson.Gson;
import com.horcrux.svg.SvgPackage;
import com.idehub.Billing.InAppBillingBridgePackage;
import com.imagepicker.ImagePickerPackage;
import com.pw.droplet.braintree.BraintreePackage;
import com.reactlibrary.RNReactNativeHapticFeedbackPackage;
import com.reactnativecommunity.art.ARTPackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.viewpager.RNCViewPagerPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.lanravo.R;
import com.lanravo.LanravoControlCenter;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.react.packages.ExtraDimensionsPackage;
import com.lanravo.react.packages.LanravoMainReactPackage;
import com.lanravo.react.packages.directedScroll.DirectedScrollViewPackage;
import com.lanravo.storage.PreferencesManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

/**
 * Scoped to LanravoReactNativeScope, so one bridge exists per controller component. It keeps a
 * single ReactInstanceManager and root view across activities and moves them to the current
 * activity by swapping the context wrapper's base. As a RequiredSetupListener it reveals the root
 * view once launch requirements are met.
 */
@LanravoReactNativeController.LanravoReactNativeScope
public class LanravoReactBridge implements LanravoControlCenter.RequiredSetupListener {

    /**
     * Delay in ms after which the loading indicator is dismissed if
     * {@link LanravoControlCenter#hasLaunchRequirements()} returns {@code true}
     */
    private static final int LOADING_DISMISS_DELAY = 2000;
    /**
     * Request code handed to PayPalPackage; PayPal activity results come back through
     * handlePayPalActivityResult.
     */
    public static final int PAY_PAL_REQUEST_ID = 9;

    private static final String TAG = "LANRAVO_REACT_BRIDGE";
    private static final String DID_SUBMIT_SCORE = "didSubmitScore";
    private static final String FTUE_TOURNAMENT = "ftueTournament";
    private static final String MAIN_JS_MODULE_NAME = "index";
    private static final String SHOULD_LAUNCH_FTUE = "shouldLaunchFTUE";
    private static final String SHOULD_WELCOME_SSO_USER = "shouldWelcomeSSOUser";
    private static final String LANRAVO_SDK = "LanravoSDK";
    private static final String SUSPENDED_HOME_SCREEN_STATE = "suspendedHomeScreenState";
    private static final String LANRAVO_SHELLGAME = "lanravo.android.shellgame";
    private static final String APPIUM = "appium";

    @Inject
    @Nullable
    @Named("Current")
    Provider<Activity> mActivity;

    @Inject
    @NonNull
    Application mApplication;

    @Inject
    @NonNull
    LanravoControlCenter mControlCenter;

    @Inject
    @NonNull
    PreferencesManager.DefaultManager mDefaultPreferences;

    @Inject
    @NonNull
    Gson mGson;

    @Inject
    @NonNull
    PackageLoader mPackageLoader;

    @Inject
    @NonNull
    PreferencesManager.LanravoManager mLanravoPreferences;

    @Inject
    @NonNull
    PreferencesManager.UserManager mUserPreferences;


    /**
     * The root view is built on this wrapper rather than on the activity. Swapping its base
     * context lets the same view be shown by a later activity.
     */
    private MutableContextWrapper mContextWrapper;
    @VisibleForTesting
    ReactInstanceManager mReactInstanceManager;
    @VisibleForTesting
    ReactRootView mReactRootView;
    /**
     * The activity registered as a listener of {@link #mReactInstanceManager}, replaced when a
     * later activity reuses the manager.
     */
    private ReactInstanceManager.ReactInstanceEventListener mActivityListener;

    @Inject
    LanravoReactBridge() {
    }

    /**
     * Adds the {@link ReactRootView} to the {@link Activity}'s react container and begins
     * an alpha animation that transitions 0f to 1f.
     */
    private void attachReactRootViewWithAnimation() {
        // With no current activity the root view stays detached and no fade runs.
        final Activity activity = mActivity.get();
        if (activity == null) {
            return;
        }

        // Starts fully transparent so the 1000 ms fade always begins at 0, even for a reused view
        // left at alpha 1. The activity layout must contain R.id.react_container. The view must
        // have no parent here, because addView throws IllegalStateException otherwise;
        // resetReactRootView detaches it first.
        mReactRootView.setAlpha(0);
        ((ViewGroup) activity.findViewById(R.id.react_container))
          .addView(mReactRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ObjectAnimator animator = ObjectAnimator.ofFloat(mReactRootView, "alpha", 1f);
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * Handles building of the {@link ReactInstanceManager} for the {@code mReactRootView}.
     *
     * @param jsBundleFilePath Path to the JS bundle file used by React Native.
     */
    private void buildReactInstanceManager(@NonNull String jsBundleFilePath) {
        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder();
        handleBuilderConfig(builder, jsBundleFilePath);
        mReactInstanceManager  = builder.build();
    }

    /**
     * Gathers arguments passed from native android to the React Native portion of the Lanravo SDK.
     *
     * @param extras {@link Bundle} of launch data
     * @return launch options to be passed to
     * {@link ReactRootView#startReactApplication(ReactInstanceManager, String, Bundle)}
     */
    @Nullable
    private Bundle getLaunchOptions(@Nullable Bundle extras) {
        // Null extras give null launch options, so the JS app gets no initialUser or flags at all.
        if (extras == null) {
            return null;
        }

        // submitted plow check
        // Compares the string form of the extra, so both an Integer 123 and a String "123" match.
        // A missing key becomes "null" and does not match.
        boolean didSubmitScore = String.valueOf(123).equals(String.valueOf(extras.get("plow_type")));
        // Compares against the raw extra with String.equals, so only a String "123" matches. An
        // Integer 123 leaves this false while didSubmitScore is true.
        boolean suspendedHomeScreenState = String.valueOf(123).equals(extras.get("plow_type"));
        boolean shouldWelcomeSsoUser = extras.getBoolean("LAUNCH_SSO", false);
        boolean shouldLaunchFtueMatch = extras.getBoolean("BEGIN_FTUE_MATCH", false);
        Bundle bundle = new Bundle();
        // Gson writes a null user as the string "null".
        bundle.putString("initialUser", mGson.toJson(mUserPreferences.getUser()));
        bundle.putBoolean("shouldAllowExit", mLanravoPreferences.isExitAllowed());
        bundle.putBoolean(SUSPENDED_HOME_SCREEN_STATE, suspendedHomeScreenState);
        bundle.putBoolean(DID_SUBMIT_SCORE, didSubmitScore);
        bundle.putBoolean(SHOULD_WELCOME_SSO_USER, shouldWelcomeSsoUser);
        bundle.putBoolean(SHOULD_LAUNCH_FTUE, shouldLaunchFtueMatch);
        // The ftueTournament key is only present when an FTUE match is requested. A missing id is
        // sent as an empty string.
        if (shouldLaunchFtueMatch) {
            String ftueTournamentId = extras.getString("FTUE_TOURNAMENT", "");
            bundle.putString(FTUE_TOURNAMENT, ftueTournamentId);
        }
        return bundle;
    }

    /**
     * @return {@code true} if {@link PreferencesManager.LanravoManager#hasSeenFTUEPlayTabTutorial()}
     * OR {@link PreferencesManager.LanravoManager#hasSeenFTUEMatchStreamTutorial()} returns false
     */
    private boolean isInFTUESequence() {
        return !mLanravoPreferences.hasSeenFTUEPlayTabTutorial() ||
          !mLanravoPreferences.hasSeenFTUEMatchStreamTutorial();
    }

    /**
     * Called from {@link #resetReactRootView(Bundle)}.
     * @param extras {@link Bundle} of launch data
     * @return {@code true} if the extras flag that the user did log in, {@code false} otherwise
     */
    private boolean isSSOLaunch(@Nullable Bundle extras) {
        return extras != null && extras.getBoolean("USER_DID_LOGIN", false);
    }

    /**
     * Used to determine if the React app should be pulled from the development server or from a
     * downloaded bundle.
     *
     * @return {@code true} to pull from our development server, {@code false} to pull from a
     * downloaded bundle
     */
    private boolean isUsingLocalPackager() {
        // In this class useDeveloperSupport always returns false, so the local packager preference
        // has no effect here and the bundle file is used.
        return useDeveloperSupport() && mLanravoPreferences.useLocalPackager();
    }

    /**
     * Assigns all requisite configuration values to the passed in {@link ReactInstanceManagerBuilder}.
     * Note; this method will only append the bundle path to the builder when not using the local packager
     *
     * @param builder        {@link ReactInstanceManagerBuilder} to configure
     * @param jsBundleFilePath Path to the JS bundle file used by React Native.
     */
    private void handleBuilderConfig(@NonNull  ReactInstanceManagerBuilder builder, @NonNull String jsBundleFilePath) {
        // Starts in BEFORE_RESUME; the manager is not treated as resumed until the host reports a
        // resume.
        builder.setApplication(mApplication)
          .setJSMainModulePath(MAIN_JS_MODULE_NAME)
          .setUseDeveloperSupport(useDeveloperSupport())
          .setInitialLifecycleState(LifecycleState.BEFORE_RESUME);

        // Packages are registered in getPackages order. Each call creates new instances, except
        // the PayPal and extra-dimensions packages, which are reused through static weak
        // references until they are collected.
        for (ReactPackage rp : mPackageLoader.getPackages()) {
            builder.addPackage(rp);
        }

        // only if not using local packager can we set the javascript bundle asset path
        if (!isUsingLocalPackager()) {
            builder.setJSBundleFile(jsBundleFilePath);
        }
    }

    /**
     * Shows a {@link ProgressModalDialog} on top of the current {@link AppCompatActivity} and,
     * after a short delay, dismisses it if {@link LanravoControlCenter#hasLaunchRequirements()}
     * returns {@code true}.
     */
    private void handleDisplayLoadingIndicator() {
        final Activity activity = mActivity.get();
        // The dialog needs a support FragmentManager, so only AppCompatActivity hosts get the
        // indicator.
        if (activity != null && activity instanceof AppCompatActivity) {
            final AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
            ProgressModalDialog.show(appCompatActivity.getSupportFragmentManager());
            // dismiss the dialog when this {@link LanravoControlCenter#hasLaunchRequirements} returns true
            new Handler(Looper.myLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Checked once after LOADING_DISMISS_DELAY. If requirements are still missing
                    // at that moment, onRequirementsComplete dismisses the dialog later.
                    if (mControlCenter.hasLaunchRequirements()) {
                        ProgressModalDialog.dismiss(appCompatActivity.getSupportFragmentManager());
                    }
                }
            }, LOADING_DISMISS_DELAY);
        }
    }

    /**
     * Sets the debug http host to the local packager ip when the local packager is enabled
     * in {@link #mLanravoPreferences}, or to null otherwise.
     */
    private void handleLocalPackagerOverride() {
        String ip = mLanravoPreferences.getLocalPackagerIp();
        // With the local packager off the debug host is set to null, so an IP stored earlier does
        // not stay in use.
        mDefaultPreferences.setDebugHttpHost(mLanravoPreferences.useLocalPackager() ? ip : null);
    }

    /**
     * Points the context wrapper at the current activity and, if no {@link #mReactRootView}
     * exists yet, creates one and starts the React application in it.
     *
     * @param extras {@link Bundle} of launch data
     */
    private void handleReactRootViewInit(@Nullable Bundle extras) {
        // Runs before the early return so a reused root view also follows the newly current
        // activity.
        swapContextWrapperForNewActivity();
        // A kept root view skips the loading indicator and does not restart the React application.
        if (mReactRootView != null) {
            return;
        }

        handleDisplayLoadingIndicator();

        Bundle launchOptions = getLaunchOptions(extras);
        mReactRootView = new ReactRootView(mContextWrapper);
        // LANRAVO_SDK must match the component name the JS bundle registers. Uses whatever
        // mReactInstanceManager holds, so getReactInstanceManager must have built it first.
        mReactRootView.startReactApplication(mReactInstanceManager, LANRAVO_SDK, launchOptions);
        toggleReactRootViewPendingRequirements();
    }

    /**
     * Detaches the {@link #mReactRootView} from its parent and, for SSO launches, the FTUE sequence
     * or a forced recreation, unmounts it so it is built again.
     *
     * @param extras {@link Bundle} of launch data
     */
    private void resetReactRootView(@Nullable Bundle extras) {
        // Nothing to reset before the first setup.
        if (mReactRootView == null) {
            return;
        }
        // Detaches the view so attachReactRootViewWithAnimation can add it to the new container.
        if (mReactRootView.getParent() != null) {
            ((ViewGroup) mReactRootView.getParent()).removeView(mReactRootView);
        }
        // Recreates the view when the user just logged in, when any FTUE tutorial is unseen, or
        // when forceRecreateReactRootView is set. Otherwise the mounted view and its JS state are
        // kept. Setting the view to null makes handleReactRootViewInit build a new one.
        if (isSSOLaunch(extras) || isInFTUESequence()
          || (extras != null && extras.getBoolean("forceRecreateReactRootView"))) {
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
    }

    /**
     * Called from {@link #getReactInstanceManager(String, ReactInstanceManager.ReactInstanceEventListener)}
     * @param reactInstanceEventListener listener registered alongside the current activity
     */
    private void setupReactInstanceEventListener(
      @NonNull ReactInstanceManager.ReactInstanceEventListener reactInstanceEventListener) {
        if (mReactInstanceManager == null) {
            return;
        }
        // The first listener is registered before the cast. An activity that is not a
        // ReactInstanceEventListener throws ClassCastException; it is logged and the first
        // listener stays registered.
        try {
            mReactInstanceManager.addReactInstanceEventListener(reactInstanceEventListener);
            mActivityListener = (ReactInstanceManager.ReactInstanceEventListener) mActivity.get();
            mReactInstanceManager.addReactInstanceEventListener(mActivityListener);
        } catch (ClassCastException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the {@link MutableContextWrapper} around the current activity, or swaps its base
     * context to the current activity if it already exists.
     */
    private void swapContextWrapperForNewActivity() {
        final Activity activity = mActivity.get();

        // The first call wraps the activity; later calls only change the base context, so views
        // built on the wrapper follow the current activity.
        if (mContextWrapper == null) {
            mContextWrapper = new MutableContextWrapper(activity);
        } else {
            mContextWrapper.setBaseContext(activity);
        }
    }

    /**
     * Hides the {@link #mReactRootView} until the launch requirements are met.
     * @see #onRequirementsComplete()
     */
    private void toggleReactRootViewPendingRequirements() {
        // Registers this bridge so onRequirementsComplete can make the view visible later.
        if (!mControlCenter.hasLaunchRequirements()) {
            mControlCenter.addRequirementsListener(this);
            // hide the ReactRootView until the LanravoControlCenter fulfills all requirements
            mReactRootView.setVisibility(View.INVISIBLE);
        } else {
            // LanravoControlCenter has launch requirements
            mReactRootView.setVisibility(View.VISIBLE);
        }
    }

    // Controller Accessors

    /**
     * @param jsBundleFilePath Path to the JS bundle file used by React Native.
     * @return the {@link #mReactInstanceManager}, built on first use
     */
    @NonNull
    ReactInstanceManager getReactInstanceManager(@NonNull String jsBundleFilePath,
      @NonNull ReactInstanceManager.ReactInstanceEventListener listener) {
        // Built once per bridge. Later calls return the existing manager and ignore both
        // jsBundleFilePath and listener; a later activity takes the earlier activity's place as a
        // listener, so the earlier one is neither kept nor told of the context.
        if (mReactInstanceManager == null) {
            // Runs before the build so the debug host already matches the packager setting when
            // the manager is created.
            handleLocalPackagerOverride();
            buildReactInstanceManager(jsBundleFilePath);
            setupReactInstanceEventListener(listener);
        } else if (mActivityListener != mActivity.get()) {
            mReactInstanceManager.removeReactInstanceEventListener(mActivityListener);
            mActivityListener = mActivity.get() instanceof ReactInstanceManager.ReactInstanceEventListener
              ? (ReactInstanceManager.ReactInstanceEventListener) mActivity.get() : null;
            if (mActivityListener != null) {
                mReactInstanceManager.addReactInstanceEventListener(mActivityListener);
            }
        }
        return mReactInstanceManager;
    }

    /**
     * Forwards an activity result to the {@link PayPalPackage}.
     * @param requestCode Provided request code from onActivityResult
     * @param resultCode Result code from PaypalActivity
     * @param data Data returned from PaypalActivity
     */
    void handlePayPalActivityResult(int requestCode, int resultCode, Intent data) {
        mPackageLoader.handlePayPalActivityResult(requestCode, resultCode, data);
    }

    void onBillingPackageActivityResult(int requestCode, int resultCode, Intent data) {
        mPackageLoader.onBillingPackageActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequirementsComplete() {
        // Reached after toggleReactRootViewPendingRequirements registered this bridge while
        // requirements were missing. The delayed check in handleDisplayLoadingIndicator runs only
        // once, so the loading indicator it left shown is dismissed here.
        mReactRootView.setVisibility(View.VISIBLE);
        final Activity activity = mActivity.get();
        if (activity instanceof AppCompatActivity) {
            ProgressModalDialog.dismiss(((AppCompatActivity) activity).getSupportFragmentManager());
        }
    }

    /**
     * Resets, initializes and attaches the {@link #mReactRootView}.
     * @param extras {@link Bundle} of launch data
     */
    void setupReactRootView(@Nullable Bundle extras) {
        // Order matters. Reset detaches and possibly discards the old view, init reuses or builds
        // one on the current activity, and attach then adds it to the container.
        resetReactRootView(extras);
        handleReactRootViewInit(extras);
        attachReactRootViewWithAnimation();
    }

    /**
     * Updates the {@link PayPalPackage} with the current {@link Activity}.
     */
    void updatePayPalContext() {
        mPackageLoader.updatePayPalContext();
    }

    /**
     * @return {@code false} by default
     */
    boolean useDeveloperSupport() {
        return false;
    }

    /**
     * {@link PackageLoader} builds the list of {@link ReactPackage}s in {@link #getPackages()} and
     * forwards activity results and context updates to the packages that need them.
     */
    @LanravoReactNativeController.LanravoReactNativeScope
    static class PackageLoader {

        // package instances are kept in static scope
        @VisibleForTesting
        static WeakReference<PayPalPackage> sPayPalPackage;
        /**
         * Held only weakly, so the forwarders below return without acting once a package has been
         * collected.
         */
        @VisibleForTesting
        static WeakReference<InAppBillingBridgePackage> sBillingPackage;
        @VisibleForTesting
        static WeakReference<ExtraDimensionsPackage> sExtraDimensionsPackage;

        @Inject
        @Nullable
        @Named("Current")
        Provider<Activity> mActivity;

        @Inject
        @NonNull
        Context mContext;

        @Inject
        @NonNull
        PreferencesManager.LanravoManager mLanravoPreferences;

        @Inject
        PackageLoader() {
        }

        /**
         * Called from {@link LanravoReactBridge#buildReactInstanceManager(String)}
         * @return List of {@link ReactPackage} dependencies that the lanravo javascript code requires.
         */
        private List<ReactPackage> getPackages() {
            // registers libraries required by the lanravo react native javascript code

            List<ReactPackage> packages = new ArrayList<>(Arrays.<ReactPackage>asList(
              new MainReactPackage(),
              new LanravoMainReactPackage(),
              new AsyncStoragePackage(),
              new RNCViewPagerPackage(),
              new ARTPackage(),
              new DirectedScrollViewPackage(),
              new LinearGradientPackage(),
              new ImagePickerPackage(),
              new RandomBytesPackage(),
              new FastImageViewPackage(),
              new RNViewOverflowPackage(),
              new LottiePackage(),
              new SpringScrollViewPackage(),
              new RNReactNativeHapticFeedbackPackage(),
              new SvgPackage(),
              new RNCWebViewPackage(),
              new RNCardIOPackage(),
              new BraintreePackage()
            ));

            if (mLanravoPreferences.isVirtualCurrencyOnly()) {
                // When isVirtualCurrencyOnly is true, a new billing package replaces the previous
                // one on every call. When it is false, sBillingPackage keeps whatever it held
                // before.
                InAppBillingBridgePackage billingPackage = new InAppBillingBridgePackage();
                sBillingPackage = new WeakReference<>(billingPackage);
                packages.add(billingPackage);
            }

            // The PayPal package is created on the first call, and again once the earlier one has
            // been collected. It keeps the activity current at that time until
            // updatePayPalContext changes it. The locals hold each package until the list does.
            PayPalPackage payPalPackage = sPayPalPackage != null ? sPayPalPackage.get() : null;
            if (payPalPackage == null) {
                payPalPackage = new PayPalPackage(mActivity.get(), PAY_PAL_REQUEST_ID);
                sPayPalPackage = new WeakReference<>(payPalPackage);
            }

            ExtraDimensionsPackage extraDimensionsPackage = sExtraDimensionsPackage != null ? sExtraDimensionsPackage.get() : null;
            if (extraDimensionsPackage == null) {
                extraDimensionsPackage = new ExtraDimensionsPackage(mActivity.get());
                sExtraDimensionsPackage = new WeakReference<>(extraDimensionsPackage);
            }

            // PayPal and extra-dimensions packages are always appended after the fixed list.
            packages.add(payPalPackage);
            packages.add(extraDimensionsPackage);

            return packages;
        }

        /**
         * Called from {@link LanravoReactBridge#handlePayPalActivityResult(int, int, Intent)}
         * @param requestCode Integer request code originally supplied
         *                    to startActivityForResult(), allowing identify who this
         *                    result came from.
         * @param resultCode The integer result code returned by the child activity,
         *                   either {@link Activity#RESULT_OK} or {@link Activity#RESULT_CANCELED}.
         * @param data An intent, which may be null, containing details from the response.
         */
        private void handlePayPalActivityResult(int requestCode, int resultCode, Intent data) {
            // Returns quietly when the package was never created or has been collected.
            PayPalPackage payPalPackage = sPayPalPackage != null ? sPayPalPackage.get() : null;
            if (payPalPackage == null) {
                return;
            }
            payPalPackage.handleActivityResult(requestCode, resultCode, data);
        }

        /**
         * Called from {@link LanravoReactBridge#onBillingPackageActivityResult(int, int, Intent)}
         * @param requestCode Integer request code originally supplied
         *                    to startActivityForResult(), allowing identify who this
         *                    result came from.
         * @param resultCode The integer result code returned by the child activity,
         *                   either {@link Activity#RESULT_OK} or {@link Activity#RESULT_CANCELED}.
         * @param data An intent, which may be null, containing details from the response.
         */
        private void onBillingPackageActivityResult(int requestCode, int resultCode, Intent data) {
            // Returns quietly when no billing package was registered or it has been collected.
            InAppBillingBridgePackage billingPackage = sBillingPackage != null ? sBillingPackage.get() : null;
            if (billingPackage == null) {
                return;
            }
            billingPackage.onActivityResult(requestCode, resultCode, data);
        }

        /**
         * Called from {@link LanravoReactBridge#updatePayPalContext()}
         * Updates the reference to the context held by {@link PackageLoader#sPayPalPackage}.
         */
        private void updatePayPalContext() {
            PayPalPackage payPalPackage = sPayPalPackage != null ? sPayPalPackage.get() : null;
            if (payPalPackage == null) {
                return;
            }
            // Points the PayPal package at whichever activity is current now.
            payPalPackage.updateContext(mActivity.get());
        }
    }
}
