package nz.co.zenteto.midnight_alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Target of the daily alarm that MidnightAlarm sets for 23:59:59. The code shows no work tied to
 * this alarm beyond its being received, so the receiver only records that the day ended.
 */
public class UserEventAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("UserEventAlarmReceiver", "Daily alarm received");
    }
}
