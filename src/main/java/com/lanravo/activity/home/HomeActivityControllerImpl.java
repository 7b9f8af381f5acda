package com.lanravo.activity.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.facebook.react.ReactInstanceManager;
import com.lanravo.fragment.dialog.InAppNotification;
import com.lanravo.push.PushMessage;
import com.lanravo.react.LanravoReactNativeController;
import com.lanravo.util.ContraUtils;

import java.util.ArrayDeque;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * The home screen's controller, one per HomeActivity component. React Native work goes to the
 * app-wide {@link LanravoReactNativeController}. Pushes that arrive while the home screen is
 * resumed are stored and shown one at a time as {@link InAppNotification}s; a push that opened
 * the app is navigated to once the home screen is mounted (and, for chat, once chat is
 * connected). The activity arrives through {@link #setActivity(HomeActivity)} rather than from
 * Dagger, because the HomeActivity key is bound twice inside its component.
 */
public class HomeActivityControllerImpl implements HomeActivity.Controller {

    private static final String TAG = "HomeActivityController";
    private static final String ROOM_NAME_PARAM = "roomName=";
    /**
     * Full screen with the system bars hidden until the user swipes them in; they hide again on
     * their own.
     */
    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * The chat room the user is in, kept across home screens.
     */
    private static String sChatRoom;

    private final LanravoReactNativeController mReactController;
    private HomeActivity mActivity;

    /**
     * Pushes waiting to be shown, oldest first.
     */
    private final ArrayDeque<PushMessage> mStoredPushes = new ArrayDeque<>();
    private InAppNotification mShownNotification;

    /**
     * The push that opened the home screen, until it has been navigated to.
     */
    private PushMessage mPendingDeepLinkPush;
    private boolean mIsChatConnected;

    @Inject
    public HomeActivityControllerImpl(LanravoReactNativeController reactController) {
        mReactController = reactController;
    }

    public static void setChatRoom(String roomName) {
        sChatRoom = roomName;
    }

    @Override
    public void setActivity(HomeActivity homeActivity) {
        mActivity = homeActivity;
    }

    // region React Native

    @Override
    public boolean useDeveloperSupport() {
        return mReactController.useDeveloperSupport();
    }

    @Override
    public void updateOtaAndThemeOnBackground() {
        mReactController.updateOtaAndThemeOnBackground();
    }

    @Override
    public void updatePayPalContext() {
        mReactController.updatePayPalContext();
    }

    @Override
    public ReactInstanceManager getReactInstanceManager() {
        return mReactController.getReactInstanceManager();
    }

    @Override
    public void setupReactRootView(@Nullable Bundle extras) {
        mReactController.setupReactRootView(extras);
    }

    @Override
    public void handlePayPalActivityResult(int requestCode, int resultCode, Intent data) {
        mReactController.handlePayPalActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBillingPackageActivityResult(int requestCode, int resultCode, Intent data) {
        mReactController.onBillingPackageActivityResult(requestCode, resultCode, data);
    }

    // endregion

    // region In-app notifications

    /**
     * Stores the push and shows it now unless another notification is on screen.
     */
    @Override
    public void onPushAvailable(PushMessage pushMessage) {
        synchronized (mStoredPushes) {
            mStoredPushes.add(pushMessage);
        }
        handleStoredNotifications();
    }

    /**
     * The shown notification went away early, so the next stored one follows.
     */
    @Override
    public void handlePushNotifications() {
        mActivity.runOnUiThread(this::showNextStoredNotification);
    }

    /**
     * Shows a push that was stored while no notification could be shown.
     */
    @Override
    public void handleStoredNotifications() {
        mActivity.runOnUiThread(() -> {
            if (!isShowingNotification()) {
                showNextStoredNotification();
            }
        });
    }

    @Override
    public void clearPushNotifications() {
        synchronized (mStoredPushes) {
            mStoredPushes.clear();
        }
        mShownNotification = null;
    }

    private boolean isShowingNotification() {
        return mShownNotification != null && mShownNotification.isAdded();
    }

    /**
     * Shows the oldest stored push. While the activity is finishing or its state is saved, the
     * push stays stored for the next resume. Runs on the UI thread.
     */
    private void showNextStoredNotification() {
        if (mActivity.isFinishing() || mActivity.getSupportFragmentManager().isStateSaved()) {
            return;
        }
        PushMessage next;
        synchronized (mStoredPushes) {
            next = mStoredPushes.poll();
        }
        if (next == null) {
            return;
        }
        mShownNotification = InAppNotification.newInstance(next);
        mActivity.showInAppNotification(mShownNotification);
    }

    // endregion

    // region Push deep links

    @Override
    public void onChatClientConnectionChanged(boolean isConnected) {
        mIsChatConnected = isConnected;
    }

    /**
     * Keeps the push that opened the home screen and navigates to it as soon as that is possible.
     */
    @Override
    public synchronized void handlePushMessageDeepLink(PushMessage pushMessage) {
        mPendingDeepLinkPush = pushMessage;
        handlePendingPushMessageDeepLink();
    }

    /**
     * Navigates to the pending push once the home screen is mounted, and for a chat push once chat
     * is connected. The push is cleared when handed over, so it is handled once.
     */
    @Override
    public synchronized void handlePendingPushMessageDeepLink() {
        final PushMessage push = mPendingDeepLinkPush;
        if (push == null || mActivity == null || !mActivity.isHomeScreenMounted()) {
            return;
        }
        if ("chat".equals(push.navigation) && !mIsChatConnected) {
            return;
        }
        mPendingDeepLinkPush = null;
        ContraUtils.log(TAG, "d", "Navigating to push " + push);
        mActivity.runOnUiThread(() -> mActivity.navigatePushMessage(push));
    }

    /**
     * @return the room named by the push's link ("roomName=..."), otherwise the room the user is
     * in
     */
    @Override
    public String getChatRoom(PushMessage message) {
        String link = message != null ? message.deepLinkUrl : null;
        if (link != null && link.contains(ROOM_NAME_PARAM)) {
            String room = link.substring(link.lastIndexOf(ROOM_NAME_PARAM) + ROOM_NAME_PARAM.length());
            int end = room.indexOf('&');
            return end >= 0 ? room.substring(0, end) : room;
        }
        return sChatRoom;
    }

    // endregion

    // region System UI

    /**
     * Run when the home screen's mount state changes.
     */
    @Override
    public void setInitialUiVisibility(String model) {
        applySystemUiVisibility(model);
    }

    /**
     * Run at the end of the home screen's onCreate.
     */
    @Override
    public void setupSystemUiVisibility(String model) {
        applySystemUiVisibility(model);
    }

    /**
     * Records the device facts that the home screen's layout reads (a Galaxy S8 family model, a
     * landscape orientation) and puts the window in immersive full screen.
     */
    private void applySystemUiVisibility(String model) {
        HomeActivity.mIsGalaxyS8 = model != null
                && (model.startsWith("SM-G950") || model.startsWith("SM-G955") || model.startsWith("SM-G892"));
        HomeActivity.mIsLandscape = mActivity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
        mActivity.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    // endregion
}
