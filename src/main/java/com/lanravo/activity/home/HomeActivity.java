/*
 * Hosts the app's home screen, a React Native root view with a stack of native fragments on top,
 * and connects it to push messages, deep links, a Unity host activity, device contacts, sharing,
 * replays and interstitial ads. Lifecycle callbacks forward to a static React instance manager,
 * the event buses and an injected Controller, which does most of the push, billing and root-view
 * work. Static fields give the emit helpers and outside callers the current activity and React
 * instance, so those helpers do nothing until onCreate has stored the manager. Fragments pushed
 * with navigateTo are tracked in a set so clearFragments can remove them. Dialogs raised after
 * onSaveInstanceState are held in a runnable that onResume runs once.
 */
package com.lanravo.activity.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cardio.RNCardIOModule;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.soloader.SoLoader;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.imagepicker.permissions.OnImagePickerPermissionsCallback;
import com.lanravo.R;
import com.lanravo.LanravoActionManager;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.LanravoInternalActivity;
import com.lanravo.api.SingletonBus;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.fragment.ContactUsFragment;
import com.lanravo.fragment.FriendsFragment;
import com.lanravo.fragment.GeneralTrophiesFragment;
import com.lanravo.fragment.HelpFragment;
import com.lanravo.fragment.PickAvatarFragment;
import com.lanravo.fragment.ReactHomeFragment;
import com.lanravo.fragment.ReplayBetaFragment;
import com.lanravo.fragment.ShoutoutsFragment;
import com.lanravo.fragment.SignInFragment;
import com.lanravo.fragment.TrophyHomeFragment;
import com.lanravo.fragment.VerifyEmailDialog;
import com.lanravo.fragment.WatchReplayFragment;
import com.lanravo.fragment.dialog.ForgotLoginDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.InAppNotification;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.fragment.dialog.PromoClaimedDialog;
import com.lanravo.fragment.dialog.SwitchAccounts;
import com.lanravo.fragment.dialog.UpdatePasswordDialog;
import com.lanravo.fragment.dialog.UpdateUsernameDialog;
import com.lanravo.model.Contact;
import com.lanravo.model.Match;
import com.lanravo.model.MoPubAdUnits;
import com.lanravo.model.Player;
import com.lanravo.model.PromoCode;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.SettingCell;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.mopub.mobileads.AdProviderMoPub;
import com.lanravo.mopub.mobileads.MoPubErrorCode;
import com.lanravo.mopub.mobileads.MoPubInterstitial;
import com.lanravo.push.PushMessage;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.push.PushRoutingService;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.react.LanravoReactBridge;
import com.lanravo.react.modules.LanravoModule;
import com.lanravo.storage.PreferencesManager;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;
import com.lanravo.util.AppUtils;
import com.lanravo.util.ApplicationBadgeManager;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.CrashlyticsUtils;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LanravoStyleManager;
import com.lanravo.util.UnityUtils;
import com.lanravo.util.UserUtils;
import com.lanravo.util.ViewUtils;
import com.lanravo.util.deeplink.DeepLinkUtil;
import com.lanravo.util.music.LanravoAudioController;
import com.squareup.otto.Subscribe;

import dagger.Binds;
import dagger.BindsInstance;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Scope;

import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

/**
 * Serves as the React back-button handler, the image-picker permission host and a React instance
 * listener, and builds its own Dagger subcomponent through the component-initializer interface.
 */
public class HomeActivity extends LanravoInternalActivity
        implements ForgotLoginDialog.ResetPasswordListener, InAppNotification.NotificationCallback,
        DefaultHardwareBackBtnHandler, SharedPreferences.OnSharedPreferenceChangeListener,
        OnImagePickerPermissionsCallback, ReactInstanceManager.ReactInstanceEventListener,
        LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, HomeActivity> {

    /**
     * Bundle key under which onCreate passes forceRecreateReactRootView to the controller's
     * root-view setup.
     */
    public static final String FORCE_RECREATE_REACT_VIEW = "forceRecreateReactRootView";
    /**
     * Checked once by the next onCreate, which copies it into the launch extras and then clears
     * it, so one request forces one recreation.
     */
    public static boolean forceRecreateReactRootView = false;
    public static boolean mIsGalaxyS8;
    public static boolean mIsLandscape;
    /**
     * Request code shared by requestScreenCapturePermission and the matching branch in
     * onActivityResult, which releases the waiting semaphore.
     */
    private static final int SCREEN_RECORDING_PERMISSION_CODE = 17;
    /**
     * Request code given to the Google Play services error dialog shown from onResume.
     */
    private static final int GMS_REQUEST = 12345;
    private static final String NAVIGATOR = "navigator";
    /**
     * Bundle key for the user id handed to GeneralTrophiesFragment by the "Trophies" destination.
     */
    private static final String USER_ID = ".userID";
    /**
     * Event name sent to React Native for the "FTinvite" destination, carrying the caller's params
     * unchanged.
     */
    private static final String PRESENT_DEEPLINK_FRIEND_TOURNAMENT = "PresentDeeplinkFriendTournament";
    /**
     * True between onStart and onStop, unless the Unity check returned early in those methods.
     */
    static boolean isActive = false;
    /**
     * Cleared on every resume.
     */
    private static boolean hasMatchResult = false;
    /**
     * Current instance, set in onCreate and cleared in onDestroy only when it still points at the
     * instance being destroyed, so a newer activity is not unset by an older one.
     */
    private static HomeActivity sHomeActivity;
    /**
     * Taken from the controller in onCreate and shared by all static emit helpers, which silently
     * drop events while it is null.
     */
    private static ReactInstanceManager sReactInstanceManager;
    /**
     * Set from the SHOULD_CHECK_WELCOME_BACK launch extra; together with sHasCheckedWelcomeBack it
     * allows at most one welcome-back event per process.
     */
    private static boolean sShouldCheckWelcomeBack = false;
    private static boolean sHasCheckedWelcomeBack = false;
    private boolean isActivityFirstCreated;
    /**
     * Fragments added through navigateTo or addPushedFragment, kept so clearFragments can remove
     * every one of them; created in onCreate after the Unity check.
     */
    private Set<Fragment> mPushedFragments;
    /**
     * One pending UI action, stored when a dialog would be shown after state was saved; onResume
     * runs it and clears it.
     */
    private Runnable deferredTransaction;
    /**
     * Created lazily on Android O and later by initializeNotificationChannel and reused for every
     * local notification.
     */
    private NotificationChannel mChannel;
    private String CHANNEL_ID = "lanravoNotification"; // The id of the channel.
    private String CHANNEL_NAME = "syncNotification"; // The user-visible name of the channel.
    private boolean mDidNavigatePush;
    private View mMatchStreamListView;
    private boolean isRegistered = false;
    private boolean hasSetupBackground = false;
    /**
     * True from onSaveInstanceState until the next onStart, onResume or onRestoreInstanceState;
     * showPromoCodeCongrats defers its dialog while it is set.
     */
    private boolean mIsStateSaved = false;
    /**
     * Full-screen layout added to the decor view while a PLOW score is submitted; null when no
     * overlay is shown.
     */
    private View submitScoreOverlay;
    /**
     * Zero-permit semaphore that blocks checkScreenRecordPermission until onActivityResult
     * receives the screen-capture result.
     */
    private Semaphore mScreenRecordingSemaphore;
    private boolean mScreenRecordPermissionsAcquired;
    private MotionEvent mMatchStreamFirstTouchEvent;
    private MotionEvent mMatchStreamLastTouchEvent;
    private boolean mIsHomeScreenMounted = false;
    private LanravoAudioController lanravoAudioController;
    private ReactApplicationContext reactContext;
    /**
     * Callback and React context from the latest fetchDeviceContacts call; mIsFetchingContacts
     * drops any further request until a result has been delivered.
     */
    private Callback mContactsCallback;
    private boolean mIsFetchingContacts;
    /**
     * React Native permission listener that receives every onRequestPermissionsResult call.
     */
    private PermissionListener listener;

    @Inject
    @NonNull
    LanravoActionManager mLanravoActionManager;

    @Inject
    @NonNull
    UserApi mUserApi;

    @Inject
    @NonNull
    PreferencesManager.LanravoManager mLanravoPreferences;

    @Inject
    @NonNull
    CrashlyticsUtils mCrashlyticsUtils;

    @Inject
    @NonNull
    LanravoApi mLanravoApi;

    @Inject
    @NonNull
    CognitoLifecycleOwner mCognitoLifecycleOwner;

    @Inject
    @NonNull
    DeepLinkUtil mDeepLinkUtil;

    /**
     * Activity-scoped collaborator bound to HomeActivityControllerImpl by AbstractModule; it
     * handles push notifications, PayPal and billing results and the React root view.
     */
    @Inject
    @NonNull
    Controller mController;

    @Inject
    @NonNull
    LanravoReactNativeController mReactController;

    /**
     * Subcomponent built in inject and kept for the activity's lifetime.
     */
    private Component mHomeActivityComponent;

    /**
     * Posted to the UI thread by onHomeScreenMountChanged; the device model string lets the
     * controller pick visibility flags per device.
     */
    private void applyInitialUiVisibility() {
        mController.setInitialUiVisibility(Build.MODEL);
    }

    // Lets the topmost visible BackStackMonitor fragment consume the back press
    private boolean checkBackMonitors() {
        // Walks the fragments from last to first, so the most recently added visible monitor gets
        // the first chance to handle back, and stops at the first one that returns true.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isVisible() && fragment instanceof BackStackMonitor
                    && ((BackStackMonitor) fragment).onBackPressed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * All public overloads go through emitWithRCTDeviceEventEmitter and share its rule: the event
     * is dropped when no React instance or no current React context exists yet.
     */
    public static void emitRCTDeviceEvent(final String eventName) {
        emitWithRCTDeviceEventEmitter(eventName, null);
    }

    private static void emitWithRCTDeviceEventEmitter(final String eventName, @Nullable Object params) {
        if(sReactInstanceManager == null) {
            return;
        }
        ReactContext reactContext = sReactInstanceManager.getCurrentReactContext();
        if(reactContext != null) {
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
        }
    }

    /**
     * Unity is started 300 ms later so that the Lanravo activity can finish first.
     */
    private void exitLanravoAndRebootUnity() {
        // Posting with a delay leaves the current resume pass to finish before startUnityAndFinish
        // finishes this activity and starts Unity.
        ContraUtils.log(HomeActivity.class.getSimpleName(), "d", "Exit lanravo, start Unity");
        // We also need a bit delay in order to finish lanravo activity.
        new Handler().postDelayed(() -> startUnityAndFinish(this), 300);
    }

    private void fadeOutSubmitScoreOverlay() {
        // Fades the overlay over 300 ms; the end listener then removes it from the decor view,
        // hides the loading indicator and nulls the field, so removeSubmitScoreOverlay skips later
        // calls.
        submitScoreOverlay.animate().alpha(0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                ViewUtils.removeFromDecorView(HomeActivity.this, submitScoreOverlay);
                HomeActivity.this.toggleLoadingIndicator(false);
                submitScoreOverlay = null;
            }
        });
    }

    /**
     * Converts a React frame in density-independent pixels to absolute pixels, with x and y as
     * left and top margins; for example, x=10, y=20, width=100 and height=50 at density 2 give
     * margins 20 and 40 and a 200 by 100 size, each truncated to an int.
     */
    private FrameLayout.LayoutParams getContentViewLayoutParams(ReadableMap frame) {
        float top = PixelUtil.toPixelFromDIP(frame.getDouble("y"));
        float left = PixelUtil.toPixelFromDIP(frame.getDouble("x"));
        float width = PixelUtil.toPixelFromDIP(frame.getDouble("width"));
        float height = PixelUtil.toPixelFromDIP(frame.getDouble("height"));
        ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
                new ViewGroup.LayoutParams((int) width, (int) height));
        marginParams.setMargins((int) left, (int) top, 0, 0);
        return new FrameLayout.LayoutParams(marginParams);
    }

    public static HomeActivity getHomeActivity() {
        return sHomeActivity;
    }

    private File getImageFile(String path) {
        if (path.substring(0, 4).equals("file")) {
            path = path.substring(7);
        } else {
            System.err.println("file not found; did this url go through ImageHelperModule?");
        }
        return new File(path);
    }

    /**
     * Returns a new empty temporary .jpg file inside cache/lanravo_images,
     * creating the folder if needed. It returns null if the file cannot be created.
     */
    private File createTempImageFile() {
        File tempDir = null;
        File tempImage = null;
        try {
            // Any failure, including a directory that cannot be made, is caught and printed, and
            // null is returned for the caller to handle.
            tempDir = new File(getApplicationContext().getCacheDir(), "lanravo_images");
            if(!tempDir.exists())
                tempDir.mkdirs();
            tempImage = File.createTempFile("Lanravo", ".jpg", tempDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempImage;
    }

    /**
     * Copies only the six known support-ticket keys into string form; initialFunction is read as
     * an int and stored as its decimal text, and a null map gives null rather than an empty map.
     */
    private HashMap<String, String> getSupportTicketMappingFromReadableMap(ReadableMap ticketMap) {
        if (ticketMap == null) {
            return null;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        if (ticketMap.hasKey("initialFunction")) {
            hashMap.put("initialFunction", String.valueOf(ticketMap.getInt("initialFunction")));
        }
        if (ticketMap.hasKey("initialText")) {
            hashMap.put("initialText", ticketMap.getString("initialText"));
        }
        if (ticketMap.hasKey("reportedPlayerId")) {
            hashMap.put("reportedPlayerId", ticketMap.getString("reportedPlayerId"));
        }
        if (ticketMap.hasKey("matchId")) {
            hashMap.put("matchId", ticketMap.getString("matchId"));
        }
        if (ticketMap.hasKey("reportedMessageId")) {
            hashMap.put("reportedMessageId", ticketMap.getString("reportedMessageId"));
        }
        if (ticketMap.hasKey("messagePlaceholderText")) {
            hashMap.put("messagePlaceholderText", ticketMap.getString("messagePlaceholderText"));
        }
        return hashMap;
    }

    private View getTopMostRootView() {
        try {
            // Reads all window root views through the platform's WindowManagerGlobal by reflection
            // so that dialogs and other windows over the activity can be captured too.
            Class<?> clazz = Class.forName("android.view.WindowManagerGlobal");
            Object wmg = clazz.getMethod("getInstance").invoke(null, (Object[])null);

            Method getViewRootNames = clazz.getMethod("getViewRootNames");
            Method getRootView = clazz.getMethod("getRootView", String.class);

            String[] roots = (String[])getViewRootNames.invoke(wmg, (Object[])null);
            View rootViews[] = new View[roots.length];

            for (int i = 0; i < roots.length; i++) {
                rootViews[i] = (View)getRootView.invoke(wmg, roots[i]);
                ContraUtils.log("HomeActivity", "d", "Found root view: " + roots[i] + ": " + rootViews[i]);
            }

            // The view for the last root name is treated as the topmost; an empty list makes this
            // index throw, which lands in the catch and falls back to this activity's decor view.
            return rootViews[rootViews.length - 1];
        } catch (Exception e) {
            e.printStackTrace();
            return getWindow().getDecorView().getRootView();
        }
    }

    /**
     * On a PLOW launch with the suspend preference set, the home screen is suspended and marked
     * mounted; any other launch sets the preference to true, so only a PLOW launch that follows a
     * normal launch suspends.
     */
    private void handleHomeScreenSuspensionForPLOW(Bundle extras) {
        LanravoPreferences prefGlobal = LanravoPreferences.instance(this);
        if (extras != null && extras.get("plow_type") != null && prefGlobal.shouldSuspendHomeActivityState()) {
            LanravoModule.suspendHomeScreenState(true);
            onHomeScreenMountChanged(true);
        } else {
            prefGlobal.setSuspendHomeActivityState(true);
        }
    }

    private void handleLaunchIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // The push bundle is removed once read, so handleLaunchIntent running again on resume does
        // not repeat the same deep link.
        if (intent.hasExtra("pushMessageBundle")) {
            final PushMessage push = PushMessage.unwrapFrom(intent.getBundleExtra("pushMessageBundle"));
            intent.removeExtra("pushMessageBundle");
            mController.handlePushMessageDeepLink(push);
        } else if (intent.hasExtra("SYNC_LOCAL_NOTIFICATION")) {
            // Handle a local notification fired when a user goes to sync
            // matchmaking and backgrounds the app.
            if (intent.getBooleanExtra("SYNC_LOCAL_NOTIFICATION", false)) {
                // Sends a string payload, so the JS side receives "PLAY" as the tab to select.
                emitRCTDeviceEvent("switchToTab", "PLAY");
            }
        }
    }

    /**
     * Only READ_CONTACTS has a result action; any other permission is logged and ignored.
     */
    private void handlePermissionResults(String permission, boolean granted) {
        switch(permission) {
            case "android.permission.READ_CONTACTS":
                if(granted) {
                    invokeContactsCallbackWithDeviceContacts();
                } else {
                    invokeContactsCallbackWithNoContacts();
                }
                break;
            default:
                ContraUtils.log("HOME_ACTIVITY", "d",
                        "Unhandled Permission: " + permission + ": " + granted);
        }
    }

    /**
     * Returns true only when a removal was committed; removePushedFragment relies on this before
     * it drops the fragment from mPushedFragments.
     */
    private boolean removeFragment(Fragment fragment) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            if (fragment != null) {
                transaction.remove(fragment);
                // Commits even after onSaveInstanceState, so a removal requested late in the
                // lifecycle is not lost to an exception.
                transaction.commitAllowingStateLoss();
                return true;
            }
            return false;
        } catch (Exception ex) {
            ContraUtils.log(HomeActivity.class.getSimpleName(), "w", "Clear fragment failed: " + ex.getMessage());
            return false;
        }
    }

    private void initializeNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Built once per activity; sendLocalNotification registers it with the system before
            // every post.
            if (mChannel == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
            }
        }
    }

    /**
     * Joins three contact tables: phone rows and email rows keyed by raw contact id, raw contacts
     * mapped to their aggregate contact id, and aggregate contacts with display names, so each
     * result lists every number and email from all its raw contacts.
     */
    private void invokeContactsCallbackWithDeviceContacts() {
        ContentResolver contentResolver = reactContext.getContentResolver();
        HashMap<Long, ArrayList<String>> rawContactIdPhone = new HashMap<>();
        HashMap<Long, ArrayList<String>> rawContactIdEmail = new HashMap<>();
        HashMap<Long, ArrayList<String>> contactsWithPhoneNumbers = new HashMap<>();
        HashMap<Long, ArrayList<String>> contactsWithEmails = new HashMap<>();
        final String[] phoneDataProjection = new String[]{ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,ContactsContract.CommonDataKinds.Phone.DATA1};
        final String[] emailDataProjection = new String[]{ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,ContactsContract.CommonDataKinds.Email.DATA1};
        final String[] dataProjection = new String[]{ContactsContract.RawContacts._ID,ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
        // Each cursor may be null, in which case its pass is skipped and the related numbers or
        // emails are missing from the result.
        Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneDataProjection, null, null, null);
        Cursor emails = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, emailDataProjection, null, null, null);
        Cursor dataCursor = contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,dataProjection, null, null, null);
        ArrayList<String> rawContactDataArray;
        ArrayList<String> rawContactEmailArray;
        if (phones != null) {
            while (phones.moveToNext()) {
                long id = phones.getLong(0);
                String phoneNumber = phones.getString(1);
                // Rows with a null value are skipped, so a raw contact with only null numbers gets
                // no list at all.
                if(phoneNumber == null) continue;
                rawContactDataArray = rawContactIdPhone.get(id);
                if(rawContactDataArray == null) {
                    rawContactDataArray = new ArrayList<>();
                }
                rawContactDataArray.add(phoneNumber);
                rawContactIdPhone.put(id, rawContactDataArray);
            }
            phones.close();
        }
        if (emails != null) {
            while (emails.moveToNext()) {
                long id = emails.getLong(0);
                String email = emails.getString(1);
                if(email == null) continue;
                rawContactEmailArray = rawContactIdEmail.get(id);
                if(rawContactEmailArray == null) {
                    rawContactEmailArray = new ArrayList<>();
                }
                rawContactEmailArray.add(email);
                rawContactIdEmail.put(id, rawContactEmailArray);
            }
            emails.close();
        }
        if(dataCursor != null) {
            while(dataCursor.moveToNext()) {
                long rawId = dataCursor.getLong(0);
                long contactId = dataCursor.getLong(1);
                ArrayList<String> phoneNumbersForRawContactId = rawContactIdPhone.get(rawId);
                ArrayList<String> emailsForRawContactId = rawContactIdEmail.get(rawId);
                ArrayList<String> phoneNumbersForContactId = contactsWithPhoneNumbers.get(contactId);
                ArrayList<String> emailsForContactId = contactsWithEmails.get(contactId);
                // The first raw contact seen for a contact id puts its own list into the map;
                // later raw contacts with the same contact id append to that same list.
                if(phoneNumbersForRawContactId != null) {
                    if(phoneNumbersForContactId == null) {
                        contactsWithPhoneNumbers.put(contactId, phoneNumbersForRawContactId);
                    } else {
                        phoneNumbersForContactId.addAll(phoneNumbersForRawContactId);
                        contactsWithPhoneNumbers.put(contactId, phoneNumbersForContactId);
                    }
                }
                if(emailsForRawContactId != null) {
                    if(emailsForContactId == null) {
                        contactsWithEmails.put(contactId, emailsForRawContactId);
                    } else {
                        emailsForContactId.addAll(emailsForRawContactId);
                        contactsWithEmails.put(contactId, emailsForContactId);
                    }
                }
            }
            dataCursor.close();
        }
        String[] projection = new String[]{ContactsContract.Contacts._ID,ContactsContract.Contacts.DISPLAY_NAME};
        Cursor fullContactCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,projection, null, null, null);
        ArrayList<Contact> contacts = new ArrayList<>();
        if(fullContactCursor != null) {
            while(fullContactCursor.moveToNext()) {
                String id = fullContactCursor.getString(0);
                // Lists are looked up with the contact id parsed to a Long, matching the long keys
                // filled from the raw-contact cursor.
                ArrayList<String> contactNumbers = contactsWithPhoneNumbers.get(Long.valueOf(id));
                ArrayList<String> contactEmails = contactsWithEmails.get(Long.valueOf(id));
                String fullName = fullContactCursor.getString(1);
                // Splits on single spaces: "Ana Maria Lopez" gives first "Ana" and last "Lopez",
                // dropping middle names; "Cher" gives an empty last name; a null name gives empty
                // first and last names.
                String[] nameSplit = fullName != null ? fullName.split(" ") : new String[]{""};
                String firstName = nameSplit[0];
                String lastName = "";
                if(nameSplit.length > 1) {
                    lastName = nameSplit[nameSplit.length-1];
                }
                Contact contact = Contact.createContact(fullName, firstName, lastName,
                        contactNumbers == null ? null : contactNumbers.toArray(new String[contactNumbers.size()]),
                        contactEmails == null ? null : contactEmails.toArray(new String[contactEmails.size()]),
                        id);
                contacts.add(contact);
            }
            fullContactCursor.close();
        }
        WritableArray contactArray = Contact.asWritableArray(contacts);
        // Clears the in-progress flag before invoking, so a new fetch can begin once this result
        // is delivered.
        mIsFetchingContacts = false;
        if(mContactsCallback != null) {
            mContactsCallback.invoke(null, contactArray);
        }
    }

    /**
     * Reports an empty list rather than an error when the contacts permission was refused after a
     * request.
     */
    private void invokeContactsCallbackWithNoContacts() {
        mIsFetchingContacts = false;
        mContactsCallback.invoke(null, Contact.asWritableArray(new ArrayList<>()));
    }

    /**
     * Reports the error code string as the first callback argument and no data, so the JS side can
     * ask for the permission.
     */
    private void invokeContactsCallbackWithPermissionDenied()
    {
        mIsFetchingContacts = false;
        if(mContactsCallback != null) {
            mContactsCallback.invoke("SKZContactsNeedPermission", null);
        }
    }

    /**
     * Returns true only for a Unity-hosted game whose Unity activity is null, finishing or
     * destroyed; every lifecycle method checks this first and skips its normal work when it is
     * true.
     */
    private boolean isUnityDestroyed() {
        if(LanravoPreferences.instance(this).isUnity()) {
            Activity act = UnityUtils.getUnityActivity();
            ContraUtils.log(HomeActivity.class.getSimpleName(), "d", String.format("Unity Activity %s", act));
            if(act == null || act.isFinishing() || act.isDestroyed()) {
                if(act != null) {
                    ContraUtils.log(HomeActivity.class.getSimpleName(), "d", String.format("Activity %s", act.toString()));
                    ContraUtils.log(HomeActivity.class.getSimpleName(), "d", String.format("act.isFinishing() %b", act.isFinishing()));
                    ContraUtils.log(HomeActivity.class.getSimpleName(), "d", String.format("act.isDestroyed() %b", act.isDestroyed()));
                } else {
                    ContraUtils.log(HomeActivity.class.getSimpleName(), "d", "Activity was null, reboot Unity");
                }
                ContraUtils.log(HomeActivity.class.getSimpleName(), "d", "Unity activity broken, return true");
                return true;
            } else {
                ContraUtils.log(HomeActivity.class.getSimpleName(), "d", "Unity Activity was fetched, continue");
                return false;
            }
        } else {
            ContraUtils.log(HomeActivity.class.getSimpleName(), "d", "Not A Unity Game");
        }
        return false;
    }

    private void navigateToHomeThenFragment(Fragment desiredFragment) {
        navigateHome();
        if (desiredFragment != null) {
            navigateTo(desiredFragment);
        }
    }

    /**
     * The pop is posted to the main looper, so it runs after the current work on that thread
     * rather than immediately.
     */
    private void popBackStackHome() {
        try {
            new Handler(Looper.getMainLooper()).post(() -> popHomeBackStack());
        } catch (IllegalStateException e) {
            ContraUtils.log(HomeActivity.class.getSimpleName(), "e",
                    "Error on checking state");
        }
    }

    private void popHomeBackStack() {
            // Pops entries down to the one named "home" without removing it, since flag 0 is not
            // inclusive.
            getSupportFragmentManager().popBackStackImmediate("home", 0);
    }

    /**
     * Success stores the full replay settings and the beta flag in global preferences; failure
     * only logs, leaving the stored values unchanged.
     */
    private retrofit.Callback<ReplaySettings> replaySettingsCallback() {
        final LanravoPreferences prefGlobal = LanravoPreferences.instance(this);

        return new retrofit.Callback<ReplaySettings>() {
            @Override
            public void failure(RetrofitError error) {
                ContraUtils.log(getClass().getSimpleName(), "d", "No response for replay settings");
            }

            @Override
            public void success(ReplaySettings replaySettings, Response r) {
                ContraUtils.log(getClass().getSimpleName(), "d", "Got replay settings: " + replaySettings.toString());
                prefGlobal.updateReplaySettings(replaySettings);
                prefGlobal.setReplayBetaEnabled(replaySettings.getBetaEnabled());
            }
        };
    }

    // We should use this only for testing!!!
    @VisibleForTesting
    public static void setMockHomeActivityForTesting(HomeActivity homeActivity) {
        sHomeActivity = homeActivity;
    }

    public static void setCurrentChatRoomName(String roomName) {
        HomeActivityControllerImpl.setChatRoom(roomName);
    }

    /**
     * Runs once per activity, and only once the React context has an active catalyst instance;
     * onCreate and onReactContextInitialized both call it, so whichever comes first after React is
     * ready does the work.
     */
    private void setupBackground() {
        if (sReactInstanceManager != null && sReactInstanceManager.getCurrentReactContext() != null && sReactInstanceManager
                .getCurrentReactContext().hasActiveCatalystInstance() && !hasSetupBackground){
            hasSetupBackground = true;
            ImageView backgroundImageView = (ImageView) byId(R.id.background_container);
            Object backgroundImage = LanravoStyleManager.getBackground(this);

            // The style manager may return a Drawable, applied directly, or a Uri, loaded by Glide
            // with full disk caching and center crop; any other type leaves the background
            // unchanged.
            if (backgroundImage instanceof Drawable) {
                Drawable backgroundDrawable = ((Drawable) backgroundImage);
                backgroundImageView.setBackground(backgroundDrawable);
            } else if (backgroundImage instanceof Uri) {
                Uri backgroundUri = (Uri) backgroundImage;
                Context context = backgroundImageView.getContext().getApplicationContext();
                Glide.with(context)
                        .load(backgroundUri)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .into(backgroundImageView);
            }
        }
    }

    private void setupPermanentNavMenu() {
        // Low-profile mode dims the system bars instead of hiding them.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    private void showPromoClaimedDialog(PromoClaimedDialog dialog) {
        dialog.show(getSupportFragmentManager(), "claimed");
        UserUtils.updateUser(this);
    }

    private void showSignIn() {
        SignInFragment.show(getSupportFragmentManager());
    }

    /**
     * Inflates the background layout over the whole decor view and shows the loading indicator;
     * fadeOutSubmitScoreOverlay reverses both.
     */
    private void showSubmitScoreOverlay() {
        submitScoreOverlay = View.inflate(this, R.layout.background, null);
        ViewUtils.addToDecorView(this, submitScoreOverlay);
        toggleLoadingIndicator(true);
    }

    private File takeScreenshot() {
        File image = null;
        try {
            View v = getTopMostRootView();
            // Copies the drawing cache into a new bitmap before turning the cache off, so the
            // bitmap stays valid after the cache is released.
            v.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());

            v.setDrawingCacheEnabled(false);

            image = createTempImageFile();

            compressBitmapToFile(image, bitmap);
        } catch (Throwable failed) {
            failed.printStackTrace();
        }

        return image;
    }

    private void toggleFTUETutorialsForSSOUser(Bundle extras) {
        // If user went through SSO flow, disable FTUE tutorials
        if(extras !=null && extras.getBoolean("USER_DID_LOGIN",false)) {
            LanravoModule.disableTutorialsForLogin(getApplicationContext());
        }
    }

    /**
     * Only a true flag sets the static field; a false or missing flag leaves an earlier true value
     * in place.
     */
    private void toggleWelcomeBackCheck(Bundle extras) {
        if (extras == null) {
            return;
        }
        if (extras.getBoolean("SHOULD_CHECK_WELCOME_BACK", false)) {
            sShouldCheckWelcomeBack = true;
        }
    }

    /**
     * Badge equals unread support messages plus unclaimed trophies plus one if a limited offer
     * should show; for example 2 messages, 3 trophies and an offer give 6.
     */
    private void updateAppBadgeCount() {
        int supportMessages = mLanravoUserPreferences.getUser() != null ? mLanravoUserPreferences.getUser().getUnreadSupportMessageCount() : 0;
        int unclaimedTrophies = mLanravoUserPreferences.getUnclaimedTrophies();
        int shouldShowLTO = mLanravoUserPreferences.getShouldShowLTO() ? 1 : 0;
        int badgeCount = supportMessages + unclaimedTrophies + shouldShowLTO;
        ApplicationBadgeManager.setAppBadgeCount(getApplicationContext(), badgeCount);
    }

    /**
     * Fetches game settings and MoPub ad units as two separate requests; MoPub is initialized only
     * after its ad units have been stored, and either failure only logs.
     */
    private void updateGameSettings() {
        final LanravoPreferences prefGlobal = LanravoPreferences.instance(this);
        mLanravoApi.getSettings(new retrofit.Callback<SettingCell[]>() {
            @Override
            public void failure(RetrofitError error) {
                ContraUtils.log(getClass().getSimpleName(), "e", "Error getting Game Settings");
            }

            @Override
            public void success(SettingCell[] settingCells, Response r) {
                prefGlobal.updateSettings(settingCells);
            }
        });

        mLanravoApi.getMoPubUnits(new LanravoCallback<MoPubAdUnits[]>(this, false, false) {
            @Override
            public void failure(LanravoError error) {
                ContraUtils.log(getClass().getSimpleName(), "e", "Error getting MoPub Settings");
            }

            @Override
            public void success(MoPubAdUnits[] moPubAdUnits) {
                prefGlobal.updateMopubAdUnits(moPubAdUnits);
                AdProviderMoPub.initializeMoPubIfNeeded(HomeActivity.this.getContext(), HomeActivity.this.mReactController);
            }
        });
    }

    public void addPushedFragment(Fragment fragment) {
        mPushedFragments.add(fragment);
    }

    /**
     * Emits the welcome-back event only when it was requested, React is ready and the launch was
     * not a PLOW return; the checked flag is set on every call, so later calls in the same process
     * never emit.
     */
    public void checkForWelcomeBack() {
        if (!sHasCheckedWelcomeBack && sShouldCheckWelcomeBack) {
            if (sReactInstanceManager != null && sReactInstanceManager.getCurrentReactContext() != null && sReactInstanceManager
                    .getCurrentReactContext().hasActiveCatalystInstance()) {
                if (!getIntent().hasExtra("plow_type")) {
                    WritableMap params = new WritableNativeMap();
                    params.putString("userId", LanravoPreferences.instance(this).getCurrentUserId());
                    emitRCTDeviceEvent("DisplayWelcomeBack", params);
                }
            }
        }
        sHasCheckedWelcomeBack = true;
    }

    /**
     * Blocks the calling thread until the screen-capture result arrives, so it must run off the
     * main thread: the request is posted to the UI thread, and onActivityResult releases the
     * semaphore there.
     */
    public void checkScreenRecordPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Skips the request once permission was acquired or replay result data is already
            // stored in LanravoContext.
            if (!mScreenRecordPermissionsAcquired && LanravoContext.getReplayResultData() == null) {
                mScreenRecordingSemaphore = new Semaphore(0);

                runOnUiThread(() -> requestScreenCapturePermission());

                mScreenRecordingSemaphore.acquireUninterruptibly();
            }
        }
    }

    public void clearFragments() {
        // Iterates over a copy because each posted removal takes the fragment out of
        // mPushedFragments.
        Set<Fragment> fragments = new HashSet<>(mPushedFragments);
        for (Fragment f : fragments) {
            runOnUiThread(() -> removePushedFragment(f));
        }
    }

    /**
     * A call made while another fetch is in progress returns at once and its callback is never
     * invoked.
     */
    public void fetchDeviceContacts(Callback contactsCallback, ReactApplicationContext reactContext) {
        if(mIsFetchingContacts) return;
        this.reactContext = reactContext;
        this.mContactsCallback = contactsCallback;
        mIsFetchingContacts = true;
        // Reads contacts only if the permission is already held; otherwise it reports the
        // permission-needed error instead of requesting the permission.
        if(LanravoApplicationDelegate.getPermissionUtils().hasPermission("android.permission.READ_CONTACTS")) {
            invokeContactsCallbackWithDeviceContacts();
        } else {
            invokeContactsCallbackWithPermissionDenied();
        }
    }

    public FragmentManager getHomeFragmentManager() {
        return getSupportFragmentManager();
    }

    /**
     * Maps a destination name from JS to native navigation; tab destinations clear pushed
     * fragments first, while fragment destinations push onto the current stack.
     */
    public void gotoDestination(@NonNull final String destination, @Nullable ReadableMap initialProperties, @Nullable ReadableMap params) {
        switch (destination) {
            case "Stream":
                clearFragments();
                break;
            case "Home":
                clearFragments();
                ReactHomeFragment.switchToTab(ReactHomeFragment.Tab.HOME);
                break;
            case "Store":
                clearFragments();
                int pageIndex = 1;
                // Opens the store at page index 1.
                ReactHomeFragment.gotoStore(pageIndex);
                break;
            case "Play":
                clearFragments();
                ReactHomeFragment.goToMatchSelect();
                break;
            case "Leagues":
                clearFragments();
                ReactHomeFragment.switchToTab(ReactHomeFragment.Tab.LEAGUES);
                break;
            case "FTinvite":
                clearFragments();
                mReactController.emit(PRESENT_DEEPLINK_FRIEND_TOURNAMENT, params);
                break;
            case "FTjoin":
                clearFragments();
                // Copies only matchId and userId from params into a new map for the match-results
                // event; params must not be null here.
                WritableMap writableMap = new WritableNativeMap();
                String matchID = params.getString("matchId");
                String userID = params.getString("userId");
                writableMap.putString("matchId", matchID);
                writableMap.putString("userId", userID);
                mReactController.emit("DisplayMatchResultsFromDeepLink", writableMap);
                break;
            case "Ticketz":
                LanravoModule.pushTicketzOTA(params);
                break;
            case "PersonalInfo":
                LanravoModule.pushPersonalInfoOTA();
                break;
            case "BeginTournamentJoinFlow":
                LanravoModule.beginTournamentJoinFlow(params);
                break;
            case "SideMenu":
                ContraUtils.log("HomeActivity", "i", "Side Menu is no longer Native. Please use the OTA version.");
                break;
            case "SignIn":
                runOnUiThread(() -> showSignIn());
                break;
            case "ContactUs":
                ContactUsFragment fragment = ContactUsFragment.newSupportTicketInstance(getSupportTicketMappingFromReadableMap(params));
                navigateTo(fragment);
                break;
            case "EmailVerification":
                VerifyEmailDialog dialog = new VerifyEmailDialog();
                navigateTo(dialog);
                break;
            case "Friends":
                navigateTo(new FriendsFragment());
                break;
            case "Trophies":
                // Without params the trophy home opens; with params, a string or numeric user_id
                // is stored as text, and any other type returns without navigating.
                if (params == null) {
                    navigateTo(new TrophyHomeFragment());
                } else {
                    GeneralTrophiesFragment trophyFragment = new GeneralTrophiesFragment();
                    ReadableType readableType = params.getType("user_id");
                    Bundle bundle = new Bundle();
                    if (readableType == ReadableType.String) {
                        bundle.putString(USER_ID, String.valueOf(params.getString("user_id")));
                    } else if (readableType == ReadableType.Number) {
                        bundle.putString(USER_ID, String.valueOf(params.getInt("user_id")));
                    } else {
                        return;
                    }
                    trophyFragment.setArguments(bundle);
                    navigateTo(trophyFragment);
                }
                break;
            case "EditProfile":
                navigateTo(PickAvatarFragment.newInstance(R.layout.fragment_edit_profile,
                        R.drawable.bg_unlocked, true));
                break;
            case "PurchaseTaunt":
                navigateTo(ShoutoutsFragment.newInstance());
                break;
            case "Logout":
                mLanravoActionManager.logOut();
                break;
            case "SwitchAccounts":
                new SwitchAccounts().show(getSupportFragmentManager(), "SwitchAccounts");
                break;
            case "ChangePassword":
                new UpdatePasswordDialog().show(getSupportFragmentManager(), "ChangePassword");
                break;
            case "HelpCenterMenu":
                // The help fragment receives every supported param through setArguments, including
                // the navigator value.
                HelpFragment helpFragment = new HelpFragment();
                if (params != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(NAVIGATOR, String.valueOf(params.getString(NAVIGATOR)));
                    setArguments(helpFragment, params);
                }
                navigateTo(helpFragment);
                break;
            case "ReplayBeta":
                navigateTo(new ReplayBetaFragment());
                break;
            case "ChangeUsername":
                UpdateUsernameDialog updateUsernameDialog = new UpdateUsernameDialog();
                updateUsernameDialog.setUpdateListener(new DefaultUsernameUpdateListener(this));
                updateUsernameDialog.show(getSupportFragmentManager(), "ChangeUsername");
                break;
            // Unknown destinations are only instantiated when they name a class under com.lanravo.
            // with a public no-argument constructor that is a Fragment. Failures are logged and
            // navigation is skipped.
            default:
                // Unknown destinations are only instantiated when they name a class under
                // com.lanravo. with a public no-argument constructor that is a Fragment. Failures
                // are logged and navigation is skipped.
                try {
                    if (destination.startsWith("com.lanravo.")) {
                        Class fragmentClass = Class.forName(destination);
                        Fragment fragmentFromClass = (Fragment) fragmentClass.getConstructor().newInstance();
                        if (params != null) {
                            setArguments(fragmentFromClass, params);
                        }
                        navigateTo(fragmentFromClass);
                    }
                } catch (Exception e) {
                    ContraUtils.log(HomeActivity.class.getSimpleName(), "d", "exception thrown instantiating fragment");
                }
                break;
        }
    }

    public void gotoHome() {
        clearFragments();
    }

    /**
     * Shows a progress modal, then after 300 ms startReplay moves to the UI thread, where the
     * modal is dismissed and the replay fragment is pushed.
     */
    public void gotoReplay(final Match match, final ReadableMap winner, final ReadableMap loser) {

        ProgressModalDialog.show(getSupportFragmentManager());

        new Handler().postDelayed(() -> startReplay(winner, loser, match), 300);
    }

    /**
     * Same sequence as gotoReplay, but the replay fragment is created with its PLOW flag set to
     * true.
     */
    public void gotoReplayFromPLOW(final Match match, final ReadableMap winner, final ReadableMap loser) {

        ProgressModalDialog.show(getSupportFragmentManager());

        new Handler().postDelayed(() -> startPlowReplay(winner, loser, match), 300);
    }

    /**
     * Runs only when account saving is forced and the save-account screen is not already showing;
     * onResume calls it on every resume.
     */
    public void handleSaveAccountFlow() {
        LanravoPreferences lanravoPreferences = LanravoPreferences.instance(this);
        if(lanravoPreferences.shouldForceSaveAccount() && !lanravoPreferences.onSaveAccountScreen()) {
            final int minimumAge = 18;
            WritableMap otaAttributes = Arguments.createMap();
            otaAttributes.putInt("minimumAge", minimumAge);
            otaAttributes.putString("titleText", "Enter Your Date of Birth");

            WritableMap attributes = Arguments.createMap();
            attributes.putBoolean("shouldShowNavigation", false);
            attributes.putBoolean("shouldShowOTANavBar", true);
            attributes.putBoolean("shouldCheckEmail", true);
            attributes.putBoolean("userDeposit", false);
            attributes.putBoolean("inPurchaseVCFlow", false);

            WritableMap emailVerifyAttributes = Arguments.createMap();
            emailVerifyAttributes.putBoolean("shouldCheckEmailVerify", false);
            emailVerifyAttributes.putBoolean("shouldShowOTANavBar", false);
            // Passes three attribute maps: date-of-birth entry with a minimum age of 18, the save
            // form, and email verification.
            LanravoModule.displaySaveAccountFlow(otaAttributes, attributes, emailVerifyAttributes, null, 3000);
        }
    }

    /**
     * Signals the home screen and refetches the saved user's profile; both callbacks ignore the
     * result, and nothing is fetched when no user is saved.
     */
    public void homeActivityIsAppearing() {
        LanravoModule.sendHomeScreenDidAppear();
        //Get the latests user info each time we come back to Home Activity
        User savedUser = LanravoUserPreferences.instance(this).getUser();
        if (savedUser == null) return;
        mUserApi.getUserProfile(savedUser.getId(), new retrofit.Callback<UserProfile>() {
            @Override
            public void failure(RetrofitError error) { return; }
            @Override
            public void success(UserProfile userProfile, Response response) { return; }
        });
    }

    /**
     * Called by React Native when JS did not handle back. With no native fragments left, chat is
     * disconnected and Lanravo exits after 300 ms. Otherwise one fragment is popped.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            LanravoModule.disconnectChat();
            GameUtils.exitLanravoWithDelay(HomeActivity.this, 300);
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    public boolean isHomeScreenMounted() {
        return mIsHomeScreenMounted;
    }

    /**
     * True when the stored settings map contains the tutorial_image_url key, whatever its value.
     */
    public boolean isTutorialExists() {
        HashMap <String, String> settingsMap = LanravoPreferences.instance(this).getSettings();
        return settingsMap.containsKey("tutorial_image_url");
    }

    public void navigateHome() {
        navigateHomeToTab(ReactHomeFragment.Tab.HOME);
    }

    /**
     * Pops the native stack back to home (posted), tells the JS navigator to return to its root,
     * then switches tabs.
     */
    public void navigateHomeToTab(ReactHomeFragment.Tab tab) {
        popBackStackHome();
        emitRCTDeviceEvent("PopMainNavigatorToRoot");
        ReactHomeFragment.switchToTab(tab, false);
    }

    @Override
    public void navigatePushMessage(final PushMessage msg) {
        popBackStackHome();
        LanravoModule.suspendHomeScreenState(false);
        // A message without navigation, or with an empty deep link, goes to the home tab and
        // dismisses any progress modal.
        if (msg != null && msg.navigation != null && !msg.deepLinkUrl.equals("")) {
            final String navigationPushType = msg.navigation;
            int pushType = 0;
            // Maps the navigation name to an index and then to an action; for example "store"
            // becomes 2 and opens the Store tab, and an unknown name becomes -1, which matches no
            // case, so nothing happens after the pop.
            switch (navigationPushType) {
                case "leaderboard":
                    pushType = 0;
                    break;
                case "chat":
                    pushType = 1;
                    break;
                case "store":
                    pushType = 2;
                    break;
                case "invite":
                    pushType = 3;
                    break;
                case "trophies":
                    pushType = 4;
                    break;
                case "tournament":
                    pushType = 5;
                    break;
                case "promo":
                    pushType = 6;
                    break;
                case "news":
                    pushType = 7;
                    break;
                case "joinTournament":
                    pushType = 8;
                    break;
                case "ticketz":
                    pushType = 9;
                    break;
                default:
                    pushType = -1;
            }
            switch (pushType) {
                case 0: {
                    navigateHomeToTab(ReactHomeFragment.Tab.LEAGUES);
                    break;
                }
                case 1: {
                    WritableNativeMap params = new WritableNativeMap();
                    params.putString("chatRoomName", mController.getChatRoom(msg));
                    params.putBoolean("isNotification", true);
                    emitRCTDeviceEvent("ShowChatMenu", params);
                    break;
                }
                case 2: {
                    navigateHomeToTab(ReactHomeFragment.Tab.STORE);
                    break;
                }
                case 3: {
                    navigateTo(new FriendsFragment());
                    break;
                }
                case 4: {
                    LanravoModule.sendShowTrophies(null);
                    break;
                }
                case 5: {
                    navigateHomeToTab(ReactHomeFragment.Tab.PLAY);
                    break;
                }
                case 6: {
                    // For a promo push the "code" query parameter is sent to React as a string; it
                    // is null if the link has no code.
                    Uri promoCodeLinkURI = Uri.parse(msg.deepLinkUrl);
                    String promoCode = promoCodeLinkURI.getQueryParameter("code");
                    emitRCTDeviceEvent("redeemPromoCode", promoCode);
                    break;
                }
                case 7: {
                    emitRCTDeviceEvent("LaunchLanravoNews");
                    break;
                }
                case 8: {
                    Uri deepLinkUri = Uri.parse(msg.deepLinkUrl);
                    String templateID = deepLinkUri.getQueryParameter("templateId");
                    WritableNativeMap params = new WritableNativeMap();
                    params.putString("templateId", templateID);
                    LanravoModule.beginTournamentJoinFlow(params);
                    break;
                }
                case 9: {
                    Uri deepLinkUri = Uri.parse(msg.deepLinkUrl);
                    WritableNativeMap params = new WritableNativeMap();
                    params.putString("prizeId", deepLinkUri.getQueryParameter("prizeId"));
                    LanravoModule.pushTicketzOTA(params);
                    break;
                }
            }
        } else {
            navigateHomeToTab(ReactHomeFragment.Tab.HOME);
            ProgressModalDialog.dismiss(getSupportFragmentManager());
        }
    }

    @Override
    public void navigateTo(Fragment fragment) {
        // Recorded so clearFragments can later remove it; the transaction replaces the content
        // container and adds an unnamed back-stack entry.
        mPushedFragments.add(fragment);
        getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_qtr_left,
                        R.anim.slide_in_qtr_left, R.anim.slide_out_right)
                .replace(R.id.contents_container, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void notificationDismissedEarly() {
        mController.handlePushNotifications();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == LanravoReactBridge.PAY_PAL_REQUEST_ID) {
            mController.handlePayPalActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 32459) {
            mController.onBillingPackageActivityResult(requestCode, resultCode, data);
        } else if (requestCode == SCREEN_RECORDING_PERMISSION_CODE) {
            // Permission data is stored only on RESULT_OK, but the semaphore is always released so
            // the thread waiting in checkScreenRecordPermission continues on cancel too.
            if (resultCode == RESULT_OK) {
                LanravoContext.setReplayPermissions(resultCode, data);
            }
            mScreenRecordingSemaphore.release();
        } else if (requestCode == 13002) {
            sReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
        } else if (requestCode == 551) {
            RNCardIOModule.handleActivityResult(requestCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Order is: fragment back monitors, then the native back stack, then React Native, then
        // the default activity behaviour.
        if (checkBackMonitors()) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Popping the last native entry returns to the home screen, so the appearing hook runs
            // first.
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                homeActivityIsAppearing();
            }
            getSupportFragmentManager().popBackStack();
            return;
        }
        if (sReactInstanceManager != null) {
            sReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A connection change may make a deferred push deep link (such as a chat room) actionable, so
     * the pending one is retried.
     */
    public void onChatClientConnectionChanged(boolean isConnected) {
        mController.onChatClientConnectionChanged(isConnected);
        mController.handlePendingPushMessageDeepLink();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Native libraries and Dagger injection are set up before super.onCreate, so injected
        // fields are ready for anything the base class does during creation.
        SoLoader.init(getApplicationContext(), /* native exopackage */ false);
        sHomeActivity = this;
        LanravoApplicationDelegate.initDagger(this);
        inject(LanravoApplicationDelegate.getComponent(), this);
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras == null) extras = new Bundle();

        mController.setActivity(this);

        LanravoUserPreferences.instance(this).registerOnSharedPreferenceChangeListener(this);

        lanravoAudioController = LanravoAudioController.getInstance(this);
        LanravoAudioController.setSFXSound(R.raw.sound_win_skz);
        ContraUtils.log(HomeActivity.class.getSimpleName(), "d", "onCreate HOME");

        // When the Unity host is gone, creation stops before layout, React setup and
        // mPushedFragments are initialized; the other lifecycle methods repeat the check and skip
        // their work as well.
        if (isUnityDestroyed()) {
            ContraUtils.log(HomeActivity.class.getSimpleName(), "d", "onCreate skip for Unity");
            return;
        }

        mLanravoPreferences.setOnSaveAccountScreen(false);
        sReactInstanceManager = mController.getReactInstanceManager();
        mController.updateOtaAndThemeOnBackground();
        if (mController.useDeveloperSupport()) {
            java.util.logging.Logger.getLogger("com.amazonaws").setLevel(java.util.logging.Level.ALL);
        }
        setContentView(R.layout.activity_home);

        // Comparing string forms lets an Integer 123 or the string "123" match, while a missing
        // plow_type becomes "null" and falls through to portrait.
        if (String.valueOf(123).equals(String.valueOf(extras.get("plow_type")))) {
            runOnUiThread(() -> showSubmitScoreOverlay());

            if (LanravoPreferences.instance(HomeActivity.this).getLanravoOrientation().equals("landscape")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mPushedFragments = new HashSet<>();

        mLanravoApi.getReplaySettings(replaySettingsCallback());
        Context context = getApplicationContext();
        PushRegistrationService.register(context);

        if (mLanravoUserPreferences.getUser() != null) {
            mUserApi.userCheckin(mLanravoUserPreferences.getUser().getId(), new UserApi.DummyRequest(),

                    new LanravoCallback<Response>(this, false) {
                        @Override
                        public void failure(LanravoError error) {
                            ContraUtils.log(getClass().getSimpleName(), "e", "getUserCheckin failure");
                        }

                        @Override
                        public void success(Response response) {
                            ContraUtils.log(getClass().getSimpleName(), "i", "getUserCheckin success");
                        }
                    });
        }

        isActivityFirstCreated = true;

        toggleFTUETutorialsForSSOUser(extras);

        toggleWelcomeBackCheck(extras);

        // The static force flag is read into the extras for root-view setup and then reset, so
        // only this creation recreates the view.
        extras.putBoolean(HomeActivity.FORCE_RECREATE_REACT_VIEW, forceRecreateReactRootView);
        mController.setupReactRootView(extras);
        forceRecreateReactRootView = false;

        handleHomeScreenSuspensionForPLOW(extras);

        //Removing the consumed launch extras
        getIntent().removeExtra("USER_DID_LOGIN");
        getIntent().removeExtra("LAUNCH_SSO");
        getIntent().removeExtra("BEGIN_FTUE_MATCH");
        getIntent().removeExtra("FTUE_TOURNAMENT");

        setupPermanentNavMenu();
        setupBackground();

        mController.setupSystemUiVisibility(Build.MODEL);

        // A pending deep-link host is preferred over a pending deep-link intent; false is passed
        // here, while onResume passes true.
        if(mDeepLinkUtil.hasPendingDeepLinkHost()) {
            mDeepLinkUtil.processPendingDeepLinkHost(false);
        } else {
            mDeepLinkUtil.processPendingDeepLinkIntent(false);
        }
        mCrashlyticsUtils.updateCrashlyticsData();
        ContraUtils.log(HomeActivity.class.getSimpleName(), "d", "onCreate HOME completed");
    }

    @Override
    protected void onDestroy() {
        // The preference listener is unregistered and music destroyed even when the Unity check
        // later returns early.
        super.onDestroy();
        LanravoUserPreferences.instance(this).unregisterOnSharedPreferenceChangeListener(this);
        lanravoAudioController.destroyLanravoBackgroundMusic();
        ContraUtils.log(HomeActivity.class.getSimpleName(), "d", "onDestroy");

        if (isUnityDestroyed()) {
            ContraUtils.log(HomeActivity.class.getSimpleName(), "d", "onDestroy skip for dead Unity");
            return;
        }

        mLanravoApi = null;

        // Clears push notifications under the activity's monitor, so this does not overlap other
        // code synchronized on the same instance.
        synchronized (this) {
            mController.clearPushNotifications();
        }

        if (this == sHomeActivity) {
            sHomeActivity = null;
        }

        AdProviderMoPub.onDestroy();
    }

    /**
     * Stores mount state, retries any pending push deep link now that home may be able to show it,
     * and reapplies UI visibility on the UI thread.
     */
    public void onHomeScreenMountChanged(boolean isMounted) {
        mIsHomeScreenMounted = isMounted;
        mController.handlePendingPushMessageDeepLink();

        if (mController != null) {
            runOnUiThread(() -> applyInitialUiVisibility());
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        // The menu key opens the React developer menu only when developer support is enabled;
        // otherwise the key goes to the default handling.
        if (sReactInstanceManager != null && sReactInstanceManager.getDevSupportManager().getDevSupportEnabled()) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                sReactInstanceManager.showDevOptionsDialog();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            ContraUtils.log(HomeActivity.class.getSimpleName(), "d", String.format("onNewIntent %s", intent.toString()));
        }

        handleLaunchIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        LanravoPreferences.instance(this);
        ContraUtils.log(HomeActivity.class.getSimpleName(), "d", "onPause");

        if (isUnityDestroyed()) {
            ContraUtils.log(HomeActivity.class.getSimpleName(), "d", "onPause skip for dead Unity");
            return;
        }

        if (sReactInstanceManager != null) {
            // Notify RN about lifecycle changes, but don't when matchmaking sync is occurring.
            if (!mLanravoUserPreferences.isCurrentlySyncMatchmaking()) {
                try {
                    // An AssertionError from the React host pause is caught and printed, so the
                    // rest of the pause work still runs.
                    sReactInstanceManager.onHostPause(this);
                } catch (AssertionError e) {
                    e.printStackTrace();
                }
            }
        }
        mCognitoLifecycleOwner.onPauseSession();

        // Unregisters from both buses to match the registration in onResume, so events are not
        // delivered while paused.
        SingletonBus.INSTANCE.unregister(this);
        SingletonBus.INSTANCE.setPaused(true);
        PushRoutingService.PUSH_MESSAGE_BUS.unregister(this);
        updateAppBadgeCount();

        try {
            // Writes web cookies to storage so they survive the app being stopped.
            CookieManager.getInstance().flush();
        } catch (Exception e) {
            ContraUtils.log(HomeActivity.class.getSimpleName(), "e", "Error storing cookies " + e.getMessage());
        }
    }

    /**
     * Called through the push bus only while the activity is registered, which is between onResume
     * and onPause.
     */
    @Subscribe
    public void onPushAvailable(PushMessage push) {
        ContraUtils.log("HOME_ACTIVITY", "d", String.format("onPushAvailable: %s", push));
        mController.onPushAvailable(push);
    }

    /**
     * Removes itself as a listener so the welcome-back check and background setup run only for the
     * first React context.
     */
    @Override
    public void onReactContextInitialized(ReactContext context) {
        checkForWelcomeBack();
        sReactInstanceManager.removeReactInstanceEventListener(this);
        setupBackground();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        if(listener != null) {
            listener.onRequestPermissionsResult(requestCode, permissions, results);
        }
        super.onRequestPermissionsResult(requestCode, permissions, results);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mIsStateSaved = false;
        ContraUtils.log(HomeActivity.class.getSimpleName(), "d", "onRestoreInstanceState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        mIsStateSaved = false;

        AppUtils.warnIfSandbox(this);

        ContraUtils.log(HomeActivity.class.getSimpleName(), "d", "onResume");

        // If Unity's activity is gone while Lanravo is shown, Lanravo exits and Unity is restarted
        // instead of resuming the home screen.
        if (isUnityDestroyed()) {
            ContraUtils.log(HomeActivity.class.getSimpleName(), "d", "onResume skip for Unity");
            exitLanravoAndRebootUnity();
            return;
        }

        if (sReactInstanceManager != null) {
            sReactInstanceManager.onHostResume(this, this);
        }

        mCognitoLifecycleOwner.onResumeSession();

        mController.updatePayPalContext();
        updateGameSettings();

        ContraUtils.log(HomeActivity.class.getSimpleName(), "d", "RESUME HOME SCREEN");

        hasMatchResult = false;
        // If Google Play services are not available, the platform's error dialog is shown when one
        // exists for that status, using GMS_REQUEST.
        int gmsStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (gmsStatus == ConnectionResult.SUCCESS) {
            ContraUtils.log(HomeActivity.class.getSimpleName(), "d", getResources().getString(R.string.skz_sign_in_google_services_available));
        } else {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(gmsStatus, this, GMS_REQUEST);
            if (errorDialog != null) errorDialog.show();
        }
        SingletonBus.INSTANCE.register(this);
        SingletonBus.INSTANCE.setPaused(false);
        PushRoutingService.PUSH_MESSAGE_BUS.register(this);
        mController.handleStoredNotifications();
        handleLaunchIntent(getIntent());
        isActivityFirstCreated = false;
        // Runs at most one deferred dialog, saved by showPromoCodeCongrats while state was saved,
        // and then clears it.
        if (deferredTransaction != null) {
            deferredTransaction.run();
            deferredTransaction = null;
        }
        // A store launch flag or a tag_balance of "cash" or "z" (any case) opens the Store tab. A
        // tag_balance of "ticketz" opens Ticketz instead. A missing tag_balance matches none of
        // these. Both extras are removed once read, so a later resume keeps the current tab.
        if(getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean("isLaunchStore", false)) {
                ReactHomeFragment.switchToTab(ReactHomeFragment.Tab.STORE, true);
            } else if(getIntent().getExtras().getString("tag_balance", "").equalsIgnoreCase("cash")) {
                ReactHomeFragment.switchToTab(ReactHomeFragment.Tab.STORE, true);
            } else if(getIntent().getExtras().getString("tag_balance", "").equalsIgnoreCase("z")) {
                ReactHomeFragment.switchToTab(ReactHomeFragment.Tab.STORE, true);
            } else if(getIntent().getExtras().getString("tag_balance", "").equalsIgnoreCase("ticketz")) {
                LanravoModule.pushTicketzOTA();
            }
            getIntent().removeExtra("isLaunchStore");
            getIntent().removeExtra("tag_balance");
        }

        handleSaveAccountFlow();

        // Process navigation to deep links if there are any.
        if(mDeepLinkUtil.hasPendingDeepLinkHost()) {
            mDeepLinkUtil.processPendingDeepLinkHost(true);
        } else {
            mDeepLinkUtil.processPendingDeepLinkIntent(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        mIsStateSaved = true;
        ContraUtils.log(HomeActivity.class.getSimpleName(), "d", "onSaveInstanceState");
    }

    @Override
    protected void onStart() {
        super.onStart();

        ContraUtils.log(HomeActivity.class.getSimpleName(), "d", "OnStart");

        mIsStateSaved = false;

        if (isUnityDestroyed()) {
            ContraUtils.log(HomeActivity.class.getSimpleName(), "d", "onStart skip for Unity");
            return;
        }

        // Starts home music and marks the activity active; both are undone in onStop.
        lanravoAudioController.playLanravoBackgroundMusic(this);
        HomeActivity.isActive = true;
        if (!isRegistered) {
            isRegistered = true;
        }
        updateAppBadgeCount();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ContraUtils.log(HomeActivity.class.getSimpleName(), "d", "OnStop");

        if (isUnityDestroyed()) {
            ContraUtils.log(HomeActivity.class.getSimpleName(), "d", "onStop skip for dead Unity");
            return;
        }
        // Stops music and refreshes OTA and theme data while the app goes to the background.
        lanravoAudioController.stopLanravoBackgroundMusic();
        HomeActivity.isActive = false;
        mController.updateOtaAndThemeOnBackground();
    }

    /**
     * Attaches either a fresh screenshot or the image at imageUrl; with neither, only the subject
     * and text are shared.
     */
    public void presentShareView(final String subject, final String message, final String urlString, final String imageUrl, final boolean takeScreenShot) {
        File imageFile = null;
        if (takeScreenShot) {
            imageFile = takeScreenshot();
        } else if (imageUrl != null && !imageUrl.equals("")) {
            imageFile = getImageFile(imageUrl);
        }

        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            if (imageFile != null)
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".com.lanravo.fileprovider", imageFile));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Share image using"));
            imageFile.deleteOnExit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Fades and removes the overlay on the UI thread; does nothing when no overlay is showing.
     */
    public void removeSubmitScoreOverlay() {
        if (submitScoreOverlay != null) {
            runOnUiThread(() -> fadeOutSubmitScoreOverlay());
        }
    }

    @Override
    public void resetPasswordRequestSent() {
        GeneralAlertDialog.newInstance(R.string.skz_password_reset_sent, false, true, false).show(getSupportFragmentManager());
    }

    /**
     * Posts a notification that reopens this activity with SYNC_LOCAL_NOTIFICATION set, which
     * handleLaunchIntent turns into a switch to the PLAY tab.
     */
    public void sendLocalNotification(final String title, final String message) {
        // This intent will go nowhere but open the app.
        Intent notifIntent = new Intent(this, HomeActivity.class);
        notifIntent.putExtra("SYNC_LOCAL_NOTIFICATION", true);
        // Keeping the low 28 bits of the current time gives a non-negative request code that
        // changes from call to call, so earlier pending intents are not reused.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int)(System.currentTimeMillis()&0xfffffff), notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Drawable drawable = getPackageManager().getApplicationIcon(getApplicationInfo());
        Bitmap icon = AppUtils.getBitmapFromDrawable(drawable);
        Notification publicNotification = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setChannelId(CHANNEL_ID)
                .setSmallIcon(R.drawable.search_icon)
                .setLargeIcon(icon)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(Notification.PRIORITY_HIGH)
                .setDefaults(Notification.DEFAULT_SOUND)
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // On Android O and later the channel must be registered before notify; creating an
        // existing channel again leaves it in place.
        initializeNotificationChannel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(mChannel);
        }
        // Id 0 is used every time, so a new notification replaces the previous one.
        notificationManager.notify(0, publicNotification);
    }

    /**
     * Replaces any existing arguments with a new bundle filled from the map; booleans and strings
     * are copied as is, numbers become floats (3 becomes 3.0f), and null, map and array values are
     * skipped.
     */
    void setArguments(Fragment fragment, ReadableMap map) {
        fragment.setArguments(new Bundle());
        ReadableMapKeySetIterator iterator = map.keySetIterator();
        while(iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType type = map.getType(key);
            switch (type) {
                case Boolean:
                    fragment.getArguments().putBoolean(key, map.getBoolean(key));
                    break;
                case Number:
                    fragment.getArguments().putFloat(key, (float) map.getDouble(key));
                    break;
                case String:
                    fragment.getArguments().putString(key, map.getString(key));
                    break;
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    /**
     * Stores the React permission listener that onRequestPermissionsResult forwards results to.
     */
    @Override
    public void setPermissionListener(PermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTitle(int titleId) {
        // Don't change the title.
    }

    @Override
    public void setTitle(CharSequence title) {
        // Don't change the title.
    }

    public void showForgotLoginDialog() {
        ForgotLoginDialog.newInstance().show(getSupportFragmentManager(), "forgot_login_dialog");

    }

    /**
     * Shows the notification inside the frame_parent_layout container through the fragment
     * manager.
     */
    public void showInAppNotification(InAppNotification notification) {
        ContraUtils.log("HOME_ACTIVITY", "d", String.format("InAppNotification: %s", notification));
        InAppNotification.show(notification, getSupportFragmentManager(), R.id.frame_parent_layout);
    }

    /**
     * Tracks the load start, shows a progress modal, and hands display to the MoPub provider; the
     * delegate dismisses the modal and invokes the callback with false on failure or true on
     * dismissal.
     */
    public void showInterstitialForAdUnit(final String adUnitId, final Callback callback) {

        Map<String, String> awsEventAttributes = AdProviderMoPub.getAWSEventAttributesForMoPubEvents(null, adUnitId);
        LanravoApplicationDelegate.getCognitoTrackManager().trackEvent("LANRAVO_INSTANT_INTERSTITIAL_AD_BEGIN_LOAD", awsEventAttributes, null);
        ProgressModalDialog.show(getSupportFragmentManager());
        MopubEventsDelegate delegate = new MopubEventsDelegate(this, adUnitId);
        delegate.callback = callback;
        AdProviderMoPub.displayAdForUnit(sHomeActivity, adUnitId, delegate);
    }

    public void showMainTutorial() {
        LanravoModule.startTabTutorial();
        clearFragments();
    }

    /**
     * If state was already saved, showing the dialog is stored as deferredTransaction for
     * onResume; otherwise it shows at once and the user is refreshed.
     */
    public void showPromoCodeCongrats(ReadableMap promoParams) {
        final PromoClaimedDialog dialog = PromoClaimedDialog.newInstance(PromoCode.createFromReadableMap(promoParams));
        if (!mIsStateSaved) {
            dialog.show(getSupportFragmentManager(), "claimed");
            UserUtils.updateUser(this);
        } else {
            ContraUtils.log(HomeActivity.class.getSimpleName(), "d",
                    "deferring promo code congrats, onSaveInstanceState has fired");
            deferredTransaction = () -> showPromoClaimedDialog(dialog);
        }
    }

    private Context getContext() {
        return this;
    }

    private void startPlowReplay(final ReadableMap winner, final ReadableMap loser, final Match match) {
        runOnUiThread(() -> presentPlowReplay(winner, loser, match));
    }

    /**
     * Starts Unity, finishes this activity and replaces the transition with a fade.
     */
    private void startUnityAndFinish(HomeActivity act) {
        ContraUtils.log(HomeActivity.class.getSimpleName(), "d", "Exit lanravo runnable, start Unity");
        GameUtils.startUnityActivity(act);
        act.finish();
        act.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * Back-stack listener that shows the logo with one or fewer entries and the title otherwise;
     * the back view stays hidden in both cases and a click on it goes to the activity's back
     * handling.
     */
    private class StackListener implements View.OnClickListener, FragmentManager.OnBackStackChangedListener {
        FragmentManager mManager;
        View mBack;
        View mLogo;
        View mTitle;

        public StackListener(FragmentManager manager, View back, View logo, View title) {
            mManager = manager;
            mBack = back;
            mLogo = logo;
            mTitle = title;
            mBack.setOnClickListener(this);
            // Applies the correct visibility immediately rather than waiting for the first
            // back-stack change.
            onBackStackChanged();
        }

        @Override
        public void onBackStackChanged() {
            if (mManager.getBackStackEntryCount() <= 1) {
                mBack.setVisibility(View.GONE);
                mLogo.setVisibility(View.VISIBLE);
                mTitle.setVisibility(View.GONE);
            } else {
                mBack.setVisibility(View.GONE);
                mLogo.setVisibility(View.GONE);
                mTitle.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    /**
     * Dismisses the progress modal and pushes a replay with the winner first and the loser second
     * when both are given, or the match alone otherwise; the false flag marks a non-PLOW replay.
     */
    private void presentReplay(ReadableMap winner, ReadableMap loser, Match match) {
        ProgressModalDialog.dismiss(getSupportFragmentManager());

        if (winner != null && loser != null) {
            ArrayList<Player> players = new ArrayList<>();
            players.add(Player.createFromReadableMap(winner));
            players.add(Player.createFromReadableMap(loser));
            navigateTo(WatchReplayFragment.newInstance(players, match, false));
        } else {
            navigateTo(WatchReplayFragment.newInstance(match, false));
        }
    }

    private void presentPlowReplay(ReadableMap winner, ReadableMap loser, Match match) {
        ProgressModalDialog.dismiss(getSupportFragmentManager());

        if (winner != null && loser != null) {
            ArrayList<Player> players = new ArrayList<>();
            players.add(Player.createFromReadableMap(winner));
            players.add(Player.createFromReadableMap(loser));
            navigateTo(WatchReplayFragment.newInstance(players, match, true));
        } else {
            navigateTo(WatchReplayFragment.newInstance(match, true));
        }
    }

    /**
     * Drops the fragment from the tracked set only when a removal was committed.
     */
    private void removePushedFragment(Fragment fragment) {
        boolean removed = removeFragment(fragment);
        if (removed && mPushedFragments.contains(fragment)) {
            mPushedFragments.remove(fragment);
        }
    }

    private void compressBitmapToFile(File image, Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(image);
            // Writes the bitmap as a JPEG at quality 90; an IOException is printed and the file
            // may then be left empty.
            bitmap.compress(Bitmap.CompressFormat.JPEG,90,out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startReplay(final ReadableMap winner, final ReadableMap loser, final Match match) {
        runOnUiThread(() -> presentReplay(winner, loser, match));
    }

    /**
     * Starts the system screen-capture consent screen; its result comes back to onActivityResult
     * with SCREEN_RECORDING_PERMISSION_CODE.
     */
    private void requestScreenCapturePermission() {
        Intent captureIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            captureIntent =
                    ((MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent();
        }
        startActivityForResult(captureIntent, SCREEN_RECORDING_PERMISSION_CODE);
    }

    public static void emitRCTDeviceEvent(final String eventName, boolean bool) {
        emitWithRCTDeviceEventEmitter(eventName, bool);
    }

    public static void emitRCTDeviceEvent(final String eventName, String value) {
        emitWithRCTDeviceEventEmitter(eventName, value);
    }

    public static void emitRCTDeviceEvent(final String eventName, WritableMap params) {
        emitWithRCTDeviceEventEmitter(eventName, params);
    }

    @Override
    public void inject(LanravoApplicationDelegate.AppComponent component, HomeActivity activity) {
        mHomeActivityComponent = component.homeActivityBuilder()
                .homeActivity(activity)
                .activityModule(new ActivityModule())
                .build();
        mHomeActivityComponent.inject(this);
    }

    /**
     * MoPub listener for one interstitial request; it logs each stage as a tracking event and
     * reports the outcome to the JS callback.
     */
    class MopubEventsDelegate implements MoPubInterstitial.InterstitialAdListener {

        public HomeActivity delegate;
        public Callback callback;
        public String adUnitId;

        public MopubEventsDelegate(HomeActivity act, String unitId) {
            delegate = act;
            adUnitId = unitId;
        }

        /**
         * Finishes the stored activity only when it is no longer the current home activity, so the
         * active screen is never closed; the reference is then dropped.
         */
        private void finishDelegateActivity() {
            if (sHomeActivity != delegate && delegate != null) {
                delegate.finish();
            }
            delegate = null;
        }

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitial) {
            Map<String, String> awsEventAttributes = AdProviderMoPub.getAWSEventAttributesForMoPubEvents(interstitial, adUnitId);
            LanravoApplicationDelegate.getCognitoTrackManager()
                    .trackEvent("LANRAVO_INSTANT_INTERSTITIAL_AD_LOAD_SUCCEEDED", awsEventAttributes, null);
            AdProviderMoPub.readyToDisplayAds = true;
            ProgressModalDialog.dismiss(getSupportFragmentManager());
            // The shared interstitial held by the provider is shown only if the loaded one reports
            // ready.
            if( interstitial.isReady()) {
                AdProviderMoPub.mInterstitial.show();
            }
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
            Map<String, String> awsEventAttributes = AdProviderMoPub.getAWSEventAttributesForMoPubEvents(interstitial, adUnitId);
            LanravoApplicationDelegate.getCognitoTrackManager()
                    .trackEvent("LANRAVO_INSTANT_INTERSTITIAL_AD_LOAD_FAILED", awsEventAttributes, null);
            // Drops the activity reference, dismisses the modal, reports false to JS, and tears
            // down the provider's ad state.
            delegate = null;
            ContraUtils.log(MopubEventsDelegate.class.getSimpleName(), "d", String.format("MopubAdController: native, mopub failed to load %s", errorCode.toString()));
            ProgressModalDialog.dismiss(getSupportFragmentManager());
            if (callback != null) {
                callback.invoke(false);
            }
            AdProviderMoPub.onDestroy();
        }

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitial) {
            AdProviderMoPub.readyToDisplayAds = false;
        }

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitial) {
            Map<String, String> awsEventAttributes = AdProviderMoPub.getAWSEventAttributesForMoPubEvents(interstitial, adUnitId);
            LanravoApplicationDelegate.getCognitoTrackManager()
                    .trackEvent("LANRAVO_INSTANT_INTERSTITIAL_CLICK", awsEventAttributes, null);

        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitial) {
            Map<String, String> awsEventAttributes = AdProviderMoPub.getAWSEventAttributesForMoPubEvents(interstitial, adUnitId);
            LanravoApplicationDelegate.getCognitoTrackManager()
                    .trackEvent("LANRAVO_INSTANT_INTERSTITIAL_EXIT", awsEventAttributes, null);
            AdProviderMoPub.onDestroy();
            // Tears down the ad, finishes a replaced home activity after 500 ms, and reports true
            // to JS at once.
            new Handler().postDelayed(() -> finishDelegateActivity(), 500);
            if (callback != null) {
                callback.invoke(true);
            }
        }
    }

    /**
     * Binds Controller to HomeActivityControllerImpl with activity scope, so every injection
     * within one subcomponent shares a single controller.
     */
    @dagger.Module
    abstract static class AbstractModule {
        @HomeActivityScope
        @Binds
        @NonNull
        public abstract Controller bindController(HomeActivityControllerImpl homeActivityController);
    }

    @dagger.Module
    public class ActivityModule {

    }

    /**
     * Scope for objects that live as long as one HomeActivity subcomponent.
     */
    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Scope
    @interface HomeActivityScope {
    }

    /**
     * Subcomponent built per activity in inject; the Builder requires the activity instance and an
     * ActivityModule before build.
     */
    @HomeActivityScope
    @Subcomponent(modules = {ActivityModule.class, AbstractModule.class})
    public interface Component extends AndroidInjector<HomeActivity> {
        void inject(HomeActivity activity);

        @Subcomponent.Builder
        interface Builder {
            @BindsInstance
            Builder homeActivity(HomeActivity activity);

            Builder activityModule(ActivityModule module);

            Component build();
        }
    }

    /**
     * Work that HomeActivity hands off: push and deep-link handling, PayPal and billing results,
     * React root-view and UI-visibility setup, and chat state.
     */
    public interface Controller {
        void setActivity(HomeActivity homeActivity);
        boolean useDeveloperSupport();
        void handlePushNotifications();
        void handleStoredNotifications();
        void clearPushNotifications();
        void onPushAvailable(PushMessage pushMessage);
        void updateOtaAndThemeOnBackground();
        void setInitialUiVisibility(String model);
        void updatePayPalContext();
        ReactInstanceManager getReactInstanceManager();
        void onChatClientConnectionChanged(boolean isConnected);
        void handlePushMessageDeepLink(PushMessage pushMessage);
        void handlePendingPushMessageDeepLink();
        void setupSystemUiVisibility(String model);
        void setupReactRootView(@Nullable Bundle extras);
        void handlePayPalActivityResult(int requestCode, int resultCode, Intent data);
        void onBillingPackageActivityResult(int requestCode, int resultCode, Intent data);
        String getChatRoom(PushMessage message);
    }

    /**
     * Called from onPause and onResume to pause and resume the analytics session in step with the
     * activity.
     */
    public interface CognitoLifecycleOwner {
        void onPauseSession();
        void onResumeSession();
    }
}
