package nz.co.zenteto.location.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Target of the geofence PendingIntent that GeofenceRegisterIntentService registers. The location
 * service fills the transition into the intent; the work is handed as is to
 * GeofenceTransitionsJobIntentService, which reads it with GeofencingEvent.fromIntent.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofenceTransitionsJobIntentService.enqueueTransitionWork(context, intent);
    }
}
