package com.lanravo.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.lanravo.R;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.LanravoHost;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in from WelcomeActivity's Sign in button against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private final LanravoHost host = new LanravoHost();
	private WelcomeActivity welcome;
	/**
	 * The grant held before sign-in, so a failed attempt can be shown to leave it unchanged.
	 */
	private String grant;

	@After
	public void tearDown() {
		host.stop();
	}

	private View signIn(String username, String password) {
		host.start(ExampleGameActivity.class);
		welcome = host.runUntilTop(WelcomeActivity.class, 20000);
		// ann is created after the launch, so the user stored on the device is still a different
		// one until sign-in succeeds.
		host.server.createUser("ann", "secret1");
		grant = LanravoPreferences.instance(welcome).getGrant();
		welcome.findViewById(R.id.welcome_sign_in).performClick();
		// The fragment is only added once the looper runs after the click.
		host.runUntil(() -> welcome.getSupportFragmentManager().findFragmentByTag("SignInFragment") != null, 5000);
		View root = welcome.getSupportFragmentManager().findFragmentByTag("SignInFragment").requireView();
		((EditText) root.findViewById(R.id.UserNameField)).setText(username);
		((EditText) root.findViewById(R.id.sign_in_password)).setText(password);
		root.findViewById(R.id.sign_in).performClick();
		// The button is returned so tests can check it is enabled again after a failure and click
		// it to retry.
		return root.findViewById(R.id.sign_in);
	}

	@Test
	public void goodCredentialsOpenTheLobbyAsTheSignedInUser() throws Exception {
		signIn("ann", "secret1");
		Intent started = null;
		// Peeking leaves the intent queued, so runUntilTop below still opens HomeActivity from it;
		// this waits at most 1000 rounds.
		for (int i = 0; i < 1000 && started == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			started = shadowOf(welcome.getApplication()).peekNextStartedActivity();
			Thread.sleep(10);
		}
		assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("USER_DID_LOGIN", false));
		HomeActivity home = host.runUntilTop(HomeActivity.class, 20000);
		assertTrue(welcome.isFinishing());
		assertEquals("ann", LanravoUserPreferences.instance(home).getUser().getUsername());
	}

	@Test
	public void badCredentialsShowTheErrorAndKeepTheStoredUser() {
		View button = signIn("ann", "wrong");
		host.runUntil(() -> welcome.getSupportFragmentManager().findFragmentByTag("sign_in_error_dialog") != null, 10000);
		assertTrue(button.isEnabled());
		assertSame(welcome, host.top());
		// The stored user is still the first one the server holds, not ann.
		assertEquals(host.server.userIds().get(0), LanravoUserPreferences.instance(welcome).getUser().getId());
		assertEquals(grant, LanravoPreferences.instance(welcome).getGrant());
	}

	@Test
	public void failedUserFetchAllowsARetryThatOpensTheLobbyAfterTheScreenWasClosed() {
		// Only the user fetch after the credential check fails, which makes the fragment show
		// GeneralAlertDialog instead of the login error.
		host.server.failNext("/users/me", 500, null);
		View button = signIn("ann", "secret1");
		host.runUntil(() -> welcome.getSupportFragmentManager().findFragmentByTag("GeneralAlertDialog") != null, 10000);
		assertTrue(button.isEnabled());
		button.performClick();
		((DialogFragment) welcome.getSupportFragmentManager().findFragmentByTag("SignInFragment")).dismiss();
		HomeActivity home = host.runUntilTop(HomeActivity.class, 20000);
		assertEquals("ann", LanravoUserPreferences.instance(home).getUser().getUsername());
	}
}
