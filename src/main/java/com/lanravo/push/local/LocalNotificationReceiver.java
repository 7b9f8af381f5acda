package com.lanravo.push.local;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lanravo.R;
import com.lanravo.activity.LoadingActivity;
import com.lanravo.util.ContraUtils;

/**
 * Shows the "unfinished game" notification when the alarm that targets this receiver fires.
 * The alarm uses request code {@link #REQUEST_CODE}, the code LanravoControlCenter cancels it
 * with. Tapping the notification opens the SDK with the extra {@link #EXTRA_LOCAL_NOTIFICATION}.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "LocalNotificationReceiver";

    /** Request code of the alarm's PendingIntent (see LanravoControlCenter.cancelUnfinishedGameNotification). */
    public static final int REQUEST_CODE = 7;
    /** Boolean extra on the intent the notification opens, read by DeepLinkUtil.processDeepLinkIntent. */
    public static final String EXTRA_LOCAL_NOTIFICATION = "LANRAVO_LOCAL_NOTIFICATION";

    /** Same channel as HomeActivity's local notifications. */
    private static final String CHANNEL_ID = "lanravoNotification";
    private static final String CHANNEL_NAME = "syncNotification";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent openIntent = new Intent(context, LoadingActivity.class);
        openIntent.putExtra(EXTRA_LOCAL_NOTIFICATION, true);
        PendingIntent contentIntent = PendingIntent.getActivity(context, REQUEST_CODE, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String title = context.getString(R.string.skz_unfinished_game_title);
        String message = context.getString(R.string.skz_unfinished_game_message);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.search_icon)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A channel must exist before notify() on API 26+; creating it again is a no-op.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH));
        }
        manager.notify(REQUEST_CODE, notification);
        ContraUtils.log(TAG, "d", "Unfinished game notification shown");
    }
}
