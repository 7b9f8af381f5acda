/*
 * Starts ExampleGameActivity through LanravoHost and waits for a given activity to reach the top.
 * A new user gets the welcome screen, a returning user gets the lobby directly, and a failed
 * settings request gets AppDisabledActivity. host.server.userIds() lists the accounts the fake
 * server has created, which shows whether a launch made a new user.
 */
package com.lanravo;

import static org.junit.Assert.assertEquals;

import com.lanravo.activity.AppDisabledActivity;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.LanravoHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lanravo.launch: a returning user goes straight to the lobby; a failed settings fetch can be retried. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private final LanravoHost host = new LanravoHost();

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void secondLaunchBySameUserGoesStraightToTheLobby() {
		host.start(ExampleGameActivity.class);
		host.runUntilTop(WelcomeActivity.class, 20000).findViewById(R.id.welcome_play).performClick();
		host.runUntilTop(HomeActivity.class, 20000).finish();
		// The second start reuses the stored user, so the lobby opens without the welcome screen
		// and the account count stays at one.
		host.start(ExampleGameActivity.class);
		host.runUntilTop(HomeActivity.class, 20000);
		assertEquals(1, host.server.userIds().size());
	}

	@Test
	public void settingsFailureShowsNoNetworkScreenWhoseRetryReachesWelcome() {
		// failNext makes the next /settings call answer 500, and the retry below then reaches the
		// welcome screen.
		host.server.failNext("/settings", 500, null);
		host.start(ExampleGameActivity.class);
		AppDisabledActivity disabled = host.runUntilTop(AppDisabledActivity.class, 20000);
		assertEquals("NO_NETWORK_MODE", disabled.getIntent().getStringExtra("AppDisabledMode"));
		// No account is created while the settings fetch is failing. The account is created only
		// after the retry.
		assertEquals(0, host.server.userIds().size());

		disabled.findViewById(R.id.app_disabled_retry).performClick();
		host.runUntilTop(WelcomeActivity.class, 20000);
		assertEquals(1, host.server.userIds().size());
	}
}
