package com.lanravo.tracking;

import android.content.Context;

import com.lanravo.storage.PreferencesManager;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.DeviceUtils;
import com.lanravo.util.LocationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps the analytics events of this run. The analytics service itself is not available to the
 * library, so the events are logged and kept in memory, where {@link #getEvents()} reads them.
 */
public class CognitoTrackManagerImpl implements CognitoTrackManager {

    private static final String TAG = "CognitoTrackManager";

    private final List<Event> events = new ArrayList<>();

    /**
     * The parameters are the sources the analytics service would read device, location and user
     * details from; the in-memory tracker needs none of them.
     */
    public CognitoTrackManagerImpl(Context context, LocationUtils locationUtils,
                                   PreferencesManager.LanravoManager lanravoManager,
                                   PreferencesManager.UserManager userManager,
                                   DeviceUtils deviceUtils) {
    }

    @Override
    public void trackEvent(String eventName) {
        trackEvent(eventName, null, null, false);
    }

    @Override
    public void trackEvent(String eventName, Map<String, String> attributes, Map<String, Double> metrics) {
        trackEvent(eventName, attributes, metrics, false);
    }

    @Override
    public void trackEvent(String eventName, Map<String, String> attributes, Map<String, Double> metrics, boolean isGameDataEvent) {
        record(new Event(eventName, attributes, metrics, isGameDataEvent));
    }

    @Override
    public void onPauseSession() {
        record(new Event(Event.SESSION_PAUSE, null, null, false));
    }

    @Override
    public void onResumeSession() {
        record(new Event(Event.SESSION_RESUME, null, null, false));
    }

    @Override
    public List<Event> getEvents() {
        synchronized (events) {
            return Collections.unmodifiableList(new ArrayList<>(events));
        }
    }

    private void record(Event event) {
        synchronized (events) {
            events.add(event);
        }
        ContraUtils.log(TAG, "d", "Event: " + event);
    }
}
