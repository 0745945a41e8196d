package nz.co.zenteto.midnight_alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import nz.co.zenteto.data_and_sync.database.update.DatabaseUpdater;
import nz.co.zenteto.data_and_sync.sync.SyncService;
import nz.co.zenteto.util.AppSettings;

/**
 * Target of the daily alarm that MidnightAlarm sets for 23:59:59. It queues one poll, which sends
 * the user events stored during the day (the poll's "user_event" array) and fetches the changes.
 * The alarm is set after a database update and by SyncService once the app has gone unused for
 * 10 days, when the regular poll alarm is cancelled and SyncService skips night-time polls; this
 * poll keeps such an install's data from going stale.
 */
public class UserEventAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Same conditions as the other background triggers: terms accepted, no database update
        // pending or running.
        if (AppSettings.isTermsVersionCurrent(context)
                && !DatabaseUpdater.isUpdateInProgress(context) && !DatabaseUpdater.needsUpdate(context)) {
            Intent syncIntent = new Intent(context, SyncService.class);
            syncIntent.putExtra("POLL_REASON", "MIDNIGHT_ALARM");
            SyncService.enqueueSync(context, syncIntent);
        }
    }
}
