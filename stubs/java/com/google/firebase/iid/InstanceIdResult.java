// Stand-in for Firebase Instance ID (firebase-iid 20.x), a push/sign-in service that can't be had here.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
