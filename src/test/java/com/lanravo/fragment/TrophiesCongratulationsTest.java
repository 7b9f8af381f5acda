/*
 * Drives a trophy congratulations dialog end to end under Robolectric. It writes a real PNG to the
 * cache directory, builds a Trophy from JSON that points at that file, and shows the dialog
 * fragment. It then recreates the activity and checks that the restored fragment still shows the
 * name and the loaded image, and that its next button removes it.
 */
package com.lanravo.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.lanravo.R;
import com.lanravo.model.Trophy;
import com.squareup.picasso.PicassoProvider;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TrophiesCongratulationsTest {

	@Test
	public void showsTheTrophyKeepsItOnRecreationAndNextDismisses() throws Exception {
		// PicassoProvider gives Picasso its context, so it is set up before the fragment asks
		// Picasso to load the icon.
		Robolectric.setupContentProvider(PicassoProvider.class);
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		File picture = new File(controller.get().getCacheDir(), "gold.png");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", picture);
		Trophy trophy = new Gson().fromJson("{name: 'Gold Cup', pictureUrl: '" + Uri.fromFile(picture) + "'}", Trophy.class);
		TrophiesCongratulationsFragment.newInstance(trophy).show(controller.get().getSupportFragmentManager(), "trophy");
		shadowOf(Looper.getMainLooper()).idle();
		// Recreation makes the FragmentManager restore the dialog under the same tag, so the
		// checks below look at the restored instance, not the one shown above.
		controller.recreate();

		FragmentManager fm = controller.get().getSupportFragmentManager();
		TrophiesCongratulationsFragment shown = (TrophiesCongratulationsFragment) fm.findFragmentByTag("trophy");
		assertEquals("Gold Cup", ((TextView) shown.requireView().findViewById(R.id.skz_trophies_congratulations_trophy_name)).getText().toString());
		ImageView icon = shown.requireView().findViewById(R.id.skz_trophies_congratulations_icon);
		// Picasso decodes off the main thread and delivers on the main looper, so each round
		// advances the looper and also sleeps in real time; at most 500 rounds bound the real
		// sleep to about 5 seconds.
		for (int i = 0; i < 500 && icon.getDrawable() == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
		assertNotNull(icon.getDrawable());

		shown.requireView().findViewById(R.id.skz_trophies_congratulations_next).performClick();
		// Lets the dismissal run, so the tag lookup below returns null.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(fm.findFragmentByTag("trophy"));
	}
}
