/*
 * Exercises the ad provider against the host's local server. A full launch initializes the SDK,
 * then interstitials are loaded by type, by location and by unit, each reporting its creative.
 * Rewarded videos are then loaded and shown while tracking and React events are collected. A
 * second test checks how a unit key is picked from location, screen size and orientation, and that
 * initialization is skipped when no units are stored. Every listener writes into the one shared
 * result field that loadedCreative waits on, so each display call must be followed by
 * loadedCreative before the next.
 */
package com.lanravo.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lanravo.Lanravo;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.LanravoHost;
import com.lanravo.model.MoPubAdUnits;
import com.lanravo.mopub.common.MoPub;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.tracking.CognitoTrackManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdProviderMoPubTest {
	private final LanravoHost host = new LanravoHost();
	private Object result;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void launchInitializesAdsThatLoadByTypeLocationUnitAndRewardedVideo() {
		// Clearing the SDK's static flag makes the launch below perform initialization instead of
		// finding it already done.
		LanravoHost.setStatic(MoPub.class, "sInitialized", false);
		// Maps the banner location to unit "banner", which is why the location load below reports
		// creative-banner.
		host.server.setAdUnit(AdProviderMoPub.MATCH_STREAM_BANNER, "banner");
		host.start(ExampleGameActivity.class);
		WelcomeActivity welcome = host.runUntilTop(WelcomeActivity.class, 30000);
		assertTrue(MoPub.isSdkInitialized());

		AdProviderMoPub.displayAd(welcome, AdProviderMoPub.INTERSTITIAL, listener());
		assertEquals("creative-stub-interstitial-unit", loadedCreative());
		MoPubInterstitial first = AdProviderMoPub.mInterstitial;
		AdProviderMoPub.displayAd(welcome, "match_stream_banner", AdProviderMoPub.MATCH_STREAM_BANNER, listener());
		assertEquals("creative-banner", loadedCreative());
		assertFalse(first.isReady()); // the ad it replaced is destroyed
		// The location load asks the server for that location's units exactly once.
		assertEquals(1, host.server.requestCount("/ads/units/match_stream_banner"));
		AdProviderMoPub.displayAdForUnit(welcome, "u1", listener());
		assertEquals("creative-u1", loadedCreative());

		welcome.findViewById(com.lanravo.R.id.welcome_play).performClick();
		host.runUntilTop(HomeActivity.class, 20000);
		// "rv" loads and the empty unit fails, giving two begin-load events, one success and one
		// failure: four in total.
		AdProviderMoPub.loadRewardedVideoAd("rv");
		AdProviderMoPub.loadRewardedVideoAd("");
		host.runUntil(() -> events().size() == 4, 5000);
		AdProviderMoPub.displayRewardedVideoAd("rv");
		host.runUntil(() -> reactEvents().contains("RewardedVideoClosed"), 5000);
		assertEquals("[LANRAVO_REWARDED_VIDEO_BEGIN_LOAD, LANRAVO_REWARDED_VIDEO_BEGIN_LOAD, "
				+ "LANRAVO_REWARDED_VIDEO_LOAD_SUCCEEDED, LANRAVO_REWARDED_VIDEO_LOAD_FAILED]", events().toString());
		assertEquals("[RewardedVideoLoadFailed, RewardedVideoCompleted, RewardedVideoClosed]", reactEvents().toString());
	}

	@Test
	public void unitKeyFollowsDeviceAndInitializationNeedsStoredUnits() {
		MoPubAdUnits[] units = Lanravo.GSON.fromJson("[{location:'b',ad_units:[{unit:'b',type:'AndroidPhone_portrait'}]},"
				+ "{location:'a',ad_units:[{unit:'tl',type:'AndroidTablet_landscape'},{unit:'tp',type:'AndroidTablet_portrait'},"
				+ "{unit:'pp',type:'AndroidPhone_portrait'}]},{location:'a',ad_units:[{unit:'late',type:'AndroidPhone_portrait'}]}]",
				MoPubAdUnits[].class);
		// For a phone in portrait, the first "a" entry's phone unit wins over the later "a" entry.
		// Tablet qualifiers pick the tablet unit for the matching orientation, and an unknown
		// location gives an empty key.
		assertEquals("pp", unitKey("port", units, "a"));
		assertEquals("tl", unitKey("large-land", units, "a"));
		assertEquals("tp", unitKey("xlarge-port", units, "a"));
		assertEquals("", unitKey("port", units, "c"));

		LanravoHost.setStatic(MoPub.class, "sInitialized", false);
		// An empty stored unit list leaves initializeMoPubIfNeeded nothing to start with, so the
		// SDK stays uninitialized.
		LanravoPreferences.instance(RuntimeEnvironment.getApplication()).updateMopubAdUnits(new MoPubAdUnits[0]);
		AdProviderMoPub.initializeMoPubIfNeeded(RuntimeEnvironment.getApplication(), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MoPub.isSdkInitialized());
	}

	private String unitKey(String qualifiers, MoPubAdUnits[] units, String type) {
		// setQualifiers changes the device configuration, so a freshly created activity is needed
		// for getUnitKey to see it.
		RuntimeEnvironment.setQualifiers(qualifiers);
		return AdProviderMoPub.getUnitKey(type, units, Robolectric.buildActivity(FragmentActivity.class).create().get());
	}

	private MoPubInterstitial.InterstitialAdListener listener() {
		// Resetting here makes loadedCreative wait for this listener's callback and not a previous
		// one.
		result = null;
		return new FTUEInterstitialDelegate() {
			public void onInterstitialLoaded(MoPubInterstitial interstitial) {
				result = interstitial;
			}

			public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
				result = errorCode;
			}
		};
	}

	private String loadedCreative() {
		host.runUntil(() -> result != null, 10000);
		// A failed load stores an error code instead of the interstitial, which fails this
		// equality.
		assertEquals(AdProviderMoPub.mInterstitial, result);
		// The a_result attribute of the current interstitial names its creative, such as
		// creative-u1 for unit u1.
		return AdProviderMoPub.getAWSEventAttributesForMoPubEvents(AdProviderMoPub.mInterstitial, null).get("a_result");
	}

	private static List<String> events() {
		List<String> names = new ArrayList<>();
		for (CognitoTrackManager.Event event : LanravoApplicationDelegate.getCognitoTrackManager().getEvents()) {
			// Names keep recording order, which the exact event list assertion relies on.
			if (event.name.startsWith("LANRAVO_REWARDED")) names.add(event.name);
		}
		return names;
	}

	private static List<String> reactEvents() {
		List<String> names = new ArrayList<>();
		// The first element of each recorded entry is the React event name.
		for (Object[] event : DeviceEventManagerModule.EVENTS) {
			if (event[0].toString().startsWith("RewardedVideo")) names.add(event[0].toString());
		}
		return names;
	}
}
