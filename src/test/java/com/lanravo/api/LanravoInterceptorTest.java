package com.lanravo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.WelcomeActivity;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.LanravoHost;
import com.lanravo.model.ReplaySettings;
import com.lanravo.storage.LanravoPreferences;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedDeque;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit.Callback;
import retrofit.LanravoError;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The API interceptors on real requests: a lanravo host is reached through an HTTP proxy (first the
 * stand-in server, then a recorder that answers /replay/settings from a script).
 */
@RunWith(RobolectricTestRunner.class)
public class LanravoInterceptorTest {
	private final LanravoHost host = new LanravoHost();
	/**
	 * Headers of each /replay/settings request, in arrival order; its size also names the ETag the
	 * recorder sends.
	 */
	private final List<Headers> sent = new ArrayList<>();
	/**
	 * Answers queued as "NNN body": the first three characters are the status and everything from
	 * index 4 is the body; when it is empty the recorder answers "200 {}".
	 */
	private final Deque<String> script = new ConcurrentLinkedDeque<>();
	private int refreshes;
	/**
	 * What /auth/refresh answers; this default hands out token t2, and the second test swaps in a
	 * 401 to make refreshing fail.
	 */
	private String refreshAnswer = "200 {\"access_token\":\"t2\"}";
	private HttpServer recorder;
	private String base;

	@After
	public void tearDown() {
		// Cleared so later tests in the same JVM do not go through the proxy.
		System.clearProperty("http.proxyHost");
		if (recorder != null) recorder.stop(0);
		host.stop();
	}

	@Test
	public void lanravoRequestsCarryHeadersAndETags() throws Exception {
		launchOnLanravoHost();
		call();
		Headers headers = sent.get(0);
		LanravoPreferences prefs = LanravoPreferences.instance();
		assertEquals("Bearer " + prefs.getGrant(), headers.getFirst("Authorization"));
		assertEquals("example-game", headers.getFirst("X-Lanravo-Game"));
		assertEquals(prefs.getDeviceId(), headers.getFirst("X-Lanravo-Device-Id"));
		assertEquals("Android", headers.getFirst("X-Lanravo-Platform"));
		// The first answer carried ETag "e1", because sent already held one entry, and the SDK
		// stores it under the full URL.
		assertEquals("e1", LanravoApplicationDelegate.getLanravoPreferencesManager().getETag(base + "/replay/settings"));
		// Cache-Control no-store keeps any HTTP cache from holding the answer, so the
		// If-None-Match on this second request comes from the SDK's stored ETag.
		call();
		assertEquals("e1", sent.get(1).getFirst("If-None-Match"));
	}

	@Test
	public void lanravoHostRefreshesOn401AndRetriesAnAnswerItCannotRead() throws Exception {
		launchOnLanravoHost();
		script.add("401 {}");
		script.add("401 {}");
		// Request 1 gets 401, a refresh yields t2, and request 2 gets 401 again; the test expects
		// a second refresh but no third request.
		assertEquals(401, status(call()));
		assertEquals(2, sent.size());
		assertEquals(2, refreshes);
		assertEquals("Bearer t2", sent.get(1).getFirst("Authorization"));
		assertEquals("t2", LanravoPreferences.instance().getGrant());
		refreshAnswer = "401 {}";
		script.add("401 {}");
		script.add("401 {}");
		script.add("401 {}");
		// With refresh failing, refreshes climbs from 2 to 5 and the call ends as a RetrofitError.
		assertTrue(call() instanceof RetrofitError);
		assertEquals(5, refreshes);
		refreshAnswer = "200 {\"access_token\":\"t2\"}";

		script.add("401 {\"name\":\"INVALID_USER_ID\"}");
		// A 401 whose body names INVALID_USER_ID reaches the caller without a refresh, and so does
		// the 503; both facts follow from refreshes staying at 5 and sent growing by one for each
		// call.
		assertEquals("INVALID_USER_ID", LanravoError.from((RetrofitError) call()).getError().name);
		script.add("503 {}");
		assertEquals(503, status(call()));
		assertEquals(7, sent.size());
		assertEquals(5, refreshes);

		// A 204 whose Retry-After is no number: OkHttp hands it on, LanravoInterceptor fails on it and sends again.
		script.add("204 ");
		// "204 " has an empty body; the resent request finds the script empty and gets "200 {}".
		assertEquals(200, status(call()));
		assertEquals(9, sent.size());

		// A 401 longer than the part the interceptor peeks at is closed before the request goes again.
		script.add("401 {\"name\":\"" + "x".repeat(70000) + "\"}");
		assertEquals(200, status(call()));
		assertEquals(11, sent.size());
	}

	@Test
	public void otherHostsGet401AndNetworkErrorsAsIs() {
		host.start(ExampleGameActivity.class);
		host.runUntilTop(WelcomeActivity.class, 30000);
		host.server.failNext("/replay/settings", 401, "{\"name\":\"INVALID_TOKEN\"}");
		assertEquals(401, status(call()));
		assertEquals(1, host.server.requestCount("/replay/settings"));
		assertEquals(0, host.server.requestCount("/auth/refresh"));

		// A network error on another host goes back to the caller; the request is not sent again with Lanravo headers.
		List<String> auth = new ArrayList<>();
		OkHttpClient client = LanravoApplicationDelegate.getOkHttpClient().newBuilder()
				.addInterceptor(((ApiClientImpl) LanravoApplicationDelegate.getApiClient()).mInterceptor).addInterceptor(chain -> {
					auth.add(chain.request().header("Authorization"));
					throw new IOException("offline");
				}).build();
		assertThrows(IOException.class, () -> client.newCall(new Request.Builder().url(host.server.getUrl() + "/replay/settings").build()).execute());
		// The recording interceptor ran exactly once and saw no Authorization header.
		assertEquals(Collections.singletonList(null), auth);
	}

	/** Launches with the SDK pointed at api.lanravo.com, proxied to the stand-in, then to the recorder. */
	private void launchOnLanravoHost() throws Exception {
		String port = host.server.getUrl().replaceAll(".*:", "");
		base = "http://api.lanravo.com:" + port;
		Application app = RuntimeEnvironment.getApplication();
		// This replaces the SERVER_URL that LanravoHost wrote, before the launch below reads it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("com.lanravo.SERVER_URL", base);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		host.start(ExampleGameActivity.class);
		host.runUntilTop(WelcomeActivity.class, 30000);

		// Port 0 picks a free port on the loopback address.
		recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		recorder.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath(), answer = "200 {}";
			if (path.equals("/auth/refresh")) {
				refreshes++;
				answer = refreshAnswer;
			} else if (path.equals("/replay/settings")) {
				sent.add(ex.getRequestHeaders());
				answer = script.isEmpty() ? answer : script.poll();
			}
			byte[] body = answer.substring(4).getBytes();
			// Refresh answers get the same header with the current count; only the replay answers'
			// ETags are checked.
			ex.getResponseHeaders().set("ETag", "e" + sent.size());
			ex.getResponseHeaders().set("Cache-Control", "no-store");
			// Only the 204 gets a value that is not a number, which is the case the test at 106
			// exercises.
			ex.getResponseHeaders().set("X-Lanravo-Retry-After", answer.startsWith("204") ? "soon" : "10");
			ex.sendResponseHeaders(Integer.parseInt(answer.substring(0, 3)), body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		recorder.start();
		System.setProperty("http.proxyPort", String.valueOf(recorder.getAddress().getPort()));
		// Pooled connections to the old proxy port are dropped, so the next request opens a
		// connection through the recorder.
		LanravoApplicationDelegate.getOkHttpClient().connectionPool().evictAll();
	}

	/** GET /replay/settings through the SDK's API client; the Response or the RetrofitError. */
	private Object call() {
		// A one-slot array lets the anonymous callback hand its result back to this method.
		Object[] out = new Object[1];
		LanravoApplicationDelegate.getApiClient().api().getReplaySettings(new Callback<ReplaySettings>() {
			public void success(ReplaySettings settings, Response response) {
				out[0] = response;
			}

			public void failure(RetrofitError error) {
				out[0] = error;
			}
		});
		// The callback runs on the main looper, so the looper is idled until either branch fills
		// the slot, failing after 20 s.
		host.runUntil(() -> out[0] != null, 20000);
		return out[0];
	}

	private static int status(Object result) {
		return (result instanceof Response ? (Response) result : ((RetrofitError) result).getResponse()).getStatus();
	}
}
