package com.lanravo.util;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.lanravo.LanravoApplicationDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native styles taken from the theme JSON in use (OTA download, custom asset or the packaged
 * res/raw/theme.json, as chosen by the React controller). The theme is read once and kept until
 * {@link #loadTheme()} reads it again.
 * <p>
 * Keys read: {@code "background"}, either an image URL ({@code https://...},
 * {@code file://...}, ...) or the name of a drawable resource ({@code "bg_app"}).
 */
public final class LanravoStyleManager {

    private static final String TAG = "LanravoStyleManager";
    static final String KEY_BACKGROUND = "background";

    private static volatile JSONObject sTheme;

    private LanravoStyleManager() {
    }

    /**
     * Reads the current theme JSON. A theme that cannot be parsed counts as empty.
     */
    public static void loadTheme() {
        String json = LanravoApplicationDelegate.getReactController().getThemeJsonString();
        try {
            sTheme = new JSONObject(json);
        } catch (JSONException e) {
            ContraUtils.log(TAG, "e", "Theme is not a JSON object: " + e.getMessage());
            sTheme = new JSONObject();
        }
    }

    /**
     * @return the theme's background: a {@link Uri} for an image URL, a Drawable for a drawable
     * resource name, or null when the theme names none (or an unknown resource)
     */
    @Nullable
    public static Object getBackground(@NonNull Context context) {
        if (sTheme == null) {
            loadTheme();
        }
        String background = sTheme.optString(KEY_BACKGROUND, "");
        if (background.isEmpty()) {
            return null;
        }
        if (background.contains("://")) {
            return Uri.parse(background);
        }
        int resId = context.getResources().getIdentifier(background, "drawable", context.getPackageName());
        if (resId == 0) {
            ContraUtils.log(TAG, "w", "Theme background names no drawable: " + background);
            return null;
        }
        return ContextCompat.getDrawable(context, resId);
    }
}
