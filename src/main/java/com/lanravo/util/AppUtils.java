package com.lanravo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.lanravo.BuildConfig;
import com.lanravo.storage.LanravoPreferences;

import java.util.ArrayList;

/**
 * Startup checks of the host app's integration, and small app-wide helpers.
 */
public final class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * Highest targetSdkVersion the SDK supports: it builds PendingIntents without a mutability
     * flag, which Android refuses for targets of 31 and above.
     */
    static final int MAX_TARGET_SDK = 30;

    private AppUtils() {
    }

    /**
     * Lists the settings the host app is missing, one readable message each.
     *
     * @return the startup errors; empty when the integration is complete
     */
    @NonNull
    public static ArrayList<String> checkVariables(@NonNull Context context) {
        LanravoPreferences prefs = LanravoPreferences.instance(context);
        ArrayList<String> errors = new ArrayList<>();
        if (isEmpty(prefs.getGameId())) {
            errors.add("The game id is missing: add <meta-data android:name=\"com.lanravo.GAME_ID\"> to the app manifest.");
        }
        if (isEmpty(prefs.getServerUrl())) {
            errors.add("The server URL is missing: add <meta-data android:name=\"com.lanravo.SERVER_URL\"> to the app manifest.");
        }
        return errors;
    }

    /**
     * Logs which server environment the SDK talks to, with a warning for sandbox.
     */
    public static void checkEnvironment(@NonNull Context context) {
        if (isSandbox(context)) {
            ContraUtils.log(TAG, "w", "Lanravo is using the SANDBOX environment: " + LanravoPreferences.instance(context).getServerUrl());
        } else {
            ContraUtils.log(TAG, "d", "Lanravo is using the production environment");
        }
    }

    /**
     * Logs the SDK version and warns when the host app targets an SDK level this SDK does not
     * support.
     */
    public static void checkAppCodeVersion(@NonNull Context context) {
        int targetSdk = context.getApplicationInfo().targetSdkVersion;
        ContraUtils.log(TAG, "d", "Lanravo SDK " + BuildConfig.VERSION_NAME + ", app targetSdkVersion " + targetSdk);
        if (targetSdk > MAX_TARGET_SDK) {
            ContraUtils.log(TAG, "w", "targetSdkVersion " + targetSdk + " is above " + MAX_TARGET_SDK
                    + ", the highest this SDK supports; notifications and alarms will fail");
        }
    }

    /**
     * Recognises the Android emulator by its build fingerprint, model and hardware.
     */
    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE);
    }

    /**
     * Shows a toast while the SDK talks to the sandbox environment.
     */
    public static void warnIfSandbox(@NonNull Context context) {
        if (isSandbox(context)) {
            Toast.makeText(context, "Lanravo sandbox environment", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @return the drawable's own bitmap, or the drawable drawn into a new bitmap of its intrinsic
     * size (at least 1x1)
     */
    @NonNull
    public static Bitmap getBitmapFromDrawable(@NonNull Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Sandbox is any environment other than production.
     */
    private static boolean isSandbox(Context context) {
        return !LanravoPreferences.instance(context).isProductionEnvironment();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
