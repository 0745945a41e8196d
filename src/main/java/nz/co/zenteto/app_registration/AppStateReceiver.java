/*
 * Reacts to the app-visibility broadcasts sent by AppStateObserver. It adjusts the sync polling
 * interval and passes the state on to FusedLocationProvider.
 */
package nz.co.zenteto.app_registration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import nz.co.zenteto.data_and_sync.database.update.DatabaseUpdater;
import nz.co.zenteto.data_and_sync.sync.SyncService;
import nz.co.zenteto.location.FusedLocationProvider;
import nz.co.zenteto.util.AppSettings;

public class AppStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing happens unless the STATE extra is present, the stored terms version is current,
        // and no database update is running or pending.
        if (intent.hasExtra("STATE") && AppSettings.isTermsVersionCurrent(context)
                && !DatabaseUpdater.isUpdateInProgress(context) && !DatabaseUpdater.needsUpdate(context)) {
            int visibility = intent.getIntExtra("STATE", 0);

            if (visibility == 0) {
                // The background state polls at POLL_INTERVAL and the foreground state at
                // MIN_POLL_GAP. A state other than 0 or 1 leaves polling alone but is still
                // forwarded to the location provider.
                SyncService.schedulePolling(SyncService.POLL_INTERVAL);
            } else if (visibility == 1) {
                SyncService.schedulePolling(SyncService.MIN_POLL_GAP);
            }

            Intent privateIntent = new Intent(context, FusedLocationProvider.class);
            privateIntent.putExtra("STATE", visibility);
            FusedLocationProvider.enqueue(context, privateIntent);
        }
    }
}
