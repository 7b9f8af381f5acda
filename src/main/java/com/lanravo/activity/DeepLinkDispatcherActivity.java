package com.lanravo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.util.ContraUtils;
import com.lanravo.util.deeplink.DeepLinkUtil;

import javax.inject.Inject;

import dagger.Subcomponent;

/**
 * Entry point for VIEW deep links into the SDK; it shows nothing and finishes at once. With the
 * home screen running, the link goes to the deep-link processing that
 * LanravoControlCenter.processDeepLinkIntent delegates to (the app-wide {@link DeepLinkUtil},
 * taken directly, so a control center that was never initialized in this process does not
 * matter). Otherwise the SDK is launched with the link, and LoadingActivity hands it on once it
 * opens the home screen.
 */
public class DeepLinkDispatcherActivity extends Activity implements
		LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, DeepLinkDispatcherActivity> {

	private static final String TAG = "DeepLinkDispatcher";

	@Inject
	DeepLinkUtil mDeepLinkUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent deepLink = getIntent();
		ContraUtils.log(TAG, "d", "Deep link received: " + deepLink.getDataString());

		HomeActivity homeActivity = HomeActivity.getHomeActivity();
		if (homeActivity != null && !homeActivity.isFinishing()) {
			// The home screen exists, so the app component has been built by now.
			inject(LanravoApplicationDelegate.getComponent(), this);
			mDeepLinkUtil.processDeepLinkIntent(deepLink);
		} else {
			// LoadingActivity passes its intent to the deep-link processing when it has data.
			Intent launch = new Intent(this, LoadingActivity.class);
			launch.setData(deepLink.getData());
			if (deepLink.getExtras() != null) {
				launch.putExtras(deepLink.getExtras());
			}
			startActivity(launch);
		}
		finish();
	}

	@Override
	public void inject(LanravoApplicationDelegate.AppComponent appComponent, @NonNull DeepLinkDispatcherActivity activity) {
		appComponent.deepLinkActivityBuilder().build().inject(activity);
	}

	/**
	 * Dagger subcomponent that injects this activity.
	 */
	@Subcomponent
	public interface Component {
		@Subcomponent.Builder
		interface Builder {
			Component build();
		}

		void inject(DeepLinkDispatcherActivity activity);
	}
}
