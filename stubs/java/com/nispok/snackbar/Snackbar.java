/*
 * Stand-in for nispok snackbar 2.11.0, whose served build needs the old support library at run
 * time (android.support.v4 accessibility classes): the members the app calls. A bar with the
 * notice's text at the bottom of the activity's content, shown for its duration.
 */
package com.nispok.snackbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.EventListener;

public class Snackbar extends LinearLayout {

    private final TextView text;
    private long duration = 3500;
    private EventListener eventListener;
    private boolean showing;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissLater = this::dismiss;

    private Snackbar(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(50, 50, 50));
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        type(SnackbarType.SINGLE_LINE);
    }

    public static Snackbar with(Context context) {
        return new Snackbar(context);
    }

    public Snackbar text(CharSequence message) {
        text.setText(message);
        return this;
    }

    public Snackbar type(SnackbarType type) {
        text.setMaxLines(type.getMaxLines());
        return this;
    }

    public Snackbar duration(long millis) {
        duration = millis;
        return this;
    }

    public Snackbar eventListener(EventListener listener) {
        eventListener = listener;
        return this;
    }

    public CharSequence getText() {
        return text.getText();
    }

    public boolean isShowing() {
        return showing;
    }

    void show() {
        if (eventListener != null) eventListener.onShow(this);
        attach();
    }

    void showByReplace() {
        if (eventListener != null) eventListener.onShowByReplace(this);
        attach();
    }

    /**
     * Adds the bar at once and calls onShown right away; the library by default animates the bar
     * in, calls onShown when that animation ends and lets the user swipe the bar away, which this
     * stub does not.
     */
    private void attach() {
        ViewGroup content = ((Activity) getContext()).findViewById(android.R.id.content);
        content.addView(this, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        showing = true;
        if (eventListener != null) eventListener.onShown(this);
        handler.postDelayed(dismissLater, duration);
    }

    public void dismiss() {
        if (!showing) return;
        if (eventListener != null) eventListener.onDismiss(this);
        detach();
    }

    void dismissByReplace() {
        if (eventListener != null) eventListener.onDismissByReplace(this);
        detach();
    }

    /**
     * Removes the bar at once, without the library's default exit animation.
     */
    private void detach() {
        handler.removeCallbacks(dismissLater);
        showing = false;
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        if (eventListener != null) eventListener.onDismissed(this);
    }
}
