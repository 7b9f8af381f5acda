/*
 * Checks that LanravoApplicationDelegate builds one dependency graph and hands its singletons to
 * LanravoControlCenter. It also checks that the activities registered with the delegate decide
 * what the graph's activity providers return. Each test builds bare Robolectric activities, calls
 * initDagger, then reads results back through the delegate's static getters. The host field is
 * stopped after every test.
 */
package com.lanravo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.lanravo.activity.home.HomeActivity;
import com.lanravo.example.LanravoHost;

import java.lang.reflect.Field;

import javax.inject.Provider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** LanravoApplicationDelegate: the graph built by initDagger and the activities registered in it. */
@RunWith(RobolectricTestRunner.class)
public class DependencyGraphTest {
	private final LanravoHost host = new LanravoHost();

	@After
	public void tearDown() {
		host.stop();
	}

	/**
	 * setup() takes the activity through create, start and resume, so it can serve as the context
	 * for initDagger or as a registered current activity.
	 */
	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void oneGraphIsBuiltAndItsSingletonsReachTheControlCenter() {
		Activity first = activity();
		Activity second = activity();
		LanravoApplicationDelegate.initDagger(first);
		LanravoApplicationDelegate.AppComponent component = LanravoApplicationDelegate.getComponent();
		// initDagger is called again with a different activity, and the component from the first
		// call must still be returned.
		LanravoApplicationDelegate.initDagger(second);
		assertSame(component, LanravoApplicationDelegate.getComponent());

		LanravoControlCenter.create(first);
		LanravoControlCenter center = LanravoControlCenter.get();
		// inject fills the center's fields from the component. The asserts then compare each field
		// with the delegate's getter by identity, so a second instance of any singleton fails.
		center.inject(component, center);
		assertSame(LanravoApplicationDelegate.getReportScoreUtils(), center.reportScoreManager);
		assertSame(LanravoApplicationDelegate.getDeviceUtils(), center.deviceUtils);
		assertSame(LanravoApplicationDelegate.getReactController(), center.reactController);
		assertSame(LanravoApplicationDelegate.getApiClient().api(), center.lanravoApi);
	}

	@Test
	public void currentAndHomeActivityFollowRegistration() throws ReflectiveOperationException {
		Activity game = activity();
		LanravoApplicationDelegate.initDagger(game);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).get();
		// The home provider is private to the deep-link helper, so it is read by reflection
		// through the field name mHomeActivity.
		Field field = LanravoApplicationDelegate.getDeepLinkUtil().getClass().getDeclaredField("mHomeActivity");
		field.setAccessible(true);
		Provider<?> homeProvider = (Provider<?>) field.get(LanravoApplicationDelegate.getDeepLinkUtil());
		assertNull(homeProvider.get());

		LanravoApplicationDelegate.registerDaggerActivity(home);
		assertSame(home, homeProvider.get());
		Activity other = activity();
		LanravoApplicationDelegate.registerDaggerActivity(other);
		// Home is unregistered after other is registered, so the home provider must go back to
		// null while other stays registered.
		LanravoApplicationDelegate.unregisterDaggerActivity(home);
		assertNull(homeProvider.get());
		// The later activity stays current: DeviceUtils sets its orientation, not the game's.
		LanravoApplicationDelegate.getDeviceUtils().sendPreviousOrientation();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, other.getRequestedOrientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, game.getRequestedOrientation());

		// This resets other, so the next check can tell whether sendPreviousOrientation still
		// changes it after it is unregistered.
		other.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		LanravoApplicationDelegate.unregisterDaggerActivity(other);
		LanravoApplicationDelegate.getDeviceUtils().sendPreviousOrientation();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, other.getRequestedOrientation());
	}
}
