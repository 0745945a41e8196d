/*
 * Fetches the catalogue of offline vector maps in the background and hands it to a callback on the
 * UI thread. doInBackground requests android_vector.json from the offline maps URL and builds an
 * OfflineMap for each entry in every country's maps array. The list is wrapped in a Result, and
 * onPostExecute passes that Result to the Callback given at construction.
 */
package nz.co.zenteto.app_component.map.offline;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nz.co.zenteto.api.ApiUrls;
import nz.co.zenteto.data_and_sync.net.HTTPException;
import nz.co.zenteto.data_and_sync.net.HttpRequest;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.JsonUtil;
import nz.co.zenteto.util.result.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetch list of offline maps that can be downloaded
 */
public class OfflineMapListTask extends AsyncTask<Void, Integer, Result<List<OfflineMap>>> {
    private Callback callback;
    private Context context;

    /**
     * Notified when the list request has completed
     */
    public interface Callback {
        void onResult(Result<List<OfflineMap>> detail);
    }

    public OfflineMapListTask(Context context, Callback callback) {
        this.callback = callback;
        this.context = context;
    }

    @Override
    protected Result<List<OfflineMap>> doInBackground(Void... params) {
        HttpRequest request = new HttpRequest(AppSettings.getUserAgent(context));
        request.setUrl(ApiUrls.getOfflineMapsUrl() + "/android_vector.json");
        Result<List<OfflineMap>> result = new Result<>();
        List<OfflineMap> mapList = new ArrayList<>();

        try {
            String jsonResponse = HttpRequest.readResponse(request.get());
            JSONObject jsonObject = new JSONObject(jsonResponse);
            JSONArray countryList = JsonUtil.optJsonArray(jsonObject, "countries");
            // A missing countries or maps array counts as empty, so such a response still
            // succeeds, with fewer or no maps.
            for (int i = 0; countryList != null && i < countryList.length(); i++) {
                // Maps of each country
                JSONObject country = countryList.getJSONObject(i);
                JSONArray mapJsonArray = JsonUtil.optJsonArray(country, "maps");
                for (int k =0; mapJsonArray != null && k<mapJsonArray.length(); k++) {
                    // The country object is fetched again here; it is the same object as country.
                    OfflineMap map = new OfflineMap(mapJsonArray.getJSONObject(k), countryList.getJSONObject(i));
                    mapList.add(map);
                }
            }
            // Success is set only after the whole response has been parsed.
            result.setSuccess(true);

        } catch (IOException | JSONException | HTTPException e) {
            e.printStackTrace();
            // On a network, HTTP or JSON error the result is marked failed. The value is still set
            // below, holding any maps parsed before the error.
            result.setSuccess(false);
        }
        result.setValue(mapList);
        return result;
    }

    @Override
    protected void onPostExecute(Result<List<OfflineMap>> result) {
        // AsyncTask runs onPostExecute on the UI thread, so the callback can update views
        // directly; a null callback would throw here.
        callback.onResult(result);
        super.onPostExecute(result);
    }
}
