/*
 * Lets an Activity follow the download service by listening for its local broadcasts and turning
 * each one into a call on a DownloadListener. register() builds one BroadcastReceiver on first use
 * and registers it with LocalBroadcastManager for the five status actions. The action of each
 * incoming intent picks the listener method, and its "download_details" extra is passed along.
 * unregister() removes that same cached instance.
 */
package nz.co.zenteto.util.filedownloader;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class DownloadReceiver {
    private Activity activity;
    private BroadcastReceiver receiver;
    private DownloadListener listener;

    /**
     * Has one callback for each status action the service broadcasts: started, progress,
     * completed, failed and unpacking.
     */
    public interface DownloadListener {
        void onCompleted(DownloadDetails details);
        void onProgress(DownloadDetails details);
        void onFailed(DownloadDetails details);
        void onStarted(DownloadDetails details);
        void onUnpacking(DownloadDetails details);
    }

    public DownloadReceiver(Activity activity, DownloadListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * These action strings must match the ones the service passes to broadcastState, or its events
     * never reach the listener.
     */
    public IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("download_started");
        intentFilter.addAction("download_progress");
        intentFilter.addAction("download_completed");
        intentFilter.addAction("download_failed");
        intentFilter.addAction("download_unpack");

        return intentFilter;
    }

    public BroadcastReceiver getReceiver() {
        // The receiver is created lazily and kept, so register and unregister act on the same
        // object; LocalBroadcastManager only unregisters the exact object that was registered.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // The service puts the DownloadDetails under this key; an intent without that
                    // key passes null to the listener.
                    DownloadDetails details = (DownloadDetails) intent.getParcelableExtra("download_details");

                    if ("download_started".equals(action)) {
                        listener.onStarted(details);
                    }

                    if ("download_progress".equals(action)) {
                        listener.onProgress(details);
                    }

                    if ("download_completed".equals(action)) {
                        listener.onCompleted(details);
                    }

                    if ("download_failed".equals(action)) {
                        listener.onFailed(details);
                    }

                    if ("download_unpack".equals(action)) {
                        listener.onUnpacking(details);
                    }
                }
            };
        }
        return receiver;
    }

    public void register() {
        LocalBroadcastManager.getInstance(activity).registerReceiver(getReceiver(), createIntentFilter());
    }

    public void unregister() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(getReceiver());
    }
}
