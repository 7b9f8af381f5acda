// Stand-in for Unity's com.unity3d.player.UnityPlayerActivity (Unity's player needs its native engine, which
// does not load on a desktop JVM). This is a stand-in: nothing renders.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Activity whose content is a FrameLayout holding one SurfaceView, the shape of Unity's player
 * view. No game runs and nothing is drawn into the surface.
 */
public class UnityPlayerActivity extends Activity {

    /**
     * Installs the player view (FrameLayout with one SurfaceView) through setContentView(View).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;

        FrameLayout playerView = new FrameLayout(this);
        playerView.addView(new SurfaceView(this), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(playerView);
        playerView.requestFocus();
    }
}
