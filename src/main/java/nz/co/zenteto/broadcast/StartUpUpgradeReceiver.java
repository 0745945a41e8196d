/*
 * Whenever this receiver fires, whatever the intent's action, a signed-in user gets a
 * DatabaseUpdater job queued, and that job decides whether a copy is needed.
 */
package nz.co.zenteto.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import nz.co.zenteto.data_and_sync.database.update.DatabaseUpdater;
import nz.co.zenteto.util.AppSettings;

public class StartUpUpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppSettings.isSignedIn(context)) {
            Intent i = new Intent(context, DatabaseUpdater.class);
            DatabaseUpdater.startUpdate(context, i);
        }
    }
}
