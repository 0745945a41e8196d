/*
 * Stand-in for nispok snackbar 2.11.0, whose served build needs the old support library at run
 * time: the members the app calls.
 */
package com.nispok.snackbar.listeners;

import com.nispok.snackbar.Snackbar;

/** Told when a notice starts and ends showing, and when another one replaces it. */
public interface EventListener {
    void onShow(Snackbar snackbar);

    void onShowByReplace(Snackbar snackbar);

    void onShown(Snackbar snackbar);

    void onDismiss(Snackbar snackbar);

    void onDismissByReplace(Snackbar snackbar);

    void onDismissed(Snackbar snackbar);
}
