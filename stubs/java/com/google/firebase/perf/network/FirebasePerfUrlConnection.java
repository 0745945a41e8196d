// Stand-in for Firebase Performance Monitoring (firebase-perf 19.x), an analytics service that can't be had here:
// the connection is returned unchanged.
package com.google.firebase.perf.network;

import java.io.IOException;

public class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
