// Stand-in for the Flurry Analytics SDK (com.flurry.android:analytics 12.x), an analytics service that can't be had here:
// once built, events and the user id go to android.util.Log (when logging is enabled); nothing is sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static volatile boolean initialized;
    private static volatile boolean logEnabled;

    private FlurryAgent() {
    }

    public static void setUserId(String userId) {
        if (logEnabled) Log.d(TAG, "user id " + userId);
    }

    public static FlurryEventRecordStatus logEvent(String eventId) {
        if (!initialized || eventId == null) return FlurryEventRecordStatus.kFlurryEventFailed;
        if (logEnabled) Log.d(TAG, "event " + eventId);
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }

    public static class Builder {
        private boolean logEnabled;

        public Builder() {
        }

        public Builder withLogEnabled(boolean enabled) {
            this.logEnabled = enabled;
            return this;
        }

        public void build(Context context, String apiKey) {
            if (context == null || apiKey == null || apiKey.isEmpty()) throw new IllegalArgumentException("Context and API key must be given");
            FlurryAgent.logEnabled = logEnabled;
            FlurryAgent.initialized = true;
        }
    }
}
