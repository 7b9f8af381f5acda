package com.lanravo.util.music;

import android.content.Context;
import android.media.MediaPlayer;

import androidx.annotation.NonNull;

import com.lanravo.util.ContraUtils;

/**
 * Plays the SDK's sound on the home screen: the raw resource chosen with
 * {@link #setSFXSound(int)}, looped as background music while the home screen is visible.
 */
public final class LanravoAudioController {

    private static final String TAG = "LanravoAudioController";

    private static LanravoAudioController sInstance;
    private static int sSoundResId;

    private MediaPlayer mPlayer;

    private LanravoAudioController() {
    }

    /**
     * @return the one controller of the process
     */
    @NonNull
    public static synchronized LanravoAudioController getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new LanravoAudioController();
        }
        return sInstance;
    }

    /**
     * Chooses the raw sound resource to play; takes effect the next time a player is created.
     */
    public static void setSFXSound(int rawResId) {
        sSoundResId = rawResId;
    }

    /**
     * Starts (or resumes) the looping sound. Nothing plays when no sound was chosen or the
     * platform cannot open it.
     */
    public void playLanravoBackgroundMusic(@NonNull Context context) {
        if (mPlayer == null) {
            if (sSoundResId == 0) {
                return;
            }
            mPlayer = MediaPlayer.create(context.getApplicationContext(), sSoundResId);
            if (mPlayer == null) {
                ContraUtils.log(TAG, "w", "Sound could not be opened");
                return;
            }
            mPlayer.setLooping(true);
        }
        if (!mPlayer.isPlaying()) {
            mPlayer.start();
        }
    }

    /**
     * Pauses the sound; {@link #playLanravoBackgroundMusic(Context)} resumes it.
     */
    public void stopLanravoBackgroundMusic() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    /**
     * Releases the player; a later play creates a new one.
     */
    public void destroyLanravoBackgroundMusic() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
