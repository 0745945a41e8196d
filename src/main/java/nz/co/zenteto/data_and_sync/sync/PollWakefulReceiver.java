/*
 * Receives poll broadcasts, such as the repeating alarm, and queues them as SyncService work. The
 * broadcast's extras, such as POLL_REASON, are copied onto the service intent.
 */
package nz.co.zenteto.data_and_sync.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PollWakefulReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("Pollwakefull", "wakefull received");

        Intent service = new Intent(context, SyncService.class);
        service.putExtras(intent);

        SyncService.enqueueSync(context, service);
    }
}
