/*
 * Turns geofence transition intents into suggestion analytics, on-screen suggestions and saved
 * state. Work is queued through enqueueTransitionWork and handled on a background worker by
 * onHandleWork. That method reads the GeofencingEvent and maps each triggering request id back to
 * a stored Suggestion; the ids are suggestion ids, because GeofenceRegisterIntentService builds
 * its geofences that way. An enter logs the event and may show the suggestion, while an exit logs
 * the event and records the exit time on the suggestion. Only suggestions for which shouldDisplay
 * returns true are handled at all.
 */
package nz.co.zenteto.location.geofence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nz.co.zenteto.app_registration.AppStateObserver;
import nz.co.zenteto.broadcast.BroadcastActions;
import nz.co.zenteto.data_and_sync.entity.Suggestion;
import nz.co.zenteto.data_and_sync.entity.localized.LocalizedSuggestion;
import nz.co.zenteto.dao.SuggestionDao;
import nz.co.zenteto.fcm.NotificationService;
import nz.co.zenteto.util.EventTracker;

public class GeofenceTransitionsJobIntentService extends JobIntentService {

    /**
     * These names serve as event names for both EventTracker and FirebaseAnalytics, so changing
     * them splits the analytics history into two events.
     */
    private static final String TRANSITION_ENTERED = "geofence_entered";
    private static final String TRANSITION_EXITED = "geofence_exited";

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueTransitionWork(Context context, Intent intent) {
        JobIntentService.enqueueWork(
            context,
            GeofenceTransitionsJobIntentService.class,
            9234,
            intent
        );
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        GeofencingEvent geofenceEvent = GeofencingEvent.fromIntent(intent);
        // An event that reports an error carries no usable transition, so only its error code is
        // logged and the work item ends there.
        if (geofenceEvent.hasError()) {
            Log.e("geofence", String.valueOf(geofenceEvent.getErrorCode()));
            return;
        }

        int transition = geofenceEvent.getGeofenceTransition();
        // Dwell and any other transition type are ignored, because the geofences are registered
        // for enter and exit only.
        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            List<Geofence> triggeringGeofences = geofenceEvent.getTriggeringGeofences();

            List<String> triggeringIds = new ArrayList<>();
            for (Geofence geofence : triggeringGeofences) {
                triggeringIds.add(String.valueOf(geofence.getRequestId()));
            }

            SuggestionDao suggestionDao = new SuggestionDao(this);

            try {
                List<Suggestion> suggestions = suggestionDao.getByIds(triggeringIds);
                for (Suggestion suggestion : suggestions) {
                    // A suggestion that fails shouldDisplay is skipped entirely: it is neither
                    // tracked nor shown, and its state is not saved.
                    if (suggestion.shouldDisplay(this)) {
                        // The same parameter bundle goes with both the enter event and the exit
                        // event.
                        Bundle bundle = new Bundle();
                        bundle.putString("category", "locations");
                        bundle.putString(
                            "suggestion_name",
                            suggestion.getTitle()
                        );
                        bundle.putString(
                            "suggestion_category",
                            suggestion.getType()
                        );

                        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                            EventTracker.logSuggestion(
                                this,
                                TRANSITION_ENTERED,
                                suggestion.getSuggestionId(),
                                geofenceEvent.getTriggeringLocation()
                            );

                            FirebaseAnalytics.getInstance(this).logEvent(
                                TRANSITION_ENTERED,
                                bundle
                            );

                            LocalizedSuggestion ls = new LocalizedSuggestion(
                                this,
                                suggestion
                            );
                            // A suggestion is shown only when it has a non-empty localized title.
                            // Without one, the enter is still tracked, but nothing is displayed.
                            if (ls.getLocalizedTitle() != null && !ls.getLocalizedTitle().isEmpty()) {
                                showSuggestion(suggestion);
                            } else {
                                continue;
                            }
                        } else if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                            EventTracker.logSuggestion(
                                this,
                                TRANSITION_EXITED,
                                suggestion.getSuggestionId(),
                                geofenceEvent.getTriggeringLocation()
                            );

                            FirebaseAnalytics.getInstance(this).logEvent(
                                TRANSITION_EXITED,
                                bundle
                            );
                            // The exit time is stored as lastShownAt and written through
                            // saveState. An enter never changes the stored state here; only an
                            // exit does.
                            suggestion.setLastShownAt(new Date());
                            suggestionDao.saveState(suggestion);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("geofence", "Failed to handle geofence transition", e);
            }
        }
    }

    private void showSuggestion(Suggestion suggestion) {
        int appState = AppStateObserver.getAppState(this);

        // app is in the foreground
        if (appState == 1) {
            Intent intent = new Intent();
            intent.setAction(BroadcastActions.SUGGESTION_ACTION);
            intent.putExtra("suggestion", suggestion);
            // A local broadcast reaches only receivers registered inside this app process for
            // SUGGESTION_ACTION, and the suggestion travels as an intent extra.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else {
            // In the background, a suggestion with a cooldown of 0 is notified only until it is
            // marked shown. For example, cooldown 0 with isShown true sends no notification, while
            // any non-zero cooldown always reaches NotificationService.
            if (suggestion.getCooldownMillis() == 0 && suggestion.isShown()) {
                return;
            }

            NotificationService.showSuggestionNotification(this, suggestion);
        }
    }
}
