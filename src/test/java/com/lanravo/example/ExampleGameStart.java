package com.lanravo.example;

import static org.junit.Assert.assertEquals;

import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): a game launches the lobby against the stand-in server. A new user reaches
 * WelcomeActivity, plays on into HomeActivity, and a second launch goes straight to the lobby.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameStart {
	private final LanravoHost host = new LanravoHost();

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void newUserReachesWelcomeThenReturningUserReachesTheLobby() {
		host.start(ExampleGameActivity.class);
		WelcomeActivity welcome = host.runUntilTop(WelcomeActivity.class, 20000);
		assertEquals(1, host.server.userIds().size());

		welcome.findViewById(com.lanravo.R.id.welcome_play).performClick();
		host.runUntilTop(HomeActivity.class, 20000);
		host.top().finish();

		host.start(ExampleGameActivity.class);
		host.runUntilTop(HomeActivity.class, 20000);
		assertEquals(1, host.server.userIds().size());
		System.out.println("React events: ");
		for (Object[] event : DeviceEventManagerModule.EVENTS) {
			System.out.println("  " + event[0] + " " + event[1]);
		}
	}
}
