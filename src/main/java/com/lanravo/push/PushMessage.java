package com.lanravo.push;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A push message that tells the SDK where to navigate. It travels between components as a
 * {@link Bundle} (the "pushMessageBundle" intent extra) and is posted on
 * {@link PushRoutingService#PUSH_MESSAGE_BUS} while the home screen is resumed.
 * <p>
 * {@link #navigation} names the screen ("leaderboard", "chat", "store", "invite", "trophies",
 * "tournament", "promo", "news", "joinTournament", "ticketz"); {@link #deepLinkUrl} carries the
 * link whose query parameters ("code", "templateId", "prizeId", ...) complete it. Whenever
 * navigation is set, deepLinkUrl is non-null ("" when the message has no link).
 */
public class PushMessage {

    /** Bundle key of {@link #navigation}. */
    public static final String KEY_NAVIGATION = "navigation";
    /** Bundle key of {@link #deepLinkUrl}. */
    public static final String KEY_DEEP_LINK_URL = "deepLinkUrl";

    public String navigation;
    public String deepLinkUrl;

    public PushMessage(@Nullable String navigation, @Nullable String deepLinkUrl) {
        this.navigation = navigation;
        // Readers call deepLinkUrl.equals("") once navigation is set, so it must not be null then.
        this.deepLinkUrl = deepLinkUrl == null && navigation != null ? "" : deepLinkUrl;
    }

    /**
     * Reads a message from the bundle written by {@link #toBundle()} (or a push payload with the
     * same keys).
     *
     * @return the message, or null when there is no bundle
     */
    @Nullable
    public static PushMessage unwrapFrom(@Nullable Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        return new PushMessage(bundle.getString(KEY_NAVIGATION), bundle.getString(KEY_DEEP_LINK_URL));
    }

    /**
     * @return a bundle that {@link #unwrapFrom(Bundle)} turns back into an equal message
     */
    @NonNull
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_NAVIGATION, navigation);
        bundle.putString(KEY_DEEP_LINK_URL, deepLinkUrl);
        return bundle;
    }

    @NonNull
    @Override
    public String toString() {
        return "PushMessage{navigation=" + navigation + ", deepLinkUrl=" + deepLinkUrl + "}";
    }
}
