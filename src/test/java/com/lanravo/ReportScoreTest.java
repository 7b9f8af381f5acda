/*
 * Plays matches against the host's fake server. Each play() registers the match with addMatch and
 * installs it in LanravoContext. The game then calls reportScore or abortMatch, and home() waits
 * for the lobby and returns to the game. Results are read from the server's stored scores and
 * request counts, and from DeviceEventManagerModule.EVENTS, the events sent to the React side.
 * lobby() must run first, because play() needs the user that the launch created.
 */
package com.lanravo;

import static org.junit.Assert.*;

import android.app.Activity;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.JsonParser;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.context.LanravoContext;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.LanravoHost;
import com.lanravo.model.Match;
import com.lanravo.model.Tournament;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game reports or aborts its match; the server stores it and the lobby reopens. */
@RunWith(RobolectricTestRunner.class)
public class ReportScoreTest {
	private final LanravoHost host = new LanravoHost();
	private Activity game;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void syncedScoreIsStoredAndResultsShowOnceTheOpponentReported() throws Exception {
		lobby();
		// A second account on the server, used only through post() as the opponent's device.
		String opp = host.server.createUser("opp", "pw");
		play("m", opp, true);
		// With server sync on, the score goes to /matches/m/scores and the SDK then keeps polling
		// that path.
		Lanravo.reportScore(game, BigDecimal.valueOf(42));
		// The submit, then polls answered incomplete: the match stays open and no results show.
		host.runUntil(() -> host.server.requestCount("/matches/m/scores") >= 5, 20000);
		// Only this device's score is stored so far.
		assertEquals(1, scores("m").size());
		assertTrue(Lanravo.isMatchInProgress());
		assertNull(event("DisplayMatchResults"));

		// Logs in as the opponent to get the bearer token needed for its score.
		String token = JsonParser.parseString(post("/users/login", "", "{username:opp,password:pw}"))
				.getAsJsonObject().get("access_token").getAsString();
		post("/matches/m/scores", token, "{user_id:'" + opp + "',player_id:p2,score:7}");
		// Once both scores exist, a poll completes the match and the results event carries this
		// device's 42.
		host.runUntil(() -> event("DisplayMatchResults") != null, 20000);
		assertTrue(event("DisplayMatchResults").toString().contains("42"));
		// The second test expects the same plow_type after a report by match id, so both report
		// forms reopen the lobby alike.
		assertEquals(123, host.runUntilTop(HomeActivity.class, 20000).getIntent().getIntExtra("plow_type", 0));
		assertFalse(Lanravo.isMatchInProgress());
	}

	@Test
	public void mismatchedMatchIdStoresNothingAndTheNextMatchReportsByItsId() {
		lobby();
		play("a", "u2", false);
		// The id x does not match the current match a. The SDK sends HandleMatchIdError with x,
		// ends the match and stores no score for a.
		Lanravo.reportScore(game, BigDecimal.ONE, "x");
		home();
		assertEquals("x", event("HandleMatchIdError"));
		assertFalse(Lanravo.isMatchInProgress());

		play("b", "u2", false);
		Lanravo.reportScore(game, BigDecimal.TEN, "b");
		assertEquals(123, home().getIntent().getIntExtra("plow_type", 0));
		// Scores are stored asynchronously, hence the wait. Match a must still have none.
		host.runUntil(() -> scores("b").size() == 1, 20000);
		assertEquals(0, scores("a").size());
	}

	@Test
	public void abortInBothFormsIsRecordedByTheServer() {
		lobby();
		play("a", "u2", false);
		Lanravo.abortMatch(game);
		home();
		play("b", "u2", false);
		Lanravo.abortMatch(game, "b");
		home();
		// Each abort form leaves one score entry with no score value and one request to its
		// match's abort endpoint.
		host.runUntil(() -> scores("a").size() + scores("b").size() == 2, 20000);
		assertNull(scores("a").get(0).get("score"));
		assertEquals(2, host.server.requestCount("/matches/a/abort") + host.server.requestCount("/matches/b/abort"));
	}

	@Test
	public void matchLeftWhenTheAppDiedIsAbortedAtTheNextLaunch() {
		lobby();
		play("a", "u2", false);
		Lanravo.reportScore(game, BigDecimal.ONE);
		home();
		play("b", "u2", false);
		// newProcess acts as the app dying while match b is current, so the next launch has to
		// abort b.
		host.newProcess();
		host.start(ExampleGameActivity.class);
		host.runUntil(() -> scores("b").size() == 1, 20000);
		// The leftover abort is typed UNFINISHED for this user. Match a was already reported, so
		// it is never aborted.
		assertEquals("UNFINISHED", host.server.abortType("b", host.server.userIds().get(0)));
		assertEquals(0, host.server.requestCount("/matches/a/abort"));
	}

	private void lobby() {
		game = host.start(ExampleGameActivity.class);
		host.runUntilTop(WelcomeActivity.class, 20000).findViewById(R.id.welcome_play).performClick();
		home();
	}

	/** Waits for the lobby, then leaves it for the game as a player starting a match would. */
	private HomeActivity home() {
		HomeActivity home = host.runUntilTop(HomeActivity.class, 20000);
		home.finish();
		host.runUntilTop(ExampleGameActivity.class, 20000);
		return home;
	}

	private void play(String id, String opp, boolean sync) {
		String me = host.server.userIds().get(0);
		host.server.addMatch(id, me, opp);
		// sync sets lanravo_server_sync, which selects the polling report path in the first test.
		LanravoContext.setCurrentMatch(Lanravo.GSON.fromJson("{id:" + id + ",lanravo_server_sync:" + sync
				+ ",players:[{id:p1,user_id:'" + me + "'},{id:p2,user_id:'" + opp + "'}]}", Match.class), new Tournament());
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> scores(String matchId) {
		return (List<Map<String, Object>>) host.server.matchResult(matchId).get("scores");
	}

	private static Object event(String name) {
		// Iterates over a copy of EVENTS, so additions made during the loop do not disturb it. The
		// payload of the first event with the given name is returned.
		for (Object[] event : new ArrayList<>(DeviceEventManagerModule.EVENTS)) {
			if (event[0].equals(name)) {
				return event[1];
			}
		}
		return null;
	}

	/** The opponent's device talking to the server. */
	private String post(String path, String token, String json) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(host.server.getUrl() + path).openConnection();
		// setDoOutput makes HttpURLConnection send a POST, and the token goes in a bearer
		// Authorization header.
		connection.setDoOutput(true);
		connection.setRequestProperty("Authorization", "Bearer " + token);
		connection.getOutputStream().write(json.getBytes());
		// Reading the input stream completes the request, and an error status throws here.
		return new String(connection.getInputStream().readAllBytes());
	}
}
