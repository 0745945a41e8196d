/*
 * Stand-in for nispok snackbar 2.11.0, whose served build needs the old support library at run
 * time: the members the app calls.
 */
package com.nispok.snackbar;

/** Shows one notice at a time: a new one replaces the one showing. */
public class SnackbarManager {

    private static Snackbar current;

    public static void show(Snackbar snackbar) {
        Snackbar previous = current;
        current = snackbar;
        if (previous != null && previous.isShowing()) {
            previous.dismissByReplace();
            snackbar.showByReplace();
        } else {
            snackbar.show();
        }
    }

    public static Snackbar getCurrentSnackbar() {
        return current;
    }
}
