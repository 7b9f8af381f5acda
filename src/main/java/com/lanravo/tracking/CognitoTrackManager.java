package com.lanravo.tracking;

import com.lanravo.activity.home.HomeActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records analytics events and the sessions they belong to.
 */
public interface CognitoTrackManager extends HomeActivity.CognitoLifecycleOwner {

    /**
     * Records an event without attributes.
     */
    void trackEvent(String eventName);

    /**
     * Records an event.
     *
     * @param attributes named String values, may be null
     * @param metrics    named numbers, may be null
     */
    void trackEvent(String eventName, Map<String, String> attributes, Map<String, Double> metrics);

    /**
     * Records an event that may carry game data sent by the host game.
     *
     * @param isGameDataEvent true when the event carries the game's own data
     */
    void trackEvent(String eventName, Map<String, String> attributes, Map<String, Double> metrics, boolean isGameDataEvent);

    /**
     * @return every event recorded so far, oldest first, session pauses and resumes included
     */
    List<Event> getEvents();

    /**
     * One recorded event. Its maps are copies and never null.
     */
    final class Event {
        /** The name of the event recorded when a session pauses. */
        public static final String SESSION_PAUSE = "_session.pause";
        /** The name of the event recorded when a session resumes. */
        public static final String SESSION_RESUME = "_session.resume";

        public final String name;
        public final Map<String, String> attributes;
        public final Map<String, Double> metrics;
        public final boolean isGameDataEvent;

        public Event(String name, Map<String, String> attributes, Map<String, Double> metrics,
                     boolean isGameDataEvent) {
            this.name = name;
            this.attributes = attributes == null ? Collections.emptyMap()
                    : Collections.unmodifiableMap(new HashMap<>(attributes));
            this.metrics = metrics == null ? Collections.emptyMap()
                    : Collections.unmodifiableMap(new HashMap<>(metrics));
            this.isGameDataEvent = isGameDataEvent;
        }

        @Override
        public String toString() {
            return name + " attributes=" + attributes + " metrics=" + metrics + " gameData=" + isGameDataEvent;
        }
    }
}
