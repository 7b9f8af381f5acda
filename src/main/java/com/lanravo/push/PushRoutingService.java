package com.lanravo.push;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.lanravo.R;
import com.lanravo.activity.LoadingActivity;
import com.lanravo.util.ContraUtils;
import com.squareup.otto.Bus;
import com.squareup.otto.DeadEvent;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

/**
 * Routes incoming push messages to the screen that handles them. Whoever receives a push starts
 * this service with the message's fields as extras ({@link PushMessage#KEY_NAVIGATION},
 * {@link PushMessage#KEY_DEEP_LINK_URL}). It posts the {@link PushMessage} on
 * {@link #PUSH_MESSAGE_BUS} from the main thread, where HomeActivity subscribes while it is
 * resumed; a push that no screen takes becomes a system notification whose tap opens the SDK
 * with the "pushMessageBundle" extra.
 */
public class PushRoutingService extends IntentService {
    private static final String TAG = "PushRoutingService";

    /** Same channel as HomeActivity's local notifications. */
    private static final String CHANNEL_ID = "lanravoNotification";
    private static final String CHANNEL_NAME = "syncNotification";

    /**
     * Bus carrying {@link PushMessage} events. Posts are delivered on the posting thread, so a
     * poster that needs the main thread must post from it.
     */
    public static final Bus PUSH_MESSAGE_BUS = new Bus(ThreadEnforcer.ANY, "lanravo-push");

    public PushRoutingService() {
        super("PushRoutingService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        final PushMessage push = PushMessage.unwrapFrom(intent.getExtras());
        ContraUtils.log(TAG, "d", "Routing " + push);
        new Handler(Looper.getMainLooper()).post(() -> {
            // The bus hands a post that no screen takes back as a DeadEvent.
            PUSH_MESSAGE_BUS.register(this);
            PUSH_MESSAGE_BUS.post(push);
            PUSH_MESSAGE_BUS.unregister(this);
        });
    }

    /**
     * Shows the push that no screen took as a system notification.
     */
    @Subscribe
    public void onUnroutedPush(DeadEvent event) {
        PushMessage push = (PushMessage) event.event;
        Intent openIntent = new Intent(this, LoadingActivity.class).putExtra("pushMessageBundle", push.toBundle());
        // Each push gets its own request code and id, so an earlier notification keeps its extras.
        int id = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent contentIntent = PendingIntent.getActivity(this, id, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A channel must exist before notify() on API 26+; creating it again is a no-op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
        }
        manager.notify(id, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(push.navigation)
                .setSmallIcon(R.drawable.search_icon)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build());
        ContraUtils.log(TAG, "d", "Push shown as a notification: " + push);
    }
}
