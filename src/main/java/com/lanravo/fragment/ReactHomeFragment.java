package com.lanravo.fragment;

import com.lanravo.LanravoApplicationDelegate;

/**
 * Native handle on the React home screen: each call tells it, through a device event, what to
 * show. Events sent before the React context exists are dropped by the controller.
 */
public final class ReactHomeFragment {

    private static final String SWITCH_TO_TAB = "switchToTab";
    private static final String POP_TO_ROOT = "PopMainNavigatorToRoot";
    private static final String GOTO_STORE = "gotoStore";
    private static final String GO_TO_MATCH_SELECT = "goToMatchSelect";

    /**
     * Tabs of the React home screen; the event carries the constant's name.
     */
    public enum Tab {
        HOME,
        LEAGUES,
        STORE,
        PLAY
    }

    private ReactHomeFragment() {
    }

    /**
     * Shows the tab as it is, keeping whatever screen its navigator is on.
     */
    public static void switchToTab(Tab tab) {
        switchToTab(tab, false);
    }

    /**
     * Shows the tab ("switchToTab" with the tab's name).
     *
     * @param popToRoot when true the main navigator is first reset to its root
     *                  ("PopMainNavigatorToRoot"), so the tab opens on its first screen
     */
    public static void switchToTab(Tab tab, boolean popToRoot) {
        if (popToRoot) {
            LanravoApplicationDelegate.getReactController().emit(POP_TO_ROOT);
        }
        LanravoApplicationDelegate.getReactController().emit(SWITCH_TO_TAB, tab.name());
    }

    /**
     * Opens the store on the given page ("gotoStore" with the page index as a String).
     */
    public static void gotoStore(int pageIndex) {
        LanravoApplicationDelegate.getReactController().emit(GOTO_STORE, String.valueOf(pageIndex));
    }

    /**
     * Opens the match selection ("goToMatchSelect", no payload).
     */
    public static void goToMatchSelect() {
        LanravoApplicationDelegate.getReactController().emit(GO_TO_MATCH_SELECT);
    }
}
