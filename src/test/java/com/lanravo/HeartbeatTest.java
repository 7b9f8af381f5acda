/*
 * Takes the example game through LanravoHost into the lobby, installs a fake match with
 * LanravoContext.setCurrentMatch, and reports running scores through
 * Lanravo.updatePlayersCurrentScore. The host's fake server records each heartbeat it receives.
 * Settings are put on the server before lobby(), so they are in place when the game launches. In
 * the second test the status setting changes mid-run, and the test waits until LanravoPreferences
 * holds the new value before the next match starts.
 */
package com.lanravo;

import static org.junit.Assert.*;

import android.app.Activity;

import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.context.LanravoContext;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.LanravoHost;
import com.lanravo.model.Match;
import com.lanravo.model.Tournament;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.util.GameSetting;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's running score goes to the server as heartbeats, as the settings allow. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {
	private final LanravoHost host = new LanravoHost();
	private Activity game;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void atMostOneHeartbeatPerInterval() throws Exception {
		// The interval is one second, so the five quick updates below fall in one interval and
		// only the first one, score 0, is sent.
		host.server.settings().put("heartbeat.seconds", "1");
		lobby();
		play("m", false);
		for (int i = 0; i < 5; i++) {
			Lanravo.updatePlayersCurrentScore(game, BigDecimal.valueOf(i));
		}
		host.runUntil(() -> host.server.heartbeats().size() == 1, 10000);
		// Sleeping past the interval lets the next update send a second heartbeat.
		Thread.sleep(1000);
		Lanravo.updatePlayersCurrentScore(game, BigDecimal.TEN, "m");
		host.runUntil(() -> host.server.heartbeats().size() == 2, 10000);
		List<Map<String, Object>> beats = host.server.heartbeats();
		// Expected values: match m and player p1 from play(), a first score of 0 and a second
		// score of 10.
		assertEquals("m p1 0 10", beats.get(0).get("match_id") + " " + beats.get(0).get("player_id") + " "
				+ beats.get(0).get("score") + " " + beats.get(1).get("score"));
	}

	@Test
	public void cashStatusBeatsOnlyInCashTournamentsAndOffNever() throws Exception {
		// With the CASH status, m1 is a non-cash tournament and sends nothing, while m2 is a cash
		// tournament and sends exactly one heartbeat.
		host.server.settings().put("heartbeat.status", "CASH");
		lobby();
		play("m1", false);
		Lanravo.updatePlayersCurrentScore(game, BigDecimal.ONE);
		Lanravo.abortMatch(game);
		home();
		play("m2", true);
		Lanravo.updatePlayersCurrentScore(game, BigDecimal.ONE);
		host.runUntil(() -> host.server.heartbeats().size() == 1, 10000);

		host.server.settings().put("heartbeat.status", "OFF");
		Lanravo.abortMatch(game);
		// Waits until the stored setting reads OFF, so that m3 starts with the new status.
		host.runUntil(() -> "OFF".equals(LanravoPreferences.instance(game).getSetting(GameSetting.HEARTBEAT_STATUS)), 20000);
		home();
		play("m3", true);
		Lanravo.updatePlayersCurrentScore(game, BigDecimal.ONE);
		// Gives any heartbeat for m3 a second to arrive. The count must still be one, and that one
		// heartbeat belongs to m2.
		Thread.sleep(1000);
		assertEquals(1, host.server.heartbeats().size());
		assertEquals("m2", host.server.heartbeats().get(0).get("match_id"));
	}

	private void lobby() {
		// The example activity is kept in game because every score call needs it.
		game = host.start(ExampleGameActivity.class);
		host.runUntilTop(WelcomeActivity.class, 20000).findViewById(R.id.welcome_play).performClick();
		home();
	}

	private void home() {
		// Finishing the lobby brings the game activity back on top, as starting a match would.
		host.runUntilTop(HomeActivity.class, 20000).finish();
		host.runUntilTop(ExampleGameActivity.class, 20000);
	}

	private void play(String id, boolean cash) {
		// Player p1 is bound to the first user id the fake server created, which is the user this
		// device signed in as.
		LanravoContext.setCurrentMatch(Lanravo.GSON.fromJson("{id:" + id + ",players:[{id:p1,user_id:'"
				+ host.server.userIds().get(0) + "'}]}", Match.class), Lanravo.GSON.fromJson("{cash:" + cash + "}", Tournament.class));
	}
}
