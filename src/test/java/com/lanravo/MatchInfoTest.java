/*
 * Compares what Lanravo reports before any match with what it reports once
 * LanravoContext.setCurrentMatch installs one. The values compared are the progress flag, the
 * match id, the rules as a map, the local player and the draws from Lanravo.getRandom(). The
 * random draws must differ between match ids and repeat for the same id.
 */
package com.lanravo;

import static org.junit.Assert.*;

import android.app.Activity;

import com.lanravo.activity.WelcomeActivity;
import com.lanravo.context.LanravoContext;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.LanravoHost;
import com.lanravo.model.Match;
import com.lanravo.model.Tournament;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What a game activity learns about the match in progress. */
@RunWith(RobolectricTestRunner.class)
public class MatchInfoTest {
	private final LanravoHost host = new LanravoHost();

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void duringAMatchTheGameGetsItsInfoRulesPlayerAndTheMatchRandom() {
		Activity game = host.start(ExampleGameActivity.class);
		host.runUntilTop(WelcomeActivity.class, 20000);
		assertFalse(Lanravo.isMatchInProgress());
		assertNull(Lanravo.player(game));
		assertNull(Lanravo.getMatchInfo(game));
		Lanravo.abortMatch(game, "m0"); // no match to abort: returns quietly

		play("m1");
		assertTrue(Lanravo.isMatchInProgress());
		assertEquals("m1", Lanravo.getMatchInfo(game).getId());
		// Rules arrive as a list of name/value objects and come back as a name-to-value map.
		assertEquals(Map.of("time", "60", "mode", "blitz"), Lanravo.getMatchRules());
		// p1 is listed second, but it is the player whose user_id is this device's user, so
		// player() returns it.
		assertEquals("p1", Lanravo.player(game).getId());
		long[] mine = draw();
		assertNotEquals(mine[0], mine[1]);
		play("m2");
		// A different match id gives a different first draw.
		assertNotEquals(mine[0], draw()[0]);
		play("m1"); // as the opponent's device starts the same match
		// Installing m1 again restarts its sequence, so all three draws repeat.
		assertArrayEquals(mine, draw());
	}

	private void play(String id) {
		LanravoContext.setCurrentMatch(Lanravo.GSON.fromJson("{id:" + id + ",rules:[{name:time,value:'60'},{name:mode,value:blitz}],"
				+ "players:[{id:p2,user_id:u2},{id:p1,user_id:'" + host.server.userIds().get(0) + "'}]}", Match.class), new Tournament());
	}

	private long[] draw() {
		return new long[] {Lanravo.getRandom().nextLong(), Lanravo.getRandom().nextLong(), Lanravo.getRandom().nextLong()};
	}
}
