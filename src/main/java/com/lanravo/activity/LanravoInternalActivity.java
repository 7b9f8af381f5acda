package com.lanravo.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.storage.LanravoUserPreferences;

/**
 * Base of the SDK's own screens (LoadingActivity, WelcomeActivity, HomeActivity). It keeps the
 * activity registered with {@link LanravoApplicationDelegate} while it is alive, so the Dagger
 * providers of the current activity hand it out, and offers the user store, view lookup, a
 * loading indicator and fragment navigation to its subclasses.
 * <p>
 * Subclasses declare their own private helpers (for example {@code getContext()}), so this class
 * declares no members beyond the ones below.
 */
public abstract class LanravoInternalActivity extends AppCompatActivity {

	/**
	 * The signed-in user's store. Set in onCreate, so it is ready as soon as a subclass's call to
	 * super.onCreate returns.
	 */
	protected LanravoUserPreferences mLanravoUserPreferences;

	/**
	 * Spinner shown by toggleLoadingIndicator; null while hidden.
	 */
	private ProgressBar mLoadingIndicator;

	/**
	 * Registers this activity with the delegate (building the Dagger tree on first use) and sets
	 * the user store. Subclasses that inject before calling super run initDagger themselves
	 * first; a second call only registers the activity again.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LanravoApplicationDelegate.initDagger(this);
		super.onCreate(savedInstanceState);
		mLanravoUserPreferences = LanravoUserPreferences.instance(this);
	}

	/**
	 * Registers this activity again, so it is the current one after another screen was shown
	 * on top of it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		LanravoApplicationDelegate.registerDaggerActivity(this);
	}

	@Override
	protected void onDestroy() {
		LanravoApplicationDelegate.unregisterDaggerActivity(this);
		super.onDestroy();
	}

	/**
	 * @return the view with the given id in this activity's layout, or null
	 */
	protected View byId(int id) {
		return findViewById(id);
	}

	/**
	 * Shows or hides an indeterminate spinner centred over the whole window. It is added to the
	 * decor view last, so it sits above overlays added there before it. Must be called on the UI
	 * thread.
	 */
	protected void toggleLoadingIndicator(boolean show) {
		ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
		if (show) {
			if (mLoadingIndicator != null) {
				return;
			}
			mLoadingIndicator = new ProgressBar(this);
			mLoadingIndicator.setIndeterminate(true);
			decorView.addView(mLoadingIndicator, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		} else if (mLoadingIndicator != null) {
			decorView.removeView(mLoadingIndicator);
			mLoadingIndicator = null;
		}
	}

	/**
	 * Shows the fragment over this activity's content, with a back stack entry so back returns.
	 * Screens with their own fragment container override this.
	 */
	public void navigateTo(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.addToBackStack(null)
				.replace(android.R.id.content, fragment)
				.commit();
	}
}
