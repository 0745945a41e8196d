package nz.co.zenteto;

import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;

import lib.common.util.app.bootstrap.AppBootstrap;
import nz.co.zenteto.app_registration.AppStateObserver;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.NotificationUtil;
import nz.co.zenteto.util.TextHelper;

public class GeoZoneApplication extends d.o.b {
    private static Context appContext; // Expose application context

    public static Context getAppContext() {
        return appContext;
    }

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
            e.c.a.b.a builder = new e.c.a.b.a();
            builder.b(false);
            builder.a(this, this.getResources().getString(StringResources.flurry_app_key));
            long val = AppSettings.getTimestamp(this);
            if (val != 0) {
                e.c.a.b.h(TextHelper.encode(String.valueOf(val)));
            }
        }

        AppBootstrap.init(this);

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppStateObserver(this.getApplicationContext()));

        initUtils();

        e.e.b.a.a(this);
    }
}
