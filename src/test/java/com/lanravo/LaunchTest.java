package com.lanravo;

import static org.junit.Assert.assertEquals;

import com.lanravo.activity.AppDisabledActivity;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.LanravoHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Lanravo.launch when the settings fetch fails (the happy path is ExampleGameStart). */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private final LanravoHost host = new LanravoHost();

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void settingsFailureShowsNoNetworkScreenWhoseRetryReachesWelcome() {
		host.server.failNext("/settings", 500, null);
		host.start(ExampleGameActivity.class);
		AppDisabledActivity disabled = host.runUntilTop(AppDisabledActivity.class, 20000);
		assertEquals("NO_NETWORK_MODE", disabled.getIntent().getStringExtra("AppDisabledMode"));
		assertEquals(0, host.server.userIds().size());

		disabled.findViewById(R.id.app_disabled_retry).performClick();
		host.runUntilTop(WelcomeActivity.class, 20000);
		assertEquals(1, host.server.userIds().size());
	}
}
