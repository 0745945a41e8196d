/*
 * Stand-in for nispok snackbar 2.11.0, whose served build needs the old support library at run
 * time (android.support.v4 accessibility classes): the members the app calls.
 */
package com.nispok.snackbar.enums;

/** How many lines the notice's text may take. */
public enum SnackbarType {
    SINGLE_LINE(1), MULTI_LINE(2);

    private final int maxLines;

    SnackbarType(int maxLines) {
        this.maxLines = maxLines;
    }

    public int getMaxLines() {
        return maxLines;
    }
}
