/*
 * Launches the example game through LanravoHost and checks three things against the host's fake
 * server. Player details must follow the stored user. Cross-platform setters must fill
 * LanravoPreferences when the manifest has no game id. Push tokens registered before or after
 * sign-in must reach the server in order.
 */
package com.lanravo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.LanravoHost;
import com.lanravo.storage.LanravoPreferences;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Player details, cross-platform settings and push token registration. */
@RunWith(RobolectricTestRunner.class)
public class PlayerAndSettingsTest {
	private final LanravoHost host = new LanravoHost();

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void playerDetailsAndDisplayNameAreThoseOfTheStoredUser() {
		Activity early = host.start(Activity.class);
		// Before any user is stored, the player details have a null id and the display name is
		// empty rather than null.
		assertNull(Lanravo.getPlayerDetails(early).getId());
		assertEquals("", Lanravo.currentUserDisplayName(early));
		Activity game = host.start(ExampleGameActivity.class);
		host.runUntilTop(WelcomeActivity.class, 20000);
		String me = host.server.userIds().get(0);
		LanravoPlayer player = Lanravo.getPlayerDetails(game);
		assertEquals(me, player.getId());
		// The SDK's username must equal the fake server's name for the same id.
		assertEquals(host.server.username(me), player.getUsername());
		assertEquals(player.getUsername(), Lanravo.currentUserDisplayName(game));
	}

	@Test
	public void crossplatformHostWithoutManifestGameIdLaunchesWithItsSettings() {
		Application app = RuntimeEnvironment.getApplication();
		// Removing com.lanravo.GAME_ID from the manifest meta-data means the game id has to come
		// from setCrossplatformGameId.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.remove("com.lanravo.GAME_ID");
		Activity crossplatformHost = host.start(Activity.class);
		// The three cross-platform setters run before the launch, and the launch then leaves their
		// values in LanravoPreferences.
		Lanravo.setCrossplatformGameId(crossplatformHost, "cp-game");
		Lanravo.setCrossplatformGameEnvironment(crossplatformHost, "sandbox");
		Lanravo.setCrossplatformGameOrientation(crossplatformHost, "landscape");
		host.start(ExampleGameActivity.class);
		host.runUntilTop(WelcomeActivity.class, 20000);
		LanravoPreferences prefs = LanravoPreferences.instance(app);
		assertEquals("cp-game", prefs.getGameId());
		// The environment value sandbox is read as non-production.
		assertFalse(prefs.isProductionEnvironment());
		assertEquals("landscape", prefs.getLanravoOrientation());
	}

	@Test
	public void pushTokenIsKeptUntilThereIsAUserThenStoredOnTheServer() {
		// The token is registered while no user exists, so it has to be held and sent only once
		// the lobby has a user.
		Lanravo.registerPushToken(RuntimeEnvironment.getApplication(), "t1");
		Activity game = host.start(ExampleGameActivity.class);
		host.runUntilTop(WelcomeActivity.class, 20000).findViewById(R.id.welcome_play).performClick();
		host.runUntilTop(HomeActivity.class, 20000);
		String me = host.server.userIds().get(0);
		host.runUntil(() -> host.server.pushTokens(me).size() == 1, 20000);
		Lanravo.registerPushToken(game, "t2");
		// The second token goes to the already signed-in user, and both tokens are kept in the
		// order they were registered.
		host.runUntil(() -> host.server.pushTokens(me).size() == 2, 20000);
		assertEquals(List.of("t1", "t2"), host.server.pushTokens(me));
	}
}
