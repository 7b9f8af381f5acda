package com.lanravo.util;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.Nullable;

import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Gives the device's location as "latitude,longitude", for the X-Lanravo-Location header. The
 * location is the last one the system knows; none is given without a location permission.
 */
@Singleton
public class LocationUtils {

    private static final String TAG = "LocationUtils";

    /**
     * Receives the result of {@link #getForceUpdatedLocation(LocationCallback)}.
     */
    public interface LocationCallback {
        /**
         * @param location the refreshed location, or null when none is known
         */
        void onLocation(@Nullable String location);
    }

    private final Context context;
    private final PermissionUtils permissionUtils;
    private volatile String lastLocation;

    @Inject
    public LocationUtils(Context context, PermissionUtils permissionUtils) {
        this.context = context;
        this.permissionUtils = permissionUtils;
    }

    /**
     * @return the last location read, reading one if none has been yet; null when none is known
     */
    @Nullable
    public String getLastLocation() {
        if (lastLocation == null) {
            lastLocation = readLastKnownLocation();
        }
        return lastLocation;
    }

    /**
     * Reads the location again and hands it to the callback, which is called exactly once, on
     * the calling thread, with null when no location is known.
     */
    public void getForceUpdatedLocation(LocationCallback callback) {
        lastLocation = readLastKnownLocation();
        callback.onLocation(lastLocation);
    }

    /**
     * @return the newest last-known location of the system's providers, or null
     */
    @Nullable
    private String readLastKnownLocation() {
        if (!permissionUtils.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                && !permissionUtils.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            // The permission was revoked after the check above.
            ContraUtils.log(TAG, "w", e, "Location permission lost");
            return null;
        }
        return newest == null ? null
                : String.format(Locale.US, "%.6f,%.6f", newest.getLatitude(), newest.getLongitude());
    }
}
