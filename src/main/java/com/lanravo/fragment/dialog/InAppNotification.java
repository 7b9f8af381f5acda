/*
 * Builds a top-of-screen banner fragment for one push message, which it keeps in its arguments as
 * a bundle. newInstance stores the message, show adds the fragment to a container, onCreateView
 * builds the views in code, and onViewCreated arms a main-thread timeout. The tap, the close
 * button and the timeout each end in remove, which cancels the pending timeout and removes the
 * fragment only while it is added. The host is notified only when the activity implements
 * NotificationCallback.
 */
package com.lanravo.fragment.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanravo.push.PushMessage;

/**
 * Banner shown at the top of the home screen when a push message arrives while the app is open.
 * Tapping it opens the message's destination ({@link NotificationCallback#navigatePushMessage});
 * closing it with its close button tells the host {@link NotificationCallback#notificationDismissedEarly}
 * so the next stored message can be shown. Left alone, it goes away after five seconds.
 * The host activity is the callback.
 */
public class InAppNotification extends Fragment {

    private static final String TAG = InAppNotification.class.getSimpleName();
    /**
     * Five seconds; posted in onViewCreated and cancelled by remove and onDestroyView.
     */
    private static final long DISPLAY_MILLIS = 5000;
    private static final String ARG_PUSH_MESSAGE = ".pushMessage";

    /**
     * Bound to the main looper so the timeout runs on the UI thread, where the removal transaction
     * is made.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One fixed Runnable, so removeCallbacks cancels exactly what postDelayed posted.
     */
    private final Runnable mTimeout = this::remove;

    /**
     * Implemented by the activity hosting the banner.
     */
    public interface NotificationCallback {
        void navigatePushMessage(PushMessage pushMessage);

        void notificationDismissedEarly();
    }

    public InAppNotification() {
    }

    public static InAppNotification newInstance(PushMessage pushMessage) {
        Bundle args = new Bundle();
        // The message lives in the arguments rather than a field, so pushMessage() can rebuild it
        // after the fragment is recreated.
        args.putBundle(ARG_PUSH_MESSAGE, pushMessage.toBundle());
        InAppNotification notification = new InAppNotification();
        notification.setArguments(args);
        return notification;
    }

    /**
     * Adds the banner on top of the container view with the given id.
     */
    public static void show(InAppNotification notification, FragmentManager manager, int containerViewId) {
        // commitAllowingStateLoss lets the banner be added even after the activity has saved its
        // state, at the cost of the add not being kept in that saved state.
        manager.beginTransaction()
                .add(containerViewId, notification, TAG)
                .commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        // 12 dp in pixels: at density 2.0 this is 24 px, at 1.5 it is 18 px.
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);

        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        String navigation = pushMessage().navigation;
        // A message without navigation gets the plain text with no suffix.
        text.setText(navigation == null ? "You have a new notification" : "You have a new notification: " + navigation);
        text.setOnClickListener(v -> onTapped());

        TextView close = new TextView(context);
        close.setTextColor(Color.WHITE);
        close.setText("\u2715");
        close.setPadding(padding, 0, 0, 0);
        close.setOnClickListener(v -> onClosed());

        LinearLayout banner = new LinearLayout(context);
        banner.setOrientation(LinearLayout.HORIZONTAL);
        banner.setBackgroundColor(0xE0202020);
        banner.setPadding(padding, padding, padding, padding);
        // Width 0 with weight 1 gives the text all space the close button leaves, so long text
        // wraps instead of pushing the close button off.
        banner.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        banner.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Top gravity pins the banner to the top when the container is a FrameLayout.
        banner.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        return banner;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posted after the view exists; a recreated view posts it again, the old one having been
        // cancelled in onDestroyView.
        mHandler.postDelayed(mTimeout, DISPLAY_MILLIS);
    }

    @Override
    public void onDestroyView() {
        // Stops a pending timeout from calling remove once the view is gone.
        mHandler.removeCallbacks(mTimeout);
        super.onDestroyView();
    }

    private void onTapped() {
        // The callback and message are read before remove starts taking the fragment away.
        NotificationCallback callback = callback();
        PushMessage message = pushMessage();
        remove();
        if (callback != null) {
            callback.navigatePushMessage(message);
        }
    }

    private void onClosed() {
        // Read before remove, as in onTapped.
        NotificationCallback callback = callback();
        remove();
        if (callback != null) {
            callback.notificationDismissedEarly();
        }
    }

    @NonNull
    private PushMessage pushMessage() {
        // requireArguments throws when no arguments were set, so the fragment must be created
        // through newInstance.
        return PushMessage.unwrapFrom(requireArguments().getBundle(ARG_PUSH_MESSAGE));
    }

    @Nullable
    private NotificationCallback callback() {
        FragmentActivity activity = getActivity();
        // Null when the host does not implement the interface; taps and closes then still remove
        // the banner but notify nobody.
        return activity instanceof NotificationCallback ? (NotificationCallback) activity : null;
    }

    private void remove() {
        mHandler.removeCallbacks(mTimeout);
        // Only an added fragment has a parent manager; getParentFragmentManager would throw
        // otherwise.
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public String toString() {
        // getArguments rather than requireArguments, so toString never throws on a fragment
        // without arguments.
        Bundle args = getArguments();
        return "InAppNotification{" + (args == null ? null : PushMessage.unwrapFrom(args.getBundle(ARG_PUSH_MESSAGE))) + "}";
    }
}
