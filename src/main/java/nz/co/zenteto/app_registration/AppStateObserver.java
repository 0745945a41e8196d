/*
 * Tracks whether the app is in the foreground by reacting to lifecycle start and stop events. Each
 * event stores the state in PrefsStore (1 for started, 0 for stopped) and sends an explicit
 * broadcast to AppStateReceiver with the same value in the STATE extra. A stop also records the
 * current time as the last active time, which getActiveTime reads back.
 */
package nz.co.zenteto.app_registration;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import nz.co.zenteto.util.PrefsStore;
import nz.co.zenteto.util.TimeUtils;

public class AppStateObserver implements LifecycleObserver {

    /**
     * Ten days expressed in milliseconds.
     */
    public static final long inactivityTimeout = TimeUtils.toMillis(10.0F, TimeUtils.DurationUnit.DAYS);

    private Context appContext;

    /**
     * Forces callers to use the constructor that takes a Context.
     */
    private AppStateObserver() {
    }

    public AppStateObserver(Context context) {
        // Only the application context is kept, so the observer does not hold on to whatever
        // component created it.
        appContext = context.getApplicationContext();
    }

    public static long getActiveTime(Context context) {
        return PrefsStore.getLong(context, "APP_ACTIVE_TIME");
    }

    public static int getAppState(Context context) {
        return PrefsStore.getInt(context, "APP_STATE");
    }

    private void broadcastState(int state) {
        Intent intent = new Intent(appContext, AppStateReceiver.class);
        intent.setAction("APP_VISIBILITY_STATE_CHANGED");
        intent.putExtra("STATE", state);
        appContext.sendBroadcast(intent);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        PrefsStore.putInt(appContext, "APP_STATE", 0);
        PrefsStore.putLong(appContext, "APP_ACTIVE_TIME", System.currentTimeMillis());
        broadcastState(0);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        PrefsStore.putInt(appContext, "APP_STATE", 1);
        broadcastState(1);
    }
}
