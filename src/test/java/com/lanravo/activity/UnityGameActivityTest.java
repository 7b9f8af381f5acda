/*
 * Starts the example game, installs a match in LanravoContext and opens UnityGameActivity on top
 * through LanravoHost. Its lifecycle is driven through the last Robolectric controller in
 * host.stack. Private state is read with the reflective get() helper: YojimboSyncBridge's static
 * sState, ProjectionVideoSource's mVideoSize, the activity's mHandler, and fields of SurfaceView
 * and LocalBroadcastManager. The serverSync and replay arguments of start() decide whether the
 * sync bridge is notified and whether replay recording is on. idleRecorder() runs mHandler's
 * looper after each step that hands the recorder something.
 */
package com.lanravo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanravo.Lanravo;
import com.lanravo.context.LanravoContext;
import com.lanravo.example.ExampleGameActivity;
import com.lanravo.example.LanravoHost;
import com.lanravo.model.Match;
import com.lanravo.model.Tournament;
import com.lanravo.storage.LanravoPreferences;
import com.lanravo.sync.YojimboSyncBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.ixvaza.streaming.video.source.ProjectionVideoSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The Unity game screen during a match: pause overlay, sync bridge notices, and the replay
 * recorder's surface handed over (and taken back) by ProjectionVideoSource.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameActivityTest {
	private final LanravoHost host = new LanravoHost();
	private UnityGameActivity game;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void matchGameCoversPauseNotifiesSyncAndRecordsHandedSurface() throws Exception {
		start(true, true);
		ViewGroup decor = (ViewGroup) game.getWindow().getDecorView();
		int views = decor.getChildCount();
		// The controller that started the Unity screen is the last one in host.stack.
		ActivityController<?> controller = host.stack.get(host.stack.size() - 1);
		controller.pause();
		// Pausing adds exactly one view to the decor, and resuming removes it again.
		assertEquals(views + 1, decor.getChildCount());
		// With server sync on, the static bridge state follows pause and resume.
		assertEquals("PAUSED", get(YojimboSyncBridge.class, null, "sState"));
		controller.resume();
		assertEquals(views, decor.getChildCount());
		assertEquals("CONNECTED", get(YojimboSyncBridge.class, null, "sState"));

		// RESULT_OK is the same result that start() stored as the replay permission.
		ProjectionVideoSource source = new ProjectionVideoSource(game, Activity.RESULT_OK, new Intent());
		Point size = handOver(source);
		View view = game.findViewById(android.R.id.content);
		// The expected height keeps the content view's aspect ratio at a width of 720; for
		// example, a 1080x1920 view gives 720*1920/1080 = 1280.
		double expected = 720.0 * view.getHeight() / view.getWidth();
		// The height is a multiple of 16, so it may miss the exact ratio, which the assert allows
		// by up to 8.
		assertEquals(0, size.y % 16);
		assertEquals(expected, size.y, 8);

		source.beforeStop();
		controller.pause().stop();
		// After beforeStop and with the screen stopped, the handover no longer resizes, and the
		// encoder's configured height of 1280 stays.
		assertEquals(1280, handOver(source).y);
	}

	/**
	 * Unity's callback on its view's holder hears of the surface, also once recording is turned on
	 * late; the destroyed screen no longer hears recording broadcasts.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void unitySurfaceCallbacksPassThroughTheSwappedHolderUntilDestroy() {
		start(false, false);
		ActivityController<?> controller = host.stack.get(host.stack.size() - 1);
		List<String> heard = new ArrayList<>();
		SurfaceView view = new SurfaceView(game);
		// The framework's own holder, read by reflection, is the holder every callback below is
		// called with.
		SurfaceHolder real = (SurfaceHolder) get(SurfaceView.class, view, "mSurfaceHolder");
		real.addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) { heard.add("created"); }
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { heard.add("changed " + width); }
			public void surfaceDestroyed(SurfaceHolder holder) { heard.add("destroyed"); }
		});
		FrameLayout player = new FrameLayout(game);
		player.addView(view);
		game.setContentView(player);
		// Copies the view's callback list after the game screen has taken the view as content.
		// Calling the callbacks directly then reaches whatever the screen registered.
		List<SurfaceHolder.Callback> callbacks = new ArrayList<>((List<SurfaceHolder.Callback>) get(SurfaceView.class, view, "mCallbacks"));
		callbacks.forEach(c -> c.surfaceCreated(real));
		// Recording is switched on by a new intent between creation and the size change, which is
		// the late case.
		controller.newIntent(new Intent().putExtra("com.lanravo.sdk.RECORD_REPLAY", true));
		callbacks.forEach(c -> c.surfaceChanged(real, 1, 720, 1280));
		idleRecorder();
		shadowOf(Looper.getMainLooper()).idle();
		// Each event must reach the real holder's callback once, with the width passed through
		// unchanged.
		assertEquals(List.of("created", "changed 720"), heard);
		controller.pause().stop().destroy();
		Map<?, ?> receivers = (Map<?, ?>) get(LocalBroadcastManager.class, LocalBroadcastManager.getInstance(game), "mReceivers");
		// After destroy, the screen's receiver must be gone from LocalBroadcastManager's private
		// mReceivers map.
		assertFalse(receivers.containsKey(game.mBroadcastReceiver));
	}

	@Test
	public void withoutServerSyncOrReplayNothingIsNotifiedOrRecorded() throws Exception {
		// sState is static, so it is set to a known value before the run.
		LanravoHost.setStatic(YojimboSyncBridge.class, "sState", "DISCONNECTED");
		start(false, false);
		host.stack.get(host.stack.size() - 1).pause().resume();
		assertEquals("DISCONNECTED", get(YojimboSyncBridge.class, null, "sState"));
		// A cancelled projection is not resized, so the height stays at the encoder's 1280.
		assertEquals(1280, handOver(new ProjectionVideoSource(game, Activity.RESULT_CANCELED, null)).y);
	}

	/** The game launched the SDK, which then starts a match on the Unity screen. */
	private void start(boolean serverSync, boolean replay) {
		host.start(ExampleGameActivity.class);
		host.runUntilTop(WelcomeActivity.class, 20000);
		// The replay switch and permission are stored before the Unity screen starts.
		LanravoPreferences.instance(RuntimeEnvironment.getApplication()).setReplayBetaEnabled(replay);
		LanravoContext.setReplayPermissions(Activity.RESULT_OK, new Intent());
		LanravoContext.setCurrentMatch(Lanravo.GSON.fromJson("{id:'m1',lanravo_server_sync:" + serverSync + "}", Match.class),
				new Tournament());
		game = host.start(UnityGameActivity.class);
		idleRecorder();
	}

	/** The recorder's encoder starts: its size and input surface go to the game screen. */
	private Point handOver(ProjectionVideoSource source) throws Exception {
		// Configures a real 720x1280 encoder, which the source reads during the handover.
		MediaCodec codec = MediaCodec.createEncoderByType("video/avc");
		codec.configure(MediaFormat.createVideoFormat("video/avc", 720, 1280), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		source.beforeMediaCodecStart(codec);
		source.setSurface(new Surface(new SurfaceTexture(0)));
		// The main looper runs first, then the recorder's looper, so work passed between them both
		// runs.
		shadowOf(Looper.getMainLooper()).idle();
		idleRecorder();
		return (Point) get(ProjectionVideoSource.class, source, "mVideoSize");
	}

	private void idleRecorder() {
		Handler handler = (Handler) get(UnityGameActivity.class, game, "mHandler");
		// Skips the idle when the screen holds no handler.
		if (handler != null) shadowOf(handler.getLooper()).idle();
	}

	/**
	 * Reads a private field, with a null target for static fields. Reflection failures become
	 * AssertionError so that the test fails.
	 */
	private static Object get(Class<?> type, Object target, String name) {
		try {
			java.lang.reflect.Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
