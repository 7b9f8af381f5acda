package com.lanravo.fragment;

/**
 * The first-time user experience runs in the React home screen; natively only its states are
 * known, so that the sign-in screen can tell which FTUE step it was opened from.
 */
public final class FTUEFragment {

    private FTUEFragment() {
    }

    /**
     * Steps of the first-time user experience.
     */
    public enum FTUEState {
        INITIALIZED,
        SHOWING_SLIDES,
        SHOWING_VIDEO,
        EDITING_AVATAR,
        SIGN_IN_EXISTING
    }
}
