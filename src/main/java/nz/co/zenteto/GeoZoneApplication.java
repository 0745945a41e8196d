/*
 * Sets up process-wide services once when the app process starts: it keeps the application context
 * in a static field for code without one, starts Flurry analytics unless settings disable it, runs
 * the shared bootstrap, attaches AppStateObserver to the process lifecycle, rebuilds the
 * notification channels and initialises the ThreeTen backport.
 */
package nz.co.zenteto;

import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.flurry.android.FlurryAgent;
import com.jakewharton.threetenabp.AndroidThreeTen;

import lib.common.util.app.bootstrap.AppBootstrap;
import nz.co.zenteto.app_registration.AppStateObserver;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.NotificationUtil;
import nz.co.zenteto.util.TextHelper;

public class GeoZoneApplication extends MultiDexApplication {
    private static Context appContext; // Expose application context

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Old channels are deleted before one channel is created for each ChannelType value.
     */
    private void initUtils() {
        NotificationUtil.deleteOldChannels(this);

        for (NotificationUtil.ChannelType type : NotificationUtil.ChannelType.values()) {
            NotificationUtil.createNotificationChannel(this, type);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();

        if (!AppSettings.isAnalyticsDisabled()) {
            FlurryAgent.Builder builder = new FlurryAgent.Builder();
            builder.withLogEnabled(false);
            builder.build(this, this.getResources().getString(StringResources.flurry_app_key));
            long val = AppSettings.getTimestamp(this);
            // A stored timestamp of 0 means none, so no user id is set; otherwise its decimal
            // text, encoded by TextHelper, becomes the id.
            if (val != 0) {
                FlurryAgent.setUserId(TextHelper.encode(String.valueOf(val)));
            }
        }

        AppBootstrap.init(this);

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppStateObserver(this.getApplicationContext()));

        initUtils();

        AndroidThreeTen.init(this);
    }
}
