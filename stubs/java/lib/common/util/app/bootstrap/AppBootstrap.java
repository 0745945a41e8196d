/*
 * Stand-in for lib.common.util.app.bootstrap.AppBootstrap, from an outside "lib.common" module that
 * can't be had here. Written from its one caller, GeoZoneApplication.onCreate, which hands the
 * application over once at start-up. Nothing else of the module is used by the app, so there is
 * nothing for this stand-in to set up.
 */
package lib.common.util.app.bootstrap;

import android.app.Application;

public final class AppBootstrap {

    private AppBootstrap() {
    }

    /** Called once from Application.onCreate. */
    public static void init(Application application) {
    }
}
