/*
 * Dispatches lifecycle events to an AppStateObserver. ON_STOP calls onAppBackgrounded and ON_START
 * calls onAppForegrounded. Every other event, and any call flagged onAny, does nothing.
 */
package nz.co.zenteto.app_registration;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppStateObserver_LifecycleAdapter implements GeneratedAdapter {
    final AppStateObserver observer;

    AppStateObserver_LifecycleAdapter(AppStateObserver observer) {
        this.observer = observer;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_STOP) {
            // With a logger present, the observer method runs only if the logger approves that
            // method name for this dispatch; without a logger it always runs.
            if (!hasLogger || logger.approveCall("onAppBackgrounded", 1)) {
                observer.onAppBackgrounded();
            }
            return;
        }

        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onAppForegrounded", 1)) {
                observer.onAppForegrounded();
            }
            return;
        }
    }
}
