/*
 * Opens deep links through DeepLinkDispatcherActivity the way the system would, and reads the
 * React event each link produces. Every test starts in the lobby, reached from the example game's
 * welcome screen. open clears the recorded React events first, so lastEvent reports only what that
 * link emitted. A link that arrives before the home screen reports appearing is held until it
 * does, and a link that arrives with the lobby closed ends in a new lobby. Wrong-game links go
 * straight to the other game when its activity resolves, and to a web invite URL otherwise.
 */
package com.lanravo.util.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.DeepLinkDispatcherActivity;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.LanravoHost;
import com.lanravo.storage.LanravoUserPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Deep links opened from outside, while the lobby runs or after it closed. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkUtilTest {
	private final LanravoHost host = new LanravoHost();
	private HomeActivity home;

	@Before
	public void toLobby() {
		host.start(ExampleGameActivity.class);
		host.runUntilTop(WelcomeActivity.class, 20000).findViewById(com.lanravo.R.id.welcome_play).performClick();
		home = host.runUntilTop(HomeActivity.class, 20000);
		// Waits in real time, not just looper time, so delayed startup work can run before the
		// first link.
		idle(500);
	}

	@After
	public void tearDown() {
		host.stop();
	}

	/** Opens the link as Android would: through the dispatcher, over the lobby. */
	private String open(Intent link) {
		DeviceEventManagerModule.EVENTS.clear();
		// Pausing the top activity and resuming it after setup mirrors the dispatcher briefly
		// covering the lobby.
		host.stack.get(host.stack.size() - 1).pause();
		Robolectric.buildActivity(DeepLinkDispatcherActivity.class, link).setup();
		host.stack.get(host.stack.size() - 1).resume();
		// Gives the link's handling time to post its event.
		idle(300);
		return lastEvent();
	}

	private static String lastEvent() {
		int n = DeviceEventManagerModule.EVENTS.size();
		// "none" stands for no event; a null payload prints only the name, and any other payload
		// prints "name=payload".
		Object[] last = n == 0 ? new Object[] {"none", null} : DeviceEventManagerModule.EVENTS.get(n - 1);
		return last[0] + (last[1] == null ? "" : "=" + last[1]);
	}

	private void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// The timeout is the wanted delay plus 5 seconds, so the wait itself never fails first.
		host.runUntil(() -> System.currentTimeMillis() > end, ms + 5000);
	}

	private static Intent view(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	@Test
	public void linkIsParkedUntilTheHomeScreenIsMountedThenOpensItsScreen() {
		// The home screen has not reported appearing yet, so the link is held and nothing is
		// emitted.
		assertEquals("none", open(view("lanravo://app/?link=showStore")));
		home.homeActivityIsAppearing();
		// This pause and resume is what makes the held link get dispatched.
		host.stack.get(host.stack.size() - 1).pause().resume();
		idle(1500);
		assertEquals("gotoStore=1", lastEvent());
		// Once dispatched, the parked intent is cleared.
		assertNull(LanravoApplicationDelegate.getDeepLinkUtil().pendingDeepLinkIntent);
	}

	@Test
	public void eachPatternAndMappedLinkEmitsItsReactEvent() {
		home.homeActivityIsAppearing();
		// An unmatched link closes open modals. A tournament templateId arrives as a number (12
		// becomes 12.0) and its text is URL-decoded, with or without the slash before "?". A
		// non-numeric id or missing parameters fall back to closing modals. Links without "?link="
		// are matched by their path.
		String[][] table = {
				{"?link=showHome", "switchToTab=HOME"},
				{"?link=showStore", "gotoStore=1"},
				{"?link=matchSelect", "goToMatchSelect"},
				{"?link=showLeaderboards", "switchToTab=LEAGUES"},
				{"?link=showTicketz", "PushTicketzOTA"},
				{"?link=showPersonalInfo", "PushPersonalInfoOTA"},
				{"?link=showTrophies", "ShowTrophies"},
				{"?link=showInviteFriend", "DisplayReferralScreen"},
				{"?link=showChat", "ShowChatMenu={}"},
				{"?link=showChatFriends", "ShowChatFriends={}"},
				{"?link=showNews", "LaunchLanravoNews"},
				{"?link=nothing", "closeOpenModals"},
				{"?link=tournament/?templateId=12&text=Hi%20there", "HighlightTournamentFromDeepLink={id=12.0, text=Hi there}"},
				{"?link=tournament?templateId=3&text=Hi", "HighlightTournamentFromDeepLink={id=3.0, text=Hi}"},
				{"?link=tournament/?templateId=x&text=Hi", "closeOpenModals"},
				{"?link=joinTournament", "closeOpenModals"},
				{"?link=ClaimPromo/?code=ABC", "ClaimPromo=ABC"},
				{"?link=chat/?roomName=lobby", "ShowChatMenu={chatRoomName=lobby}"},
				{"showTicketz/?prizeId=7", "PushTicketzOTA={prizeId=7}"},
				{"joinTournament/?templateId=5", "BeginTournamentJoinFlow={templateId=5}"},
		};
		for (String[] row : table) {
			// The link is the failure message, so a failing row is named.
			assertEquals(row[0], row[1], open(view("lanravo://app/" + row[0])));
		}
	}

	@Test
	public void linkWhileTheLobbyIsClosedGoesThroughLoadingToTheReturningUsersLobby() {
		home.finish();
		Activity game = host.runUntilTop(ExampleGameActivity.class, 20000);
		// setClass sends the view intent to the dispatcher explicitly.
		game.startActivity(view("lanravo://app/?link=ClaimPromo/?code=ABC").setClass(game, DeepLinkDispatcherActivity.class));
		host.runUntilTop(HomeActivity.class, 20000).homeActivityIsAppearing();
		host.stack.get(host.stack.size() - 1).pause().resume();
		// Other React events can arrive in between, so any matching entry is accepted, not just
		// the last one.
		host.runUntil(() -> DeviceEventManagerModule.EVENTS.stream().anyMatch(e -> e[0].equals("ClaimPromo") && e[1].equals("ABC")), 5000);
	}

	@Test
	public void wrongGameLinkOpensTheOtherGameWithTheMatchOrItsWebPage() {
		home.homeActivityIsAppearing();
		DeepLinkUtil util = LanravoApplicationDelegate.getDeepLinkUtil();
		String me = LanravoUserPreferences.instance(home).getUser().getId();
		// No activity resolves the direct intent yet, so the web invite opens; the first argument,
		// 3, becomes the path segment after invite, and the user, match and code go in as query
		// parameters.
		util.handleWrongGameDeepLink(3, "other", "m1", "c1", DeepLinkUtil.WRONG_GAME_DEEP_LINK_FT_JOIN);
		assertEquals("https://dl.gamelinks.example/invite/3?user_id=" + me + "&tournament_id=m1&matchCode=c1&type=join",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		android.content.pm.ResolveInfo installed = new android.content.pm.ResolveInfo();
		installed.activityInfo = new android.content.pm.ActivityInfo();
		installed.activityInfo.packageName = "other";
		installed.activityInfo.name = "Main";
		Intent direct = util.getDirectIntent("other", "m1", "c1", DeepLinkUtil.WRONG_GAME_DEEP_LINK_FT_JOIN);
		// Registering a resolver for the direct intent makes the same call send that intent
		// instead of the web page.
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(direct, installed);
		util.handleWrongGameDeepLink(3, "other", "m1", "c1", DeepLinkUtil.WRONG_GAME_DEEP_LINK_FT_JOIN);
		Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The other game receives it as a deep link of its own.
		assertEquals("DisplayMatchResultsFromDeepLink={userId=" + me + ", matchId=m1}", open(sent));
	}
}
