package com.lanravo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanravo.LanravoApplicationDelegate;
import com.lanravo.R;
import com.lanravo.activity.home.HomeActivity;
import com.lanravo.fragment.SignInFragment;
import com.lanravo.util.ContraUtils;

import java.util.ArrayList;

import dagger.BindsInstance;
import dagger.Subcomponent;

/**
 * First screen for a new user, and the screen that reports startup problems. It shows the
 * startup errors or the emulator notice that LoadingActivity passed in, then lets the user play
 * (marking the first-time experience as seen and opening HomeActivity) or sign in to an existing
 * account through SignInFragment, which opens HomeActivity itself and finishes this screen.
 */
public class WelcomeActivity extends LanravoInternalActivity implements
		LanravoApplicationDelegate.LanravoComponentInitializer<LanravoApplicationDelegate.AppComponent, WelcomeActivity> {

	/**
	 * Extra key: ArrayList of String messages from the startup checks.
	 */
	public static final String STARTUP_ERRORS = "STARTUP_ERRORS";
	/**
	 * Extra key: present (value "Emulated") when the SDK runs on an emulator.
	 */
	public static final String EMULATOR_ERROR = "EMULATOR_ERROR";

	private static final String TAG = "WelcomeActivity";

	private Component mWelcomeActivityComponent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The app component must exist before inject reads it.
		LanravoApplicationDelegate.initDagger(this);
		inject(LanravoApplicationDelegate.getComponent(), this);
		super.onCreate(savedInstanceState);
		setContentView(buildContentView());
	}

	@Override
	public void inject(LanravoApplicationDelegate.AppComponent appComponent, @NonNull WelcomeActivity welcomeActivity) {
		mWelcomeActivityComponent = appComponent
				.welcomeActivityBuilder()
				.welcomeActivity(welcomeActivity)
				.activityModule(new ActivityModule())
				.build();
		mWelcomeActivityComponent.inject(this);
	}

	/**
	 * A vertical column: the notice (only when there is one), then the Play and Sign in buttons.
	 */
	private LinearLayout buildContentView() {
		LinearLayout column = new LinearLayout(this);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setGravity(Gravity.CENTER);

		String notice = getNotice();
		if (notice != null) {
			TextView noticeView = new TextView(this);
			noticeView.setId(R.id.welcome_notice);
			noticeView.setText(notice);
			noticeView.setGravity(Gravity.CENTER);
			column.addView(noticeView, wrapContent());
		}

		Button play = new Button(this);
		play.setId(R.id.welcome_play);
		play.setText("Play");
		play.setOnClickListener(v -> play());
		column.addView(play, wrapContent());

		Button signIn = new Button(this);
		signIn.setId(R.id.welcome_sign_in);
		signIn.setText("Sign in");
		signIn.setOnClickListener(v -> SignInFragment.show(getSupportFragmentManager()));
		column.addView(signIn, wrapContent());

		return column;
	}

	private static LinearLayout.LayoutParams wrapContent() {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * The startup errors, one per line, take precedence over the emulator notice.
	 *
	 * @return the text to show, or null when the launch reported nothing
	 */
	private String getNotice() {
		ArrayList<String> startupErrors = getIntent().getStringArrayListExtra(STARTUP_ERRORS);
		if (startupErrors != null && !startupErrors.isEmpty()) {
			return TextUtils.join("\n", startupErrors);
		}
		if (getIntent().hasExtra(EMULATOR_ERROR)) {
			return "Lanravo is running on an emulator. Cash competitions are not available on emulated devices.";
		}
		return null;
	}

	/**
	 * Marks the first-time experience as seen and replaces this screen with the home screen.
	 * HomeActivity reads its extras without a null check, so the intent always carries one.
	 */
	private void play() {
		ContraUtils.log(TAG, "d", "Play tapped, opening the home screen");
		mLanravoUserPreferences.setSeenFTUE(true);
		Intent intent = new Intent(this, HomeActivity.class);
		intent.putExtra("SHOULD_CHECK_WELCOME_BACK", false);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
	}

	/**
	 * Dagger subcomponent that injects this activity.
	 */
	@Subcomponent(modules = ActivityModule.class)
	public interface Component {
		@Subcomponent.Builder
		interface Builder {
			@BindsInstance
			Builder welcomeActivity(WelcomeActivity welcomeActivity);

			Builder activityModule(ActivityModule activityModule);

			Component build();
		}

		void inject(WelcomeActivity welcomeActivity);
	}

	@dagger.Module
	public class ActivityModule {
	}
}
