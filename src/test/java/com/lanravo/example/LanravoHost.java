package com.lanravo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.lanravo.server.LanravoStubServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The host's part under Robolectric: the stand-in API server, the host manifest meta-data that
 * points the SDK at it, and an activity stack that starts each activity the SDK asks for, as
 * Android would, and hands results back to the activity that asked for them.
 */
public class LanravoHost {
	public final LanravoStubServer server = LanravoStubServer.start();
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Intent> requests = new ArrayList<>();

	public LanravoHost() {
		newProcess();
		// Robolectric installs none of the manifest's content providers unless asked; Android
		// creates Picasso's at process start, so the host creates it here.
		Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
		Application app = RuntimeEnvironment.getApplication();
		ApplicationInfo info = shadowOf(app.getPackageManager())
				.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
		if (info.metaData == null) {
			info.metaData = new Bundle();
		}
		info.metaData.putString("com.lanravo.SERVER_URL", server.getUrl());
		info.metaData.putString("com.lanravo.GAME_ID", "example-game");
	}

	/** Drops the SDK's singletons, which outlive a test in the same sandbox, as a new process does. */
	public void newProcess() {
		setStatic(com.lanravo.LanravoApplicationDelegate.class, "sharedInstance", null);
		setStatic(com.lanravo.LanravoControlCenter.class, "instance", null);
		setStatic(com.lanravo.Lanravo.class, "mMatchInfo", null);
		setStatic(com.lanravo.Lanravo.class, "heartbeatPreferences", null);
		setStatic(com.lanravo.context.LanravoContext.class, "sCurrentMatch", null);
		setStatic(com.lanravo.context.LanravoContext.class, "sCurrentTournament", null);
		com.facebook.react.modules.core.DeviceEventManagerModule.EVENTS.clear();
		// The screens of earlier tests were never paused, so they are still on the push bus.
		try {
			java.lang.reflect.Field handlers = com.squareup.otto.Bus.class.getDeclaredField("handlersByType");
			handlers.setAccessible(true);
			((java.util.Map<?, ?>) handlers.get(com.lanravo.push.PushRoutingService.PUSH_MESSAGE_BUS)).clear();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Creates and resumes the host game's activity, the bottom of the stack. */
	public <T extends Activity> T start(Class<T> type) {
		return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The activity on top of the stack. */
	public Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/**
	 * Runs the main looper (advancing its clock) and starts what the SDK asked for, until the
	 * condition holds; fails after the timeout.
	 */
	public void runUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			followStartedActivities();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; top screen " + top().getClass().getSimpleName());
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs until an activity of the given type is on top of the stack, and returns it. */
	public <T extends Activity> T runUntilTop(Class<T> type, long timeoutMs) {
		runUntil(() -> type.isInstance(top()), timeoutMs);
		return type.cast(top());
	}

	public void stop() {
		server.stop();
	}

	/** Sets a static field of the SDK, for state that outlives a test. */
	public static void setStatic(Class<?> type, String name, Object value) {
		try {
			java.lang.reflect.Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private void followStartedActivities() {
		Application app = RuntimeEnvironment.getApplication();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) {
				System.out.println("Intent for another app: " + next);
				continue;
			}
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				open(type, next);
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> controller = stack.get(i);
			if (controller.get().isFinishing()) {
				finish(i);
			}
		}
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		if (!stack.isEmpty() && !top().isFinishing()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		stack.add(controller);
		requests.add(intent);
		System.out.println("Screen: " + type.getSimpleName());
		return controller.get();
	}

	/** Destroys a finished activity and, as Android does, returns its result to the one below. */
	private void finish(int index) {
		ActivityController<? extends Activity> controller = stack.remove(index);
		Intent request = requests.remove(index);
		boolean wasTop = index == stack.size();
		controller.pause().stop().destroy();
		if (index > 0) {
			Activity below = stack.get(index - 1).get();
			int resultCode = shadowOf(controller.get()).getResultCode();
			shadowOf(below).receiveResult(request, resultCode, shadowOf(controller.get()).getResultIntent());
			if (wasTop && !below.isFinishing()) {
				stack.get(index - 1).start().resume();
			}
		}
	}
}
