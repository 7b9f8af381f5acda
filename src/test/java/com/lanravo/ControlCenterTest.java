/*
 * Drives LanravoControlCenter through a LanravoHost and its test server, which counts requests per
 * path and can be told to fail the next ones. Three tests check that failed initialization opens
 * AppDisabledActivity with the matching AppDisabledMode name. The fourth checks that reportScores
 * tells the listener at once but submits the score only after a delay.
 */
package com.lanravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lanravo.activity.AppDisabledActivity;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.context.LanravoContext;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.LanravoHost;
import com.lanravo.model.Match;
import com.lanravo.security.ReportScoreManager;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** LanravoControlCenter: initialize's failures and the routes of reportScores. */
@RunWith(RobolectricTestRunner.class)
public class ControlCenterTest {
	private final LanravoHost host = new LanravoHost();
	/**
	 * Counts onScoresReported calls; startMatch sets it back to zero before each report.
	 */
	private int reported;
	private final ReportScoreManager.ReportScoreListener listener = new ReportScoreManager.ReportScoreListener() {
		@Override
		public void onScoresReported() {
			reported++;
		}
	};

	@After
	public void tearDown() {
		host.stop();
	}

	private AppDisabledActivity disabled() {
		return host.runUntilTop(AppDisabledActivity.class, 30000);
	}

	/**
	 * The extra holds the enum constant's name, so it is compared with plain strings.
	 */
	private String mode() {
		return disabled().getIntent().getStringExtra("AppDisabledMode");
	}

	@Test
	public void missingGameIdShowsTheIntegrationErrorWithoutFetchingSettings() {
		Application app = RuntimeEnvironment.getApplication();
		// Without the game id, verify fails before any settings fetch, which is why the request
		// count stays at zero.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.remove("com.lanravo.GAME_ID");
		host.start(ExampleGameActivity.class);
		assertEquals("INTEGRATION_ERROR", mode());
		TextView message = disabled().findViewById(R.id.app_disabled_message);
		assertTrue(message.getText().toString().contains("game id is missing"));
		assertEquals(0, host.server.requestCount("/settings"));
	}

	@Test
	public void forbiddenSettingsAreNotRetriedAndTheirPromptChoosesTheMode() {
		// This body has no out.of.date.prompt entry and gives BINARY_DISABLED_MODE; the next one
		// sets the prompt to false and gives FORCE_UPDATE_DISABLED.
		host.server.failNext("/settings", 403, "[{\"key\":\"other\",\"value\":\"false\"}]");
		host.start(ExampleGameActivity.class);
		assertEquals("BINARY_DISABLED_MODE", mode());

		host.server.failNext("/settings", 403, "[{\"key\":\"out.of.date.prompt\",\"value\":\"false\"}]");
		host.top().onBackPressed();
		host.runUntil(() -> host.server.requestCount("/settings") == 2, 20000);
		assertEquals("FORCE_UPDATE_DISABLED", mode());
		// Exactly two fetches for two back-to-back 403s shows that a 403 is never retried.
		assertEquals(2, host.server.requestCount("/settings"));
	}

	@Test
	public void networkFailuresAreRetriedTwiceThenNoNetwork() {
		// The stand-in is no lanravo host, so LanravoInterceptor sends each fetch once and passes its network error on.
		for (int i = 0; i < 3; i++) {
			// Status 0 fails at the network level; three failures cover the first try plus two
			// retries before NO_NETWORK_MODE.
			host.server.failNext("/settings", 0, null);
		}
		host.start(ExampleGameActivity.class);
		assertEquals("NO_NETWORK_MODE", mode());
		assertEquals(3, host.server.requestCount("/settings"));
	}

	/** Launches into the lobby, starts match m1 of this user and a rival and reports 10 in it. */
	private void startMatch(String sync) {
		// The second loop iteration finds the stack non-empty and reuses the lobby already open.
		if (host.stack.isEmpty()) {
			host.start(ExampleGameActivity.class);
			host.runUntilTop(WelcomeActivity.class, 20000).findViewById(R.id.welcome_play).performClick();
			host.runUntilTop(HomeActivity.class, 20000);
		}
		String me = host.server.userIds().get(0);
		host.server.addMatch("m1", me, "rival");
		// The sync string is spliced in just before the closing brace, so an empty one leaves the
		// match JSON without custom_server_sync.
		LanravoContext.setCurrentMatch(Lanravo.GSON.fromJson("{\"id\":\"m1\",\"players\":[{\"id\":\"p1\",\"user_id\":\""
				+ me + "\"}]" + sync + "}", Match.class), null);
		// Clearing the events lets shownResults count only what this report produced.
		DeviceEventManagerModule.EVENTS.clear();
		reported = 0;
		LanravoControlCenter.get().reportScores(host.top(), BigDecimal.TEN, listener);
	}

	private int scores() {
		return ((List<?>) host.server.matchResult("m1").get("scores")).size();
	}

	private long shownResults() {
		return DeviceEventManagerModule.EVENTS.stream().filter(e -> "DisplayMatchResults".equals(e[0])).count();
	}

	@Test
	public void localAndCustomSyncReportAtOnceAndSubmitHalfASecondLater() throws InterruptedException {
		for (String sync : new String[] {"", ",\"custom_server_sync\":true"}) {
			startMatch(sync);
			assertEquals(1, reported);
			// 400 ms on the main looper stays under the half-second delay, so no score may reach
			// the server yet.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			Thread.sleep(1000); // time for a submit sent too early to reach the server
			assertEquals(0, scores());
			host.runUntil(() -> scores() == 1 && shownResults() == 1, 10000);
		}
	}
}
