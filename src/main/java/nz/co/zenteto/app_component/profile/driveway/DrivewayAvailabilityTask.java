/*
 * Fetches the daily availability of one driveway in the background. The id goes into the driveway
 * URL pattern, and the GET response is parsed as a JSON array of AvailabilityDay objects. The
 * outcome is wrapped in a Result with a success flag and a user-facing message. onPostExecute
 * passes that Result to the Callback on the UI thread, where ParkingAvailabilityView can show the
 * days or the message.
 */
package nz.co.zenteto.app_component.profile.driveway;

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

public class DrivewayAvailabilityTask extends AsyncTask<Long, Void, Result<List<AvailabilityDay>>> {

    private Callback listener;
    private Context context;

    public DrivewayAvailabilityTask(Context context, Callback listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected Result<List<AvailabilityDay>> doInBackground(Long... drivewayIds) {
        // Only the first id is used; execute() with no arguments throws
        // ArrayIndexOutOfBoundsException.
        long drivewaId = drivewayIds[0];
        HttpRequest httpRequest = new HttpRequest(AppSettings.getUserAgent(context));

        // The id is formatted into the placeholder of the URL pattern supplied for this context.
        String urlToAvailability = String.format(ApiUrls.getDrivewayCampingUrl(context), drivewaId);
        List<AvailabilityDay> availibiltyDays = new ArrayList<>();
        httpRequest.setUrl(urlToAvailability);
        Result<List<AvailabilityDay>> result = new Result<>();

        try {
            String response = HttpRequest.readResponse(httpRequest.get());
            JSONArray jsonArray = new JSONArray(response);

            // Days keep the server's array order; a non-object element throws JSONException and
            // leaves the days already parsed in the list.
            for(int index = 0; index < jsonArray.length(); index++) {
                AvailabilityDay availabilityDay = new AvailabilityDay(jsonArray.getJSONObject(index));
                availibiltyDays.add(availabilityDay);
            }

            result.setSuccess(true);

        } catch (IOException | JSONException | HTTPException e) {
            e.printStackTrace();
            // The message defaults to the connection error and switches to the no-availability
            // text only for an HTTP 400 status.
            result.setMessage(GeoZoneApplication.getAppContext().getString(StringResources.error_internet));
            if((e instanceof HTTPException) && ((HTTPException) e).getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                result.setMessage(GeoZoneApplication.getAppContext().getString(StringResources.no_availabiliyt));
            }
            result.setSuccess(false);
        }

        // Set after the try block, so failures still deliver an empty or partially filled list
        // rather than null.
        result.setValue(availibiltyDays);
        return  result;
    }

    /**
     * Callback after task has finished
     **/
    @Override
    protected void onPostExecute(Result<List<AvailabilityDay>> result) {
        super.onPostExecute(result);

        // A null listener means nobody is notified.
        if (listener != null) {
            listener.onLoaded(result);
        }
    }

    public interface Callback {

        /**
         * Availability was retrieved
         */
        void onLoaded(Result<List<AvailabilityDay>> result);
    }
}
