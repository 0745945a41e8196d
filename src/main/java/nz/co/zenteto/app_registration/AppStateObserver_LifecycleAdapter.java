package nz.co.zenteto.app_registration;

import androidx.lifecycle.i_2;
import androidx.lifecycle.j_2;
import androidx.lifecycle.n_2;
import androidx.lifecycle.u;

/**
 * Forwards lifecycle ON_STOP and ON_START events to the matching AppStateObserver handlers.
 */
public class AppStateObserver_LifecycleAdapter implements i_2 {
    final AppStateObserver observer;

    AppStateObserver_LifecycleAdapter(AppStateObserver observer) {
        this.observer = observer;
    }

    @Override
    public void a(n_2 owner, j_2.a event, boolean onAny, u logger) {
        boolean hasLogger = logger != null;
        // The observer has no any-event handlers, so these calls do nothing.
        if (onAny) {
            return;
        }

        if (event == j_2.a.ON_STOP) {
            // With a logger present, the handler runs only when the logger accepts this method
            // name; without one it always runs.
            if (!hasLogger || logger.a("onAppBackgrounded", 1)) {
                observer.onAppBackgrounded();
            }
            return;
        }

        if (event == j_2.a.ON_START) {
            if (!hasLogger || logger.a("onAppForegrounded", 1)) {
                observer.onAppForegrounded();
            }
            return;
        }
    }
}
