/*
 * Decides for each queued job whether to poll, then runs the poll. onHandleWork takes the location
 * from the intent or the last network fix. Push, manual and midnight reasons poll at once; any
 * other job weighs terms status, app state, hour, distance moved and the time since last use and
 * last poll. runPoll repeats PollJob while the server reports a full buffer. A success stores the
 * poll start time and location that the next decision reads, and static helpers set or cancel the
 * repeating alarm that reaches this service through PollWakefulReceiver.
 */
package nz.co.zenteto.data_and_sync.sync;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import androidx.core.app.JobIntentService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import nz.co.zenteto.GeoZoneApplication;
import nz.co.zenteto.app_registration.AppStateObserver;
import nz.co.zenteto.dao.StatusDao;
import nz.co.zenteto.data_and_sync.entity.PollState;
import nz.co.zenteto.midnight_alarm.MidnightAlarm;
import nz.co.zenteto.util.AnchorLocations;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.DistanceUtils;
import nz.co.zenteto.util.EventTracker;
import nz.co.zenteto.util.LocationException;
import nz.co.zenteto.util.PermissionUtil;
import nz.co.zenteto.util.TimeUtils;

public class SyncService extends JobIntentService {

    /**
     * An active-hours poll runs once the device is more than this far from the last successful
     * poll's location; 20 km is 20000 m.
     */
    public static final int DISTANCE_THRESHOLD = DistanceUtils.toMeters(20, DistanceUtils.DistanceUnit.KILOMETERS);
    /**
     * Once the app has been unused past DATA_REFRESH_INTERVAL, polls wait for MAX_POLL_AGE;
     * otherwise the gap is POLL_INTERVAL less 5 minutes, which is 25 minutes. MIN_POLL_GAP applies
     * when the app state is 1.
     */
    public static final long DATA_REFRESH_INTERVAL = TimeUtils.toMillis(2, TimeUtils.DurationUnit.DAYS);
    public static final long MAX_POLL_AGE = TimeUtils.toMillis(4, TimeUtils.DurationUnit.HOURS);
    public static final long POLL_INTERVAL = TimeUtils.toMillis(30, TimeUtils.DurationUnit.MINUTES);
    public static final long MIN_POLL_GAP = TimeUtils.toMillis(5, TimeUtils.DurationUnit.MINUTES);

    public static void cancelPolling(Context context){
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(createPollIntent());
    }

    private Intent intent;
    private Location currentLocation;
    private long pollStartTime;

    private static PendingIntent createPollIntent(){
        Intent intent = new Intent(GeoZoneApplication.getAppContext(), PollWakefulReceiver.class);
        intent.setAction("ACTION_POLL");
        intent.putExtra("POLL_REASON", "ALARM");
        // Request code 999 with FLAG_UPDATE_CURRENT makes every call refer to one shared alarm
        // intent. Rescheduling replaces it, and cancelPolling can find it.
        // From targetSdk 31 every PendingIntent must state its mutability.
        return PendingIntent.getBroadcast(GeoZoneApplication.getAppContext(), 999, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * JobIntentService needs one fixed job id per service, so 3000 must stay the same for all work
     * queued here.
     */
    public static void enqueueSync(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, SyncService.class, 3000, intent);
    }

    private void runPoll(){
            checkLocationChange();
            // Starting at BUFFER_FULL makes the loop run at least once.
            int result = PollJob.BUFFER_FULL;

            // While the buffer is full, each new job polls again. The loop ends on SUCCESS or
            // ERROR.
            while(result == PollJob.BUFFER_FULL){
                result = new PollJob(this, currentLocation).execute();
            }

            handlePollResult(result);
    }

    private void handlePollResult(int result) {

        if(result == PollJob.SUCCESS){
            recordPollUpdate();
            // The start time of this job, not its end, becomes the last poll time, so later gaps
            // are measured from when the job began.
            AppSettings.setLastPollTime(this, pollStartTime);

            if(currentLocation != null) {
                AppSettings.setPollLocation(this, currentLocation);
            }
        } else {
            Log.w("PollService", "Poll failed for some reason but that is probably ok");
        }
    }

    /**
     * Return true 8am - 10pm local time, else false
     */
    private boolean isActiveHours(){
        // Uses the device's default time zone. Hours 8 through 21 pass, so 21:59 counts and 22:00
        // does not.
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY) > 7 &&  calendar.get(Calendar.HOUR_OF_DAY) < 22;
    }

    /**
     * A device that has never polled (last poll time 0) is not stale. Otherwise data is stale once
     * the PollState date set by recordPollUpdate is more than 14 days old.
     */
    public static boolean isDataStale(Context context){
        if(AppSettings.getLastPollTime(context) == 0){
            return false;
        }
        StatusDao dao = new StatusDao(context);
        PollState status = dao.getStatus();
        return System.currentTimeMillis() - status.getLastPollDate().getTime() > TimeUtils.toMillis(14, TimeUtils.DurationUnit.DAYS);
    }

    /**
     * Logs a location_change event when the device is more than 20 m from the last tracked
     * location. If getLastTrackedLocation throws, the error is logged and no event is sent.
     */
    private void checkLocationChange(){
        if(currentLocation == null){
            return;
        }

        try {
            if(currentLocation.distanceTo(AppSettings.getLastTrackedLocation(this))  > DistanceUtils.toMeters(20, DistanceUtils.DistanceUnit.METERS)){
                EventTracker.logNetworkEvent(this, "location_change", currentLocation);
            }
        } catch (LocationException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first alarm comes after half the delay, then roughly every delay; with 30 minutes the
     * first fires about 15 minutes out. The log uses integer division, so 90 seconds shows as 1
     * min.
     */
    public static void schedulePolling(long delay){
        Log.d("PollService", "Poll alarm frequency set to: " + ((delay/1000)/60) + "mins");

        AlarmManager manager = (AlarmManager) GeoZoneApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (delay / 2), delay, createPollIntent());

    }

    /**
     * isDataStale compares against this stored date, not against the last poll time setting.
     */
    private void recordPollUpdate(){
        StatusDao dao = new StatusDao(GeoZoneApplication.getAppContext());
        PollState status = dao.getStatus();
        status.setLastPollDate(new Date());
        dao.saveStatus(status);
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onHandleWork(Intent intent) {
        // Any exception anywhere in the decision is only logged, and the job ends.
        try {
            this.intent = intent;
            pollStartTime = System.currentTimeMillis();
            currentLocation = null;

            if (this.intent.hasExtra("CURRENT_LOCATION") && this.intent.getParcelableExtra("CURRENT_LOCATION") != null) {
                currentLocation = this.intent.getParcelableExtra("CURRENT_LOCATION");
            } else {
                // Without the extra, the last known network fix is used only when location
                // permissions are held and the network provider is enabled. Any error there leaves
                // the location null.
                if(PermissionUtil.hasAllPermissions(this, PermissionUtil.LOCATION_PERMISSIONS)){
                    try {
                        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                        List<String> providers = manager.getProviders(true);

                        if(providers.contains(LocationManager.NETWORK_PROVIDER)){
                            currentLocation = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }

                    } catch (Exception e){}
                }
            }

            if (currentLocation == null) {
                Log.w("PollService", "Current Location is NULL. Poll will take place with a NULL location");
            }

            // Push, manual and the daily midnight polls skip every check below, including the
            // terms check.
            if (this.intent.hasExtra("POLL_REASON") && (this.intent.getStringExtra("POLL_REASON").equals("PUSH_NOTIFICATION") ||
                    this.intent.getStringExtra("POLL_REASON").equals("MANUAL") ||
                    this.intent.getStringExtra("POLL_REASON").equals("MIDNIGHT_ALARM")
            )) {
                runPoll();
                return;
            }

            // This is 0 before the first successful poll, so every elapsed-time test against it
            // passes.
            long lastPoll = AppSettings.getLastPollTime(this);
            Location locationAtLastPoll;

            try {
                locationAtLastPoll = AppSettings.getLastPollLocation(this);
            } catch (LocationException e) {
                // With no stored poll location, the distance test measures from this fixed anchor
                // instead.
                locationAtLastPoll = AnchorLocations.nzCentre;
            }

            long lastUseTime = AppStateObserver.getActiveTime(this);
            int appState = AppStateObserver.getAppState(this);

            // If the terms version is not current, none of the checks below run and no poll
            // happens.
            if(AppSettings.isTermsVersionCurrent(this)) {

                // App state 1 polls once more than 5 minutes have passed since the last poll, at
                // any hour.
                if (appState == 1) {

                    if (pollStartTime - lastPoll > MIN_POLL_GAP) {
                        runPoll();
                        return;
                    }
                }

                if (isActiveHours()) {
                    if (currentLocation != null && currentLocation.distanceTo(locationAtLastPoll) > DISTANCE_THRESHOLD) {
                        runPoll();
                        return;

                    }

                    // Example: last used 3 days ago with the last poll 3 hours ago gives no poll,
                    // because that needs over 4 hours. Last used 1 hour ago with the last poll 26
                    // minutes ago does poll, since 26 is at least 25.
                    if ((pollStartTime - lastUseTime) > DATA_REFRESH_INTERVAL) {
                        if (pollStartTime - lastPoll > MAX_POLL_AGE) {
                            runPoll();
                            return;
                        }
                    } else if (pollStartTime - lastPoll >= POLL_INTERVAL - TimeUtils.toMillis(5, TimeUtils.DurationUnit.MINUTES)) {
                        runPoll();
                        return;
                    }
                }

                // Reached only when no poll ran in this job. After 10 or more days without use, a
                // midnight alarm is scheduled.
                if (pollStartTime - lastUseTime >= TimeUtils.toMillis(10, TimeUtils.DurationUnit.DAYS)) {
                    MidnightAlarm.schedule(this);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
