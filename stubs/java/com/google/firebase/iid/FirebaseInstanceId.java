// Stand-in for Firebase Instance ID (firebase-iid 20.x), a push/sign-in service that can't be had here:
// the instance id and token are generated on the device once and kept in SharedPreferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "com.google.firebase.iid.standin";
    private static FirebaseInstanceId instance;

    private final Context context;

    private FirebaseInstanceId(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId(FirebaseApp.getInstance().getApplicationContext());
        return instance;
    }

    /**
     * The task is already complete and makes no network call, with id and token drawn from random
     * UUIDs; the library fetches them from the server, so its task can fail or finish later.
     */
    public Task<InstanceIdResult> getInstanceId() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        String token = prefs.getString("token", null);
        if (id == null || token == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
            token = id + ":" + UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("id", id).putString("token", token).apply();
        }
        final String finalId = id;
        final String finalToken = token;
        return Tasks.<InstanceIdResult>forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return finalId;
            }

            @Override
            public String getToken() {
                return finalToken;
            }
        });
    }
}
