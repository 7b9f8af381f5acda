package com.lanravo.util;

/**
 * Implemented by fragments that want the first chance at the back button while they are visible.
 */
public interface BackStackMonitor {

    /**
     * @return true when the fragment consumed the back press
     */
    boolean onBackPressed();
}
