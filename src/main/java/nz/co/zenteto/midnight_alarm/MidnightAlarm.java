/*
 * Schedules a daily RTC_WAKEUP alarm that broadcasts to UserEventAlarmReceiver, starting at
 * 23:59:59 local time on the current day, and can cancel it again. The two methods work together
 * because each builds the same PendingIntent: same receiver, request code 0, no extras.
 */
package nz.co.zenteto.midnight_alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import java.util.Calendar;

public class MidnightAlarm {
    public static void schedule(@NonNull Context appContext){
        // Only the time of day is changed, so the first trigger is today's 23:59:59. If this is
        // called after that moment, the first trigger time is already in the past.
        Calendar cal = Calendar.getInstance();

        //set time to 23:59:59
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);

        PendingIntent pendingIntent = createPendingIntent(appContext);
        AlarmManager alarmManager = (AlarmManager) appContext.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        //set repeating every 24 hours
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    public static void cancelDailyAlarm(@NonNull Context appContext){
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        // Cancelling matches the alarm because createPendingIntent yields an intent equal to the
        // one used in schedule.
        alarmManager.cancel(createPendingIntent(appContext));
    }

    private static PendingIntent createPendingIntent(@NonNull Context appContext){
        Intent intent = new Intent(appContext, UserEventAlarmReceiver.class);
        // From targetSdk 31 every PendingIntent must state its mutability.
        return PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
