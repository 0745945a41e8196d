/*
 * Opens whatever a suggestion points to: a URL in an in-app web view or in another app, or a place
 * profile by id. For web view targets, the device's last known location is fetched first and put
 * into the URL when available. A suggestion with neither a URL nor a place id is ignored.
 */
package nz.co.zenteto.suggestion;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import nz.co.zenteto.app_component.profile.ProfileActivity;
import nz.co.zenteto.data_and_sync.entity.Suggestion;
import nz.co.zenteto.ui.webview.GenericWebViewActivity;
import nz.co.zenteto.ui.webview.WebViewArgs;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.GeoIntents;
import nz.co.zenteto.util.IntentUtils;

public class SuggestionActions {

    /**
     * buildUrl always gets the app timestamp; latitude and longitude are passed as strings, or
     * both as null when no location is known.
     */
    private static void openWebView(Context context, Suggestion suggestion, Location location) {
        String url;
        if (location == null) {
            url = suggestion.buildUrl(String.valueOf(AppSettings.getTimestamp(context)), null, null);
        } else {
            url = suggestion.buildUrl(String.valueOf(AppSettings.getTimestamp(context)), String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
        }
        WebViewArgs content = new WebViewArgs(url, suggestion.getWebviewTitle());
        Intent i = new Intent(context, GenericWebViewActivity.class);
        i.putExtra(GenericWebViewActivity.EXTRA_CONTENT, content);
        context.startActivity(i);
    }

    public static void openSuggestion(Context context, Suggestion suggestion) {
        if (suggestion.getUrl() != null && !suggestion.getUrl().isEmpty()) {
            // The target match ignores case.
            if (suggestion.getTarget() != null && suggestion.getTarget().equalsIgnoreCase("webview")) {
                Task<Location> task = LocationServices.getFusedLocationProviderClient(context).getLastLocation();
                // A successful task can still carry a null location, and openWebView then builds
                // the URL without coordinates, just as on failure.
                task.addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        openWebView(context, suggestion, location);
                    }
                });

                task.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        openWebView(context, suggestion, null);
                    }
                });
            } else {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                // Links opened outside the app are built without coordinates.
                browserIntent.setData(GeoIntents.parseUri(suggestion.buildUrl(String.valueOf(AppSettings.getTimestamp(context)), null, null)));
                IntentUtils.startActivityOrWarn(context, browserIntent);
            }
        } else if (suggestion.getPoiId() != 0) {
            Intent intent = new Intent(context, ProfileActivity.class);
            intent.putExtra("poiId", suggestion.getPoiId());
            intent.putExtra("origin", "suggestion");
            context.startActivity(intent);
        }
    }
}
