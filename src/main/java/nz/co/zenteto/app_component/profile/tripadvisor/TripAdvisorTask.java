/*
 * Loads the TripAdvisor summary of one point of interest on a background thread. doInBackground
 * sends a GET request to the TripAdvisor API URL with the id in an "id" header and parses the body
 * as a JSON object into a TripAdvisorSummary. A network, HTTP or JSON failure gives a result with
 * success false and no value set. onPostExecute hands the result to the callback on the main
 * thread.
 */
package nz.co.zenteto.app_component.profile.tripadvisor;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

import nz.co.zenteto.api.ApiUrls;
import nz.co.zenteto.data_and_sync.net.HTTPException;
import nz.co.zenteto.data_and_sync.net.HttpRequest;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.result.Callback;
import nz.co.zenteto.util.result.Result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask that loads a {@link TripAdvisorSummary} for a specific {@link nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest}
 */
public class TripAdvisorTask extends AsyncTask<Long, Integer, Result<TripAdvisorSummary>> {

    private Context context;
    private Callback listener;

    public TripAdvisorTask(Context context, Callback listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected Result doInBackground(Long... params) {
        // execute must be given at least one id. Only the first is used.
        long poiId = params[0];

        Result<TripAdvisorSummary> result = new Result<TripAdvisorSummary>();

        HttpRequest request = new HttpRequest(AppSettings.getUserAgent(context));
        request.setUrl(ApiUrls.getTripAdvisorUrl());

        // The id travels as a request header, not as part of the URL.
        request.addHeader("id", String.valueOf(poiId));

        try {
            String string = HttpRequest.readResponse(request.get());

            JSONObject summary = new JSONObject(string);

            TripAdvisorSummary tripAdvisorSummary = new TripAdvisorSummary(summary);

            // success is set only after the summary has been built, so a successful result always
            // has a value for the fragment's cast.
            result.setSuccess(true);

            result.setValue(tripAdvisorSummary);
        } catch (HTTPException | IOException | JSONException e) {
            e.printStackTrace();

            result.setSuccess(false);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Result<TripAdvisorSummary> result) {
        super.onPostExecute(result);

        // The callback runs on the main thread after the base implementation. The listener must be
        // non-null.
        listener.onResult(result);
    }
}
