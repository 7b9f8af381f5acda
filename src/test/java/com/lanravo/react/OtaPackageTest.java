/*
 * Checks how OTA JavaScript bundles and theme files are downloaded, chosen, validated and cleaned
 * up. A local HTTP server plays the file host and the LanravoHost test app plays the client.
 * Served files sit in a shared map that each test fills before or during its run, and the server
 * answers by path with ETags, so a repeated download can come back as not modified. Services the
 * SDK starts are handled synchronously inside run, so every wait on a download must go through run
 * rather than calling host.runUntil directly. Outcomes are read back from tracked events and from
 * files under the no-backup "ota" directory.
 */
package com.lanravo.react;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.lanravo.BuildConfig;
import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.LanravoHost;
import com.lanravo.model.SettingCell;
import com.lanravo.react.LanravoReactNativeControllerImpl.Source;
import com.lanravo.storage.FileUpdateFailedException;
import com.lanravo.storage.FileUpdateIntentService;
import com.lanravo.storage.FileUpdateProgressReceiver;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** OTA files: startup downloads, the file choice, background updates, stale files and file checks. */
@RunWith(RobolectricTestRunner.class)
public class OtaPackageTest {
	/**
	 * Files on disk carry the app version name as a suffix, so these names match only the current
	 * version's files.
	 */
	private static final String VERSION_SUFFIX = "-" + BuildConfig.VERSION_NAME;
	private final LanravoHost host = new LanravoHost();
	/**
	 * Maps request path to body; it is concurrent because the server thread reads it while tests
	 * change it.
	 */
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final HttpServer cdn = cdn();
	private final File dir = new File(RuntimeEnvironment.getApplication().getNoBackupFilesDir(), "ota");
	private final File bundleFile = new File(dir, "index.android.bundle" + VERSION_SUFFIX);
	private final File themeFile = new File(dir, "theme.json" + VERSION_SUFFIX);

	/** Serves files with ETags, answering 304 to a matching If-None-Match and 404 to others. */
	private HttpServer cdn() {
		try {
			// Port 0 lets the system pick a free port, read back through getAddress when the
			// config URL is built.
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			s.createContext("/", ex -> {
				byte[] body = files.get(ex.getRequestURI().getPath());
				// The tag is built even for a missing body (Arrays.hashCode gives 0 for null), but
				// it is only sent when a body exists.
				String tag = "\"" + Arrays.hashCode(body) + "\"";
				if (body != null) ex.getResponseHeaders().add("ETag", tag);
				// Returns 404 for an unknown path, 304 when the client sends back the current tag,
				// and 200 otherwise.
				int code = body == null ? 404 : tag.equals(ex.getRequestHeaders().getFirst("If-None-Match")) ? 304 : 200;
				// Length -1 declares no response body, which the 304 and 404 answers need.
				ex.sendResponseHeaders(code, code == 200 ? body.length : -1);
				if (code == 200) ex.getResponseBody().write(body);
				ex.close();
			});
			s.start();
			return s;
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	@After
	public void tearDown() {
		cdn.stop(0);
		host.stop();
	}

	private static String sha(String text) throws Exception {
		// Lower-case hex SHA-256, zero-padded to 64 characters.
		return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(text.getBytes())));
	}

	/** A bundle of exactly size bytes whose last line signs the rest; altered breaks the signature. */
	private static byte[] bundle(int size, boolean altered) throws Exception {
		// The suffix "\n//# signature=" is 15 characters plus 64 hex digits, 79 in all, so size-79
		// body characters give exactly size bytes; for 4,000,100 the body has 4,000,021
		// characters.
		String body = "x".repeat(size - 79);
		// The signature always covers the unaltered body, so swapping the first character for "y"
		// breaks the hash while keeping the length.
		return ((altered ? "y" : "x") + body.substring(1) + "\n//# signature=" + sha(body)).getBytes();
	}

	/** A signed theme of exactly size bytes, in the packaged theme's format. */
	private static byte[] theme(int size) throws Exception {
		// The prefix {"signature":" plus 64 hex digits plus a quote and comma takes 80 bytes, and
		// rest adds 7 around the t run, so size-87 t's give size bytes; for 6000 that is 5913.
		String rest = "\"a\":\"" + "t".repeat(size - 87) + "\"}";
		// The signature is the hash of the theme with its signature field removed, that is "{"
		// followed by rest.
		return ("{\"signature\":\"" + sha("{" + rest) + "\"," + rest).getBytes();
	}

	/** Runs the main looper, handing the services the SDK started to FileUpdateIntentService. */
	private void run(BooleanSupplier done) {
		host.runUntil(() -> {
			Intent i;
			// Robolectric only records started services, so each one is taken and handled here
			// before the condition is checked again.
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				Robolectric.buildIntentService(FileUpdateIntentService.class, i).create().handleIntent();
			}
			return done.getAsBoolean();
		}, 30000);
	}

	private void launch(boolean ota) {
		if (ota) {
			// Points the OTA config at the local server; the required and load flags make the
			// launch download and use both files.
			host.server.otaConfig().put("bundle_url", "http://127.0.0.1:" + cdn.getAddress().getPort() + "/ota");
			for (String k : new String[] {"required", "load_bundle_enabled", "load_theme_enabled"}) host.server.otaConfig().put(k, true);
		}
		host.start(ExampleGameActivity.class);
		run(() -> host.top() instanceof WelcomeActivity);
	}

	private HomeActivity home(BooleanSupplier done) {
		host.top().findViewById(com.lanravo.R.id.welcome_play).performClick();
		run(() -> host.top() instanceof HomeActivity && done.getAsBoolean());
		return (HomeActivity) host.top();
	}

	private static String results(String event) {
		// Gives one entry per event with that name, in recording order, showing its result
		// attribute ("null" when absent), so "[]" means no such event has been tracked yet.
		return LanravoApplicationDelegate.getCognitoTrackManager().getEvents().stream()
				.filter(e -> e.name.equals(event)).map(e -> e.attributes.get("result")).collect(Collectors.toList()).toString();
	}

	/** Runs a forced update and returns what its receiver was told. */
	private List<String> forced(Consumer<FileUpdateProgressReceiver> update) {
		// Callbacks add entries as the update progresses; run waits until a done or error entry
		// appears.
		List<String> seen = new ArrayList<>();
		update.accept(new FileUpdateProgressReceiver(new FileUpdateProgressReceiver.Callback() {
			public void onCompleted(boolean fromCache) { seen.add("done " + fromCache); }
			public void onProgress(int progress) { seen.add("" + progress); }
			public void onError(Exception e) {
				// Errors are recorded by code when they are FileUpdateFailedException, otherwise
				// by class name.
				seen.add("error " + (e instanceof FileUpdateFailedException ? ((FileUpdateFailedException) e).getCode() : e.getClass().getSimpleName()));
			}
		}));
		run(() -> seen.stream().anyMatch(s -> s.startsWith("done") || s.startsWith("error")));
		return seen;
	}

	private static void forcePackaged() {
		// The tests below show that this setting puts the packaged bundle and theme back in use
		// and lets every OTA file be released.
		com.lanravo.storage.LanravoPreferences.instance().updateSettings(new Gson().fromJson(
				"[{\"key\":\"ota.force.packaged\",\"value\":\"true\"}]", SettingCell[].class));
	}

	private static void write(File f, byte[] data) throws Exception {
		// The OTA directory may not exist yet, as before a first download.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
	}

	@Test
	public void launchDownloadsOtaFilesThatTheLobbyLoads() throws Exception {
		// 4,000,100 bytes is above the 4,000,000 at which the selection test keeps the packaged
		// bundle.
		files.put("/ota/index.android.bundle", bundle(4_000_100, false));
		files.put("/ota/theme.json", theme(6000));
		// The packages of an earlier manager were collected, leaving the static references empty.
		LanravoReactBridge.PackageLoader.sPayPalPackage = new java.lang.ref.WeakReference<>(null);
		launch(true);
		assertTrue(Arrays.equals(files.get("/ota/index.android.bundle"), Files.readAllBytes(bundleFile.toPath())));
		// Each load-complete event was tracked once, with no result attribute.
		assertEquals("[null][null]", results("OTA_THEME_LOAD_COMPLETE") + results("OTA_VERSION_LOAD_COMPLETE"));

		home(() -> !results("JS_VALIDATION_RESULT").equals("[]") && !results("UPDATE_THEME_RESULT").equals("[]"));
		LanravoReactNativeController rc = LanravoApplicationDelegate.getReactController();
		assertEquals(Source.OTA, rc.getJsBundleSource());
		// The loader made a new PayPal package after finding the reference cleared.
		assertTrue(LanravoReactBridge.PackageLoader.sPayPalPackage.get() != null);
		assertEquals(new String(theme(6000)), rc.getThemeJsonString());
		assertEquals(Source.OTA, rc.getThemeSource());
		assertEquals("[VALIDATION_PASSED]", results("JS_VALIDATION_RESULT"));
		// The lobby's background check finds both files current.
		assertEquals("[NOT_REQUIRED][NOT_REQUIRED]", results("UPDATE_JS_RESULT") + results("UPDATE_THEME_RESULT"));
	}

	@Test
	public void forcedAndBackgroundUpdatesReportEachOutcome() throws Exception {
		launch(true); // nothing served: each step retries, then the packaged files are kept
		// Neither failed download left a file behind.
		assertFalse(dir.exists() && dir.list().length > 0);
		LanravoReactNativeController rc = LanravoApplicationDelegate.getReactController();

		files.put("/ota/index.android.bundle", bundle(4_000_100, false));
		List<String> seen = forced(rc::updateOtaPackageWithProgress);
		// Progress starts at 0 and rises strictly to 100, followed by "done false", a fresh
		// download.
		assertEquals("0", seen.get(0));
		assertEquals("[100, done false]", seen.subList(seen.size() - 2, seen.size()).toString());
		for (int i = 1; i < seen.size() - 1; i++) assertTrue(seen.toString(), Integer.parseInt(seen.get(i)) > Integer.parseInt(seen.get(i - 1)));
		// The second run sends the stored ETag and gets 304, so it completes from cache with no
		// intermediate progress.
		assertEquals("[0, 100, done true]", forced(rc::updateOtaPackageWithProgress).toString());
		// The theme is not served, so the update fails with the HTTP code and writes nothing.
		assertEquals("[0, error 404]", forced(rc::updateThemeWithProgress).toString());
		assertFalse(themeFile.exists());

		files.remove("/ota/index.android.bundle");
		files.put("/ota/theme.json", theme(6000));
		// With the bundle gone from the server and the theme served, the first background check
		// reports UPDATE_FAILED for the bundle and DOWNLOAD_SUCCESS for the theme.
		rc.updateOtaAndThemeOnBackground();
		run(() -> !results("UPDATE_THEME_RESULT").equals("[]"));
		// With the server stopped, the second check cannot connect and reports a client failure
		// for each, and the files already on disk stay.
		cdn.stop(0);
		rc.updateOtaAndThemeOnBackground();
		run(() -> results("UPDATE_THEME_RESULT").contains(","));
		assertEquals("[UPDATE_FAILED, CLIENT_FAILED_UPDATE][DOWNLOAD_SUCCESS, CLIENT_FAILED_DOWNLOAD]",
				results("UPDATE_JS_RESULT") + results("UPDATE_THEME_RESULT"));
		assertTrue(bundleFile.exists() && themeFile.exists());

		forcePackaged();
		// Once packaged files are forced, a forced theme update ends at once with code -1 and no
		// progress.
		assertEquals("[error -1]", forced(rc::updateThemeWithProgress).toString());
	}

	@Test
	public void filesAreChosenBySizeAndSettingAndStaleOnesReleased() throws Exception {
		launch(false);
		LanravoReactNativeControllerImpl rc = (LanravoReactNativeControllerImpl) LanravoApplicationDelegate.getReactController();
		// Without an OTA config, the theme comes from the packaged raw resource.
		String raw = rc.getThemeJsonString();
		assertTrue(raw.startsWith("{") && rc.getThemeSource() == Source.RAW);
		// At 4,000,000 and 5000 bytes the packaged bundle and raw theme stay in use; one byte more
		// in each switches both to the OTA files.
		write(bundleFile, bundle(4_000_000, false));
		write(themeFile, theme(5000));
		assertEquals("assets://index_android_bundle", rc.mPackage.getJsBundlePath());
		assertEquals(Source.ASSETS, rc.getJsBundleSource());
		assertEquals(raw, rc.getThemeJsonString());
		write(bundleFile, bundle(4_000_001, false));
		write(themeFile, theme(5001));
		assertEquals(bundleFile.getAbsolutePath(), rc.mPackage.getJsBundlePath());
		assertEquals(Source.OTA, rc.getJsBundleSource());
		assertEquals(new String(theme(5001)), rc.getThemeJsonString());
		assertEquals(Source.OTA, rc.getThemeSource());
		// A theme stored with this prefix in Base64 is decoded back to the same JSON.
		write(themeFile, ("LANRAVO-THEME-B64:" + java.util.Base64.getEncoder().encodeToString(theme(5001))).getBytes());
		assertEquals(new String(theme(5001)), rc.getThemeJsonString());

		// Per the assertion, the first two of these files are deleted, while the -26.1.0 file is
		// kept alongside the current version's files.
		for (String old : new String[] {"index.android.bundle-26.0.9.472", "theme.json-25.99.99", "index.android.bundle-26.1.0"}) {
			write(new File(dir, old), new byte[10]);
		}
		rc.releaseStaleAssets();
		String[] left = dir.list();
		Arrays.sort(left);
		assertEquals("[index.android.bundle" + VERSION_SUFFIX + ", index.android.bundle-26.1.0, theme.json" + VERSION_SUFFIX + "]", Arrays.toString(left));

		forcePackaged();
		assertEquals("assets://index_android_bundle", rc.mPackage.getJsBundlePath());
		assertEquals(raw, rc.getThemeJsonString());
		// With packaged files forced, releasing stale assets also deletes the current version's
		// files.
		rc.releaseStaleAssets();
		assertEquals(0, dir.list().length);
		write(themeFile, new byte[10]);
		assertTrue(LanravoApplicationDelegate.getAssetManager().deleteLocalFile(themeFile.getAbsolutePath()));
		assertFalse(themeFile.exists());
	}

	@Test
	public void alteredOtaBundleIsDeletedAndTheLobbyClosed() throws Exception {
		launch(false);
		// The signature no longer matches, so entering the lobby fails validation, deletes the
		// file and shows an alert whose positive button finishes the lobby.
		write(bundleFile, bundle(4_000_100, true));
		HomeActivity home = home(() -> !bundleFile.exists() && results("JS_VALIDATION_RESULT").equals("[VALIDATION_FAILED]"));
		run(() -> home.getSupportFragmentManager().findFragmentByTag("GeneralAlertDialog") != null);
		DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("GeneralAlertDialog");
		((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(home::isFinishing);
	}
}
