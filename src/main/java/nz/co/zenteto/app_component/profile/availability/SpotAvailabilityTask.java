/*
 * Fetches smart-parking availability for one entity off the main thread. doInBackground builds the
 * URL from the entity id, sends a GET, and parses the body as a JSON array with one
 * SpotAvailability per element. It packs the list, a success flag and any error message into a
 * Result, which onPostExecute hands to the Callback on the UI thread. Start it with execute(id).
 */
package nz.co.zenteto.app_component.profile.availability;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import nz.co.zenteto.GeoZoneApplication;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.api.ApiUrls;
import nz.co.zenteto.data_and_sync.net.HTTPException;
import nz.co.zenteto.data_and_sync.net.HttpRequest;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.result.Result;

import org.json.JSONArray;
import org.json.JSONException;

public class SpotAvailabilityTask extends AsyncTask<Long, Void, Result<List<SpotAvailability>>> {

    private Callback listener;
    private Context context;

    public SpotAvailabilityTask(Context context, Callback listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected Result<List<SpotAvailability>> doInBackground(Long... ids) {
        // Only the first argument is read; calling execute with no ids throws
        // ArrayIndexOutOfBoundsException in the background thread.
        long entityId = ids[0];
        HttpRequest httpRequest = new HttpRequest(AppSettings.getUserAgent(context));

        // The URL returned for this context is a format pattern, and the entity id fills its
        // placeholder.
        String urlToAvailability = String.format(ApiUrls.getSmartParkingUrl(context), entityId);
        List<SpotAvailability> availibiltyDays = new ArrayList<>();
        httpRequest.setUrl(urlToAvailability);
        Result<List<SpotAvailability>> result = new Result<>();

        try {
            String response = HttpRequest.readResponse(httpRequest.get());
            JSONArray jsonArray = new JSONArray(response);

            // If an element fails to parse, JSONException jumps to the catch block, and the
            // entries parsed before it remain in the list.
            for(int index = 0; index < jsonArray.length(); index++) {
                SpotAvailability spotAvailability = new SpotAvailability(jsonArray.getJSONObject(index));
                availibiltyDays.add(spotAvailability);
            }

            result.setSuccess(true);

        } catch (IOException | JSONException | HTTPException e) {
            e.printStackTrace();
            // The generic connection message is set first and is replaced by the no-availability
            // text only when the failure is an HTTPException with status 400.
            result.setMessage(GeoZoneApplication.getAppContext().getString(StringResources.error_internet));
            if((e instanceof HTTPException) && ((HTTPException) e).getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                result.setMessage(GeoZoneApplication.getAppContext().getString(StringResources.no_availabiliyt));
            }
            result.setSuccess(false);
        }

        // The list is attached on both paths, so the callback always receives a non-null value:
        // full on success, empty or partial on failure.
        result.setValue(availibiltyDays);
        return  result;
    }

    /**
     * Callback after task has finished
     **/
    @Override
    protected void onPostExecute(Result<List<SpotAvailability>> result) {
        super.onPostExecute(result);

        // With no listener the result is simply dropped.
        if (listener != null) {
            listener.onLoaded(result);
        }
    }

    public interface Callback {

        /**
         * Availability was retrieved
         */
        void onLoaded(Result<List<SpotAvailability>> result);
    }
}
