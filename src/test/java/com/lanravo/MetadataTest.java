/*
 * Sends match metadata through both Lanravo entry points, a JSON string and a map. It then reads
 * back the events that CognitoTrackManager holds, keeping only those named
 * SKZ_PUBLISHER_ANALYTICS_EVENT. setUp starts a bare activity and builds the graph with it, so the
 * track manager exists before any metadata call.
 */
package com.lanravo;

import static org.junit.Assert.*;

import android.app.Activity;

import com.lanravo.example.LanravoHost;
import com.lanravo.tracking.CognitoTrackManager.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Match metadata from the game becomes one tracked PUBLISHER_METADATA event per call. */
@RunWith(RobolectricTestRunner.class)
public class MetadataTest {
	private final LanravoHost host = new LanravoHost();

	@Before
	public void setUp() {
		LanravoApplicationDelegate.initDagger(host.start(Activity.class));
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void eachFormTracksOneEventOfItsStringPairs() {
		// The JSON number 120 is expected back as the string "120" in the event attributes.
		Lanravo.addMetadataForUnityMatchInProgress("{\"level\":\"3\",\"coins\":120}", true);
		HashMap<Object, Object> map = pairs(10);
		Map<Object, Object> strings = new HashMap<>(map);
		// The pair with a non-string value and the pair with a non-string key are both dropped, so
		// the event must hold only the ten string pairs copied into strings.
		map.put("n", 1);
		map.put(2, "two");
		Lanravo.addMetadataForMatchInProgress(map, false);

		List<Event> events = events();
		assertEquals(2, events.size());
		assertEquals(Map.of("level", "3", "coins", "120"), events.get(0).attributes);
		assertTrue(events.get(0).isGameDataEvent);
		assertEquals(strings, events.get(1).attributes);
		assertFalse(events.get(1).isGameDataEvent);
	}

	@Test
	public void atMostTenPairsAndMalformedJsonThrowsWithoutAnEvent() {
		// Twelve pairs go in and ten are kept. Which ten is not fixed, so the final check only
		// asks that every kept pair came from the map.
		HashMap<Object, Object> map = pairs(12);
		Lanravo.addMetadataForMatchInProgress(map, false);
		try {
			// The malformed JSON throws JSONException and tracks no event, so only the one event
			// from the map remains.
			Lanravo.addMetadataForUnityMatchInProgress("{level:", false);
			fail();
		} catch (Exception e) {
			assertTrue(e instanceof JSONException);
		}
		List<Event> events = events();
		assertEquals(1, events.size());
		assertEquals(10, events.get(0).attributes.size());
		assertTrue(map.entrySet().containsAll(events.get(0).attributes.entrySet()));
	}

	private static HashMap<Object, Object> pairs(int count) {
		HashMap<Object, Object> map = new HashMap<>();
		for (int i = 0; i < count; i++) {
			map.put("k" + i, "v" + i);
		}
		return map;
	}

	/**
	 * Drops the other events the SDK tracks, so the counts cover metadata only.
	 */
	private static List<Event> events() {
		List<Event> events = new ArrayList<>();
		for (Event event : LanravoApplicationDelegate.getCognitoTrackManager().getEvents()) {
			if (event.name.equals(Lanravo.SKZ_PUBLISHER_ANALYTICS_EVENT)) {
				events.add(event);
			}
		}
		return events;
	}
}
