/*
 * Wraps the parsed poll response and reads each section on demand. The constructor throws on text
 * that is not a JSON object, and PollJob.execute turns that into ERROR. Each section getter
 * returns null when its key is absent or holds the wrong type, and logs the type error, so callers
 * test for null. getUpdateId instead throws when update_id is missing or not numeric.
 */
package nz.co.zenteto.data_and_sync.sync;

import nz.co.zenteto.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollResponse {

    private JSONObject json;

    public PollResponse(String data) throws JSONException {
        json = new JSONObject(data);
    }

    public JSONArray getCategories(){
        JSONArray categories = null;

        try {
            if(json.has("cat")){
                categories = json.getJSONArray("cat");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return categories;
    }

    public JSONArray getUserComments(){
        try {
            if(json.has("user_comment")){
                return json.getJSONArray("user_comment");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Falls back to 0 only when JsonUtil.optInt throws; what comes back for a missing key depends
     * on that helper.
     */
    public int getDealRadius(){
        try {
            return JsonUtil.optInt(json, "deal_radius");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public JSONArray getDeals(){
        JSONArray deals = null;

        try {
            if(json.has("deal")){
                deals = json.getJSONArray("deal");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return deals;
    }

    public String getMessage(){
        String message = null;

        try {
            if(json.has("message")){
                message = json.getString("message");
            }
        } catch (JSONException e){
            e.printStackTrace();
        }

        return message;
    }

    public JSONArray getPois(){
        JSONArray pois = null;

        try {
            if(json.has("poi")){
                pois = json.getJSONArray("poi");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pois;
    }

    public JSONArray getSuggestions(){
        JSONArray suggestions = null;

        try {
            if(json.has("suggestion")){
                suggestions = json.getJSONArray("suggestion");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return suggestions;
    }

    /**
     * Unlike the other getters, this throws when update_id is absent or not numeric. PollJob
     * catches that and keeps the stored id.
     */
    public long getUpdateId() throws JSONException {
        return json.getLong("update_id");
    }

    /**
     * A missing or non-boolean buffer_full counts as false, which ends the poll loop in
     * SyncService.
     */
    public boolean isBufferFull(){
        try {
            if(json.has("buffer_full")) {
                return json.getBoolean("buffer_full");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }
}
