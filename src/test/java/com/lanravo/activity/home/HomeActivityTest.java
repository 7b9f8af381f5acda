/*
 * Opens HomeActivity, the lobby, through a full launch and exercises its navigation, back
 * handling, push routing, contacts, sharing, interstitial, replay, loading modal and username
 * change. Every test calls open() first. open() resets static flags on HomeActivity and
 * ProgressModalDialog, launches the example game, and starts the lobby from the welcome screen. It
 * then waits until the React side has been asked for launch data and no progress modal shows. What
 * the lobby tells JavaScript is read from DeviceEventManagerModule.EVENTS through event(). Native
 * screens are read from the fragment in contents_container, and callback arguments are collected
 * in the shared calls list.
 */
package com.lanravo.activity.home;

import static com.facebook.react.modules.core.DeviceEventManagerModule.EVENTS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.Gson;
import com.lanravo.LanravoControlCenter;
import com.lanravo.R;
import com.lanravo.activity.LoadingActivity;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.LanravoHost;
import com.lanravo.fragment.*;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.Match;
import com.lanravo.push.PushMessage;
import com.lanravo.push.PushRoutingService;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.storage.LanravoUserPreferences;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private final LanravoHost host = new LanravoHost();
	/**
	 * Collects the argument arrays of callbacks passed as calls::add, in arrival order. Tests
	 * index into it by call number.
	 */
	private final List<Object[]> calls = new ArrayList<>();
	private HomeActivity home;
	/**
	 * The lobby's fragment manager, reassigned whenever home changes.
	 */
	private FragmentManager fm;

	@After
	public void tearDown() {
		host.stop();
	}

	/** A new user reaches WelcomeActivity, which opens the lobby with one launch extra (none when null). */
	private void open(String extra, boolean value) {
		// These statics are reset, so every test launches with the same welcome-back and modal
		// state.
		LanravoHost.setStatic(HomeActivity.class, "sHasCheckedWelcomeBack", false);
		LanravoHost.setStatic(HomeActivity.class, "sShouldCheckWelcomeBack", false);
		LanravoHost.setStatic(ProgressModalDialog.class, "sCurrent", null);
		host.start(ExampleGameActivity.class);
		Activity welcome = host.runUntilTop(WelcomeActivity.class, 20000);
		Intent intent = new Intent(welcome, HomeActivity.class);
		welcome.startActivity(extra == null ? intent : intent.putExtra(extra, value));
		home = host.runUntilTop(HomeActivity.class, 20000);
		fm = home.getSupportFragmentManager();
		// Waiting for RequestLaunchData and for the modal to close makes later modalShown() checks
		// start from a closed modal.
		host.runUntil(() -> event("RequestLaunchData") != null && !modalShown(), 10000);
	}

	private static Object[] event(String name) {
		// Locks EVENTS while scanning it. Scanning from the end returns the latest event with the
		// name, so a repeated event reports its newest payload.
		synchronized (EVENTS) {
			for (int i = EVENTS.size() - 1; i >= 0; i--) {
				if (EVENTS.get(i)[0].equals(name)) {
					return EVENTS.get(i);
				}
			}
		}
		return null;
	}

	private boolean modalShown() {
		// Runs pending transactions first, so a dialog that was just shown or dismissed is seen.
		fm.executePendingTransactions();
		return fm.findFragmentByTag("ProgressModalDialog") != null;
	}

	private String screen() {
		idle();
		// The screens placed in contents_container here have a TextView as their root, and its
		// text tells which screen and arguments are shown.
		return ((TextView) fm.findFragmentById(R.id.contents_container).requireView()).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WritableNativeMap map(String... pairs) {
		WritableNativeMap map = new WritableNativeMap();
		// Arguments alternate key, value, key, value. An odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < pairs.length; i += 2) {
			map.putString(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	@Test
	public void lobbyStartsTheReactAppForTheUserAndWelcomesBack() {
		// Forcing save-account makes the lobby send DisplaySaveAccountFlow, which the test waits
		// for at the end.
		LanravoPreferences.instance(RuntimeEnvironment.getApplication()).setShouldForceSaveAccount(true);
		open("SHOULD_CHECK_WELCOME_BACK", true);
		String userId = host.server.userIds().get(0);
		ViewGroup container = home.findViewById(R.id.react_container);
		// The React root view's launch properties name the signed-in user and say that no score
		// was submitted.
		Bundle options = ((ReactRootView) container.getChildAt(0)).getAppProperties();
		assertTrue(options.getString("initialUser").contains(userId));
		assertFalse(options.getBoolean("didSubmitScore"));
		assertEquals(userId, ((ReadableMap) event("DisplayWelcomeBack")[1]).getString("userId"));
		host.runUntil(() -> event("DisplaySaveAccountFlow") != null, 10000);
	}

	@Test
	public void destinationsOpenTheirScreenOrTellJs() {
		open("SHOULD_CHECK_WELCOME_BACK", false);
		assertNull(event("DisplayWelcomeBack"));
		// A destination may be a short name or a full fragment class name, and both forms open the
		// fragment.
		Object[][] screens = {{"Trophies", TrophyHomeFragment.class}, {"com.lanravo.fragment.FriendsFragment", FriendsFragment.class}};
		for (Object[] s : screens) {
			home.gotoDestination((String) s[0], null, null);
			idle();
			assertEquals(s[0].toString(), s[1], fm.findFragmentById(R.id.contents_container).getClass());
		}
		WritableNativeMap user = new WritableNativeMap();
		// An int user_id in the third argument opens that user's trophies.
		user.putInt("user_id", 42);
		home.gotoDestination("Trophies", null, user);
		assertEquals("Trophies of user 42", screen());
		// Each of these destinations opens a dialog tagged with its own name.
		for (String dialog : new String[] {"SwitchAccounts", "ChangePassword", "ChangeUsername"}) {
			home.gotoDestination(dialog, null, null);
			idle();
			assertNotNull(dialog, fm.findFragmentByTag(dialog));
		}
		// FTjoin opens no native screen. It tells JavaScript to show match results for m1, and
		// contents_container stays empty.
		home.gotoDestination("FTjoin", null, map("matchId", "m1", "userId", "u1"));
		assertEquals("m1", ((ReadableMap) event("DisplayMatchResultsFromDeepLink")[1]).getString("matchId"));
		idle();
		assertEquals(0, ((ViewGroup) home.findViewById(R.id.contents_container)).getChildCount());
	}

	@Test
	public void backPopsNativeScreensFirstThenLeavesThroughReact() {
		open("SHOULD_CHECK_WELCOME_BACK", false);
		// With two native screens stacked, the first back pops ReplayBeta to Friends without
		// telling JavaScript.
		home.gotoDestination("Friends", null, null);
		home.gotoDestination("ReplayBeta", null, null);
		idle();
		home.onBackPressed();
		idle();
		assertEquals(FriendsFragment.class, fm.findFragmentById(R.id.contents_container).getClass());
		assertNull(event("HomeScreenDidAppear"));
		// The second back empties the container and tells JavaScript the home screen is showing
		// again, while the activity stays open.
		home.onBackPressed();
		idle();
		assertNull(fm.findFragmentById(R.id.contents_container));
		assertNotNull(event("HomeScreenDidAppear"));
		assertFalse(home.isFinishing());
		// With no native screen left, back goes through React: chat is told to disconnect and the
		// welcome screen returns to the top.
		home.onBackPressed();
		assertNotNull(event("DisconnectChat"));
		host.runUntil(() -> host.top() instanceof WelcomeActivity, 5000);
	}

	@Test
	public void lobbyOpensWithoutExtrasAndBackReturnsHomeWithNoSavedUser() {
		open(null, false);
		home.gotoDestination("Friends", null, null);
		idle();
		// Clearing the stored user before pressing back shows the pop path works with no saved
		// user.
		LanravoUserPreferences.instance(home).clearUser();
		home.onBackPressed();
		idle();
		assertNull(fm.findFragmentById(R.id.contents_container));
		assertNotNull(event("HomeScreenDidAppear"));
	}

	@Test
	public void pushMessageWaitsForTheMountedHomeAndForChat() {
		open("SHOULD_CHECK_WELCOME_BACK", false);
		ActivityController<? extends Activity> controller = host.stack.get(host.stack.size() - 1);
		// A promo push delivered by new intent waits, and nothing reaches JavaScript until the
		// home screen reports it is mounted.
		controller.newIntent(new Intent().putExtra("pushMessageBundle", new PushMessage("promo", "lanravo://promo?code=ABC").toBundle()));
		idle();
		assertNull(event("redeemPromoCode"));
		home.onHomeScreenMountChanged(true);
		idle();
		assertEquals("ABC", event("redeemPromoCode")[1]);
		// A chat push waits instead for the chat client to connect, then opens the chat menu for
		// the room named in the link.
		controller.newIntent(new Intent().putExtra("pushMessageBundle", new PushMessage("chat", "lanravo://chat?roomName=lobby").toBundle()));
		idle();
		assertNull(event("ShowChatMenu"));
		home.onChatClientConnectionChanged(true);
		idle();
		assertEquals("lobby", ((ReadableMap) event("ShowChatMenu")[1]).getString("chatRoomName"));
	}

	@Test
	public void pushServiceShowsThePushInTheOpenLobbyElseAsANotificationThatOpensTheSdk() {
		NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		// With no lobby open, the push becomes a system notification, and tapping it starts
		// LoadingActivity with the push bundle.
		routePush("promo");
		Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(LoadingActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("lanravo://promo", PushMessage.unwrapFrom(tap.getBundleExtra("pushMessageBundle")).deepLinkUrl);

		open("SHOULD_CHECK_WELCOME_BACK", false);
		// With the lobby open, the push shows as an in-app notification, and the system
		// notification count stays at one.
		routePush("news");
		assertNotNull(fm.findFragmentByTag("InAppNotification"));
		assertEquals(1, shadowOf(notifications).size());
	}

	/** The host game hands a push to the SDK. */
	private static void routePush(String navigation) {
		// Builds PushRoutingService with the push bundle as extras, calls handleIntent directly,
		// then idles so that posted work runs.
		Robolectric.buildIntentService(PushRoutingService.class, new Intent()
				.putExtras(new PushMessage(navigation, "lanravo://" + navigation).toBundle())).create().handleIntent();
		idle();
	}

	@Test
	public void contactsNeedPermissionAndShareUsesTheFileProvider() throws Exception {
		open("SHOULD_CHECK_WELCOME_BACK", false);
		ReactApplicationContext context = new ReactApplicationContext(home.getApplication());
		// Without READ_CONTACTS permission, the callback's first argument is
		// SKZContactsNeedPermission.
		home.fetchDeviceContacts(calls::add, context);
		assertEquals("SKZContactsNeedPermission", calls.get(0)[0]);
		shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		// Registers the Contacts provider below under the contacts authority, so the second fetch
		// reads its fixed rows.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		home.fetchDeviceContacts(calls::add, context);
		List<Object> contacts = ((WritableArray) calls.get(1)[1]).toArrayList();
		Map<?, ?> mary = (Map<?, ?>) contacts.get(0);
		// Both phones belong to raw contacts 10 and 11 of contact 5, so they merge into the first
		// entry, and the email comes from raw contact 11. The three-word display name yields only
		// its first and last words.
		assertEquals(Arrays.asList("555-1", "555-2"), mary.get("phoneNumbers"));
		assertEquals(Arrays.asList("m@x.io"), mary.get("emails"));
		assertEquals("Mary Smith", mary.get("firstName") + " " + mary.get("lastName"));
		Map<?, ?> cher = (Map<?, ?>) contacts.get(1);
		assertNull(cher.get("phoneNumbers"));
		// Contact 6 has no phones, and its one-word name splits into two non-null parts whose
		// concatenation is that word.
		assertEquals("Cher", cher.get("firstName") + "" + cher.get("lastName"));

		// The image is placed under the cache's lanravo_images directory, which the share maps to
		// the file provider's content URI asserted below.
		File shot = new File(home.getCacheDir(), "lanravo_images/shot.jpg");
		shot.getParentFile().mkdirs();
		shot.createNewFile();
		home.presentShareView("Subject", "Message", null, "file://" + shot.getPath(), false);
		// The started intent carries the share intent in EXTRA_INTENT, the way a chooser does.
		Intent share = shadowOf(home.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("content://com.lanravo.com.lanravo.fileprovider/lanravo_images/shot.jpg",
				share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		assertEquals("Message", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void interstitialAndReplaysShowProgressThenTheirResult() {
		open("SHOULD_CHECK_WELCOME_BACK", false);
		// The progress modal shows while the ad is requested. The callback gets true for unit-1
		// and false for an empty unit.
		home.showInterstitialForAdUnit("unit-1", calls::add);
		assertTrue(modalShown());
		host.runUntil(() -> calls.size() == 1, 5000);
		assertEquals(true, calls.get(0)[0]);
		home.showInterstitialForAdUnit("", calls::add);
		host.runUntil(() -> calls.size() == 2, 5000);
		assertEquals(false, calls.get(1)[0]);
		// A further second lets the modal close. The activity stays open after both results.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(modalShown());
		assertFalse(home.isFinishing());

		Match match = new Gson().fromJson("{id: 'm1'}", Match.class);
		home.gotoReplay(match, map("username", "ann"), map("username", "bob"));
		assertTrue(modalShown());
		// 400 ms is enough for the replay screen to replace the progress modal.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals("Replay of match m1\nann vs bob", screen());
		assertFalse(modalShown());
		// Opened from the match results, the replay screen names that source instead of the two
		// players.
		home.gotoReplayFromPLOW(match, null, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals("Replay of match m1\nfrom the match results", screen());
	}

	@Test
	public void loadingModalLeavesWhenLaunchRequirementsArriveLate() throws Exception {
		open("SHOULD_CHECK_WELCOME_BACK", false);
		// The settings have not arrived yet.
		java.lang.reflect.Field met = LanravoControlCenter.class.getDeclaredField("launchRequirementsMet");
		met.setAccessible(true);
		// launchRequirementsMet is private, so clearing it by reflection makes the center treat
		// the settings as still pending.
		met.setBoolean(LanravoControlCenter.get(), false);
		// The new user is in the FTUE sequence, so the next lobby builds a new root view.
		home.startActivity(new Intent(home, HomeActivity.class).putExtra("SHOULD_CHECK_WELCOME_BACK", false));
		Activity first = home;
		host.runUntil(() -> host.top() != first, 10000);
		home = (HomeActivity) host.top();
		fm = home.getSupportFragmentManager();
		// Three seconds later the modal still shows, because the requirements are still unmet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(modalShown());
		// They arrive.
		java.lang.reflect.Method arrived = LanravoControlCenter.class.getDeclaredMethod("notifyRequirementsComplete");
		arrived.setAccessible(true);
		// Calling the private notifyRequirementsComplete dismisses the modal with no idling.
		arrived.invoke(LanravoControlCenter.get());
		assertFalse(modalShown());
	}

	@Test
	public void changeUsernameIsStoredOnceTheServerAcceptsIt() {
		open("SHOULD_CHECK_WELCOME_BACK", false);
		String me = host.server.userIds().get(0);
		// Another account now owns the name taken, so the second rename must be refused.
		host.server.createUser("taken", "secret");
		LanravoUserPreferences users = LanravoUserPreferences.instance(home);
		saveUsername("champ");
		// The local user is renamed only after the server accepts, so this wait is followed by the
		// server-side check.
		host.runUntil(() -> "champ".equals(users.getUser().getUsername()), 10000);
		assertEquals("champ", host.server.username(me));

		saveUsername("taken");
		// A refused name shows an alert, and both the server's and the local name stay champ.
		host.runUntil(() -> fm.findFragmentByTag("GeneralAlertDialog") != null, 10000);
		assertEquals("champ", host.server.username(me));
		assertEquals("champ", users.getUser().getUsername());
	}

	private void saveUsername(String name) {
		// Opens the rename dialog, types into its EditText and presses the positive button.
		home.gotoDestination("ChangeUsername", null, null);
		idle();
		AlertDialog dialog = (AlertDialog) ((DialogFragment) fm.findFragmentByTag("ChangeUsername")).getDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The device's contacts: Mary Ann Smith (two raw contacts) and Cher. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			String path = uri.getPath();
			// The row set is chosen by how the path ends. Phone and email rows hold a raw contact
			// id and a value, and raw_contacts rows map a raw contact to its contact id. Any other
			// path gives a contact id and a display name. The columns come from the query's
			// projection, so every row must match its length.
			Object[][] rows = path.endsWith("phones") ? new Object[][] {{10L, "555-1"}, {11L, "555-2"}}
					: path.endsWith("emails") ? new Object[][] {{11L, "m@x.io"}}
					: path.endsWith("raw_contacts") ? new Object[][] {{10L, 5L}, {11L, 5L}, {12L, 6L}}
					: new Object[][] {{"5", "Mary Ann Smith"}, {"6", "Cher"}};
			MatrixCursor cursor = new MatrixCursor(projection);
			for (Object[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Reports the provider as loaded. The write methods below change nothing.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
