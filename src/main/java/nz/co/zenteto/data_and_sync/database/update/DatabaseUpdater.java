/*
 * Replaces the local POI database with the copy bundled in the app's assets, as a queued
 * JobIntentService job. runUpdate checks needsUpdate, then stops geofences, location updates and
 * sync polling. Next, performUpdate holds a static one-permit lock while it closes the database,
 * deletes the file, streams the asset in, resets the helper and checks integrity. finishUpdate
 * broadcasts an UpdateResult and, on success, stores the new version and schedules polling,
 * location work and the midnight alarm when the terms version is current.
 */
package nz.co.zenteto.data_and_sync.database.update;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;

import androidx.core.app.JobIntentService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Semaphore;

import nz.co.zenteto.IntegerIds;
import nz.co.zenteto.dao.StatusDao;
import nz.co.zenteto.data_and_sync.sync.SyncService;
import nz.co.zenteto.database.PoiDatabaseHelper;
import nz.co.zenteto.location.FusedLocationProvider;
import nz.co.zenteto.location.geofence.GeofenceRegisterIntentService;
import nz.co.zenteto.midnight_alarm.MidnightAlarm;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.PrefsStore;

public class DatabaseUpdater extends JobIntentService {

    public static class DatabaseIntegrityException extends Exception {
        public DatabaseIntegrityException() {
            super("Database integrity is compromised. Please make sure you have enough disc space (recommended min.200MB)");
        }
    }

    /**
     * Static and single-permit, so copies within one process run one at a time; fairness hands out
     * the permit in arrival order.
     */
    private static Semaphore databaseLock = new Semaphore(1, true);
    public static String UPDATE_COMPLETE_ACTION = "nz.co.zenteto.database_update_complete";

    /**
     * Opens the database through the helper to run SQLite's integrity check, and closes it again
     * when the check passes.
     */
    private void checkIntegrity() throws DatabaseIntegrityException {
        if (!PoiDatabaseHelper.getInstance(this).getDatabase().isDatabaseIntegrityOk()) {
            throw new DatabaseIntegrityException();
        }
        PoiDatabaseHelper.getInstance(this).getDatabase().close();
    }

    private void copyBundledDatabase(File databasePath) throws IOException {
        InputStream databaseStream = getAssets().open("geozonepois.db");
        try {
            OutputStream fileStream = new FileOutputStream(databasePath);
            try {
                byte[] buffer = new byte[4096];
                int bytesRead;

                while ((bytesRead = databaseStream.read(buffer)) != -1) {
                    fileStream.write(buffer, 0, bytesRead);
                }

                fileStream.flush();
            } finally {
                fileStream.close();
            }
        } finally {
            databaseStream.close();
        }
    }

    /**
     * Any exception escapes to runUpdate, which turns it into a failed result; the finally still
     * releases the lock and clears the flag.
     */
    private UpdateResult performUpdate() throws IOException, InterruptedException, DatabaseIntegrityException {
        boolean acquired = false;
        try {
            // The flag is set before waiting on the lock, so isUpdateInProgress reports true while
            // another copy holds the lock.
            setUpdateInProgress(true);
            databaseLock.acquire();
            acquired = true;
            // The helper's database is closed before its file is deleted and overwritten.
            PoiDatabaseHelper.getInstance(this).getDatabase().close();
            File databasePath = getDatabasePath("geozonepois.db");
            if (databasePath.exists()) {
                deleteDatabase("geozonepois.db");
            }
            copyBundledDatabase(databasePath);
            PoiDatabaseHelper.reset(this);
            checkIntegrity();
            return new UpdateResult(true, null);
        } finally {
            // acquired stays false if acquire is interrupted, so the finally never releases a
            // permit this call didn't take.
            if (acquired) {
                databaseLock.release();
            }
            setUpdateInProgress(false);
        }
    }

    /**
     * JobIntentService needs the same job id on every enqueue for one service class.
     */
    public static void startUpdate(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, DatabaseUpdater.class, 8800, intent);
    }

    public static boolean isUpdateInProgress(Context context) {
        return PrefsStore.getBoolean(context, "database_update_in_progress");
    }

    // An unreadable database or an outdated stored version both require an update
    public static boolean needsUpdate(Context context) {
        try {
            StatusDao statusDao = new StatusDao(context);
            statusDao.getStatus();
            // Example: stored version 3 against resource version 4 returns true; equal values
            // return false.
            return AppSettings.getDbVersion(context) != context.getResources().getInteger(IntegerIds.dbVersion);
        } catch (SQLiteException se) {
            return true;
        }
    }

    private void broadcastResult(UpdateResult result) {
        Intent i = new Intent();
        i.setAction(UPDATE_COMPLETE_ACTION);
        i.putExtra("data", result);
        // Sent with Context.sendBroadcast rather than LocalBroadcastManager, so listeners for
        // UPDATE_COMPLETE_ACTION register on a context.
        sendBroadcast(i);
    }

    private void setUpdateInProgress(boolean inProgress) {
        PrefsStore.putBoolean(this, "database_update_in_progress", inProgress);
    }

    private void refreshAfterUpdate() {
        if (AppSettings.isTermsVersionCurrent(this)) {
            SyncService.schedulePolling(SyncService.POLL_INTERVAL);
            Intent i = new Intent(this, FusedLocationProvider.class);
            FusedLocationProvider.enqueue(this, i);
            MidnightAlarm.schedule(this);
        }
    }

    private void runUpdate() {
        UpdateResult result = new UpdateResult(true, null);
        // When no update is needed, the default success result still reaches finishUpdate, which
        // rewrites the version and schedules the services again.
        if (needsUpdate(this)) {
            prepareForUpdate();
            try {
                result = performUpdate();
            } catch (Exception e) {
                e.printStackTrace();
                result = new UpdateResult(false, e);
            }
        }
        finishUpdate(result);
    }

    private void removeGeofences() {
        Intent intent = new Intent();
        intent.putExtra("action", "remove");
        GeofenceRegisterIntentService.enqueue(this, intent);
    }

    private void prepareForUpdate() {
        removeGeofences();
        FusedLocationProvider.removeLocationUpdates(this);
        SyncService.cancelPolling(this);
    }

    private void finishUpdate(UpdateResult result) {
        // Listeners hear the result before the version is stored; a failed result keeps the old
        // version, so needsUpdate still asks for an update next time.
        broadcastResult(result);
        if (result.isSuccess()) {
            AppSettings.setDbVersion(this, getResources().getInteger(IntegerIds.dbVersion));
            refreshAfterUpdate();
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        runUpdate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the flag again on teardown, in addition to the finally in performUpdate.
        setUpdateInProgress(false);
    }
}
