// Stand-in for Unity's com.unity3d.player.UnityPlayer (Unity's native engine does not load on a
// desktop JVM). This is a stand-in: only the static field that the SDK reads.
package com.unity3d.player;

import android.app.Activity;

/**
 * Holds the activity that hosts the player, as Unity's own class does.
 */
public class UnityPlayer {
    /** The activity of the running player, set when a UnityPlayerActivity is created. */
    public static Activity currentActivity;
}
