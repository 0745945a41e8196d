/*
 * Runs one poll round trip with the server. sendPoll reads the unsent submissions from the outbox.
 * buildRequest attaches any files that exist and wraps the rest in the JSON payload from
 * buildPayload, and the multipart request is sent. The entries are then marked synced, and
 * handleResponse writes the returned categories, POIs, comments, deals, suggestions and message
 * into local stores. The update id saved from each response is read back by buildPayload on the
 * next poll. execute reports SUCCESS, ERROR or BUFFER_FULL, and the caller repeats with a new
 * instance while BUFFER_FULL comes back.
 */
package nz.co.zenteto.data_and_sync.sync;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nz.co.zenteto.GeoZoneApplication;
import nz.co.zenteto.app_component.profile.comment.UserComment;
import nz.co.zenteto.app_component.profile.comment.UserCommentDao;
import nz.co.zenteto.app_registration.AppStateObserver;
import nz.co.zenteto.broadcast.BroadcastActions;
import nz.co.zenteto.api.ApiUrls;
import nz.co.zenteto.dao.CategoryDao;
import nz.co.zenteto.dao.DealDao;
import nz.co.zenteto.dao.DealListCache;
import nz.co.zenteto.dao.FileHelper;
import nz.co.zenteto.dao.PoiDao2;
import nz.co.zenteto.dao.StatusDao;
import nz.co.zenteto.dao.SuggestionDao;
import nz.co.zenteto.dao.UserInputDao;
import nz.co.zenteto.data_and_sync.entity.DataEntity;
import nz.co.zenteto.data_and_sync.entity.PollState;
import nz.co.zenteto.data_and_sync.entity.Suggestion;
import nz.co.zenteto.data_and_sync.entity.SyncEntity;
import nz.co.zenteto.data_and_sync.entity.outbox.FileSync;
import nz.co.zenteto.data_and_sync.entity.outbox.SyncItem;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterestSync;
import nz.co.zenteto.data_and_sync.net.MultipartRequest;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.CypherException;
import nz.co.zenteto.util.LocaleUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollJob {

    /**
     * Action carried by parsed POIs, comments and suggestions. handleResponse only tests for
     * DELETE, so every other value leads to a save.
     */
    public enum ChangeType {
        NEW,
        UPDATE,
        DELETE
    }

    private Location location;
    private Context context;
    /**
     * Outbox of user submissions. sendPoll takes the unsent entries from it and marks them synced
     * once the request returns.
     */
    UserInputDao submissionStore;

    PollJob(Context context, Location location) {
        this.submissionStore = new UserInputDao(context);
        this.context = context;
        this.location = location;
    }

    /**
     * Builds the request to the poll URL. A submission whose file_path names an existing file gets
     * that file attached as a part named FILE_PREFIX plus the item's file id. A path that is
     * missing or points to no file leaves file_path in the JSON and attaches nothing.
     */
    private MultipartRequest buildRequest(List<SyncItem> submissions) throws IOException, JSONException {
        MultipartRequest request = new MultipartRequest(ApiUrls.getPollUrl(), "UTF-8", AppSettings.getUserAgent(context));

        List<SyncItem> processed = new ArrayList<>();

        for(SyncItem i : submissions){
            SyncItem c = new SyncItem(i);
            if(c.hasFilePath()){
                File f = FileHelper.fromPath(c.getJson().getString("file_path"));

                if(f != null && f.exists()){
                    request.addFile(FileSync.FILE_PREFIX + c.getJson().getString(FileSync.FILE_ID_KEY), f);
                    // The path is dropped once the file travels as its own part, so it is not also
                    // sent inside the JSON.
                    c.getJson().remove("file_path");
                }
            }

            processed.add(c);
        }

        JSONObject data = buildPayload(processed);

        request.addField("jsondata", data.toString());

        return request;
    }

    /**
     * Collects poll state, settings, location and the submissions into one JSON object. update_id
     * and poll_version come from the stored PollState, which handleResponse updates, so each
     * request carries the update id saved from the previous response.
     */
    private JSONObject buildPayload(List<SyncItem> data) throws JSONException {

        PollState status = new StatusDao(context).getStatus();

        JSONObject payload = new JSONObject();
        payload.put("timestamp", System.currentTimeMillis());
        payload.put("update_id", status.getUpdateId());
        payload.put("poll_version", status.getPollVersion());
        payload.put("user_id", AppSettings.getTimestamp(context));
        payload.put("max_icon_id", AppSettings.getMaxIconId(context));
        payload.put("base_version", AppSettings.getVersionCode());
        payload.put("active", AppStateObserver.getAppState(context));
        payload.put("country", new JSONArray(AppSettings.getSupportedCountries(context)));
        payload.put("session_key", AppSettings.getUserSessionKey(context));

        // The external key is sent only when a non-empty third-party id is stored; otherwise the
        // field is left out.
        if(AppSettings.getThirdPartyId(context) != null && !AppSettings.getThirdPartyId(context).isEmpty()) {
            payload.put("external_user_key", AppSettings.getThirdPartyId(context));
        }

        if(location != null){
            payload.put("latitude", location.getLatitude());
            payload.put("longitude", location.getLongitude());
        } else {
            payload.put("latitude", null);
            payload.put("longitude", null);
        }

        payload.put("suggestion", AppSettings.getPollSuggestionType(context));
        payload.put("deals", AppSettings.getPollDealsEnabled(context));
        payload.put("language", LocaleUtil.getLocaleTag(context));

        // With a null or empty list, none of the four arrays are added and neither is the
        // top-level submission_id.
        if(data != null && data.size() > 0) {

            // Tracks the largest remote id in the batch: for ids 4, 9 and 7 the top-level
            // submission_id becomes 9. Starting at 0 means ids of 0 or below never raise it.
            Long lastId = 0L;

            JSONArray poiArray = new JSONArray();
            JSONArray eventArray = new JSONArray();
            JSONArray commentArray = new JSONArray();
            JSONArray shoutoutArray = new JSONArray();

            for (SyncItem item : data) {
                if (item.getRemoteId() > lastId) {
                    lastId = item.getRemoteId();
                }

                // put returns the same object, so each item's JSON is tagged with its own
                // submission_id before it is filed into an array.
                JSONObject itemJson = item.getJson().put("submission_id", item.getRemoteId());

                // Labels are matched ignoring case. Any label other than event_tracking, comment
                // or shout_out, including unknown ones, lands in the poi array.
                if (item.getLabel().equalsIgnoreCase("event_tracking")) {
                    eventArray.put(itemJson);
                } else if (item.getLabel().equalsIgnoreCase("comment")) {
                    commentArray.put(itemJson);
                } else if (item.getLabel().equalsIgnoreCase("shout_out")) {
                    shoutoutArray.put(itemJson);
                } else {
                    poiArray.put(itemJson);
                }
            }

            payload.put("poi", poiArray);
            payload.put("user_comment", commentArray);
            payload.put("user_event", eventArray);
            payload.put("shout_out", shoutoutArray);
            payload.put("submission_id", lastId);
        }

        return payload;
    }


    /**
     * Applies one response section by section, each only when present. Categories are saved, and
     * POIs, comments and suggestions are deleted or saved by their action. Deals are synced, and
     * any message is cached and broadcast. Then the deal radius and update id are stored, and
     * buffer_full picks BUFFER_FULL or SUCCESS. Invalid JSON throws from the PollResponse
     * constructor before anything is written.
     */
    private int handleResponse(String data) throws JSONException {
        PollResponse response = new PollResponse(data);

        CategoryDao catDao = new CategoryDao(GeoZoneApplication.getAppContext());

        if(response.getCategories() != null) {
            for (SyncEntity c : catDao.fromJson(response.getCategories())) {
                catDao.saveCategory(c);
            }
        }

        PoiDao2 dao = new PoiDao2(GeoZoneApplication.getAppContext());

        if(response.getPois() != null) {
            List<PointOfInterestSync> pois = dao.parsePois(response.getPois());

            for (PointOfInterestSync p : pois) {
                if(p.getAction() == ChangeType.DELETE){
                    dao.deletePoi(p);
                    continue;
                }
                // A CypherException on one POI is only logged, and the loop carries on with the
                // rest.
                try {
                    dao.savePoi(p);
                } catch (CypherException e) {
                    e.printStackTrace();
                }
            }
        }

        UserCommentDao commentDao = new UserCommentDao(GeoZoneApplication.getAppContext());

        if(response.getUserComments() != null){
            List<UserComment> comments = commentDao.parseComments(response.getUserComments());

            for (UserComment c : comments){
                if(c.getAction() == ChangeType.DELETE){
                    commentDao.deleteComment(c);
                    continue;
                }
                commentDao.saveComment(c);
            }
        }

        DealDao dealDao = new DealDao(GeoZoneApplication.getAppContext());

        // When deals come back, subscribers are told only if syncDeals reports new ones. When the
        // response has no deal array, expired deals are cleared, in-range flags are reset and the
        // broadcast is always sent.
        if(response.getDeals() != null) {
            boolean newDeals = dealDao.syncDeals(dealDao.fromJsonArray(response.getDeals()));
            if(newDeals) {
                BroadcastActions.sendDealBroadcasts(context);
            }
            dealDao.deleteExpired();
        } else {
            dealDao.deleteExpired();
            dealDao.resetInRange();
            BroadcastActions.sendDealBroadcasts(context);
        }

        SuggestionDao suggestionDao = new SuggestionDao(GeoZoneApplication.getAppContext());
        // An empty suggestion array is treated like an absent one and changes nothing.
        if(response.getSuggestions() != null && response.getSuggestions().length() > 0){
            List<Suggestion> suggestions = suggestionDao.fromJsonArray(response.getSuggestions());

            for(Suggestion s: suggestions){
                if(s.getAction() == ChangeType.DELETE){
                    suggestionDao.deleteSuggestion(s);
                    continue;
                }
                suggestionDao.saveSuggestion(s);
            }
        }

        if(response.getMessage() != null){
            new DealListCache().add(new DataEntity(response.getMessage()));
            BroadcastActions.sendMessageBroadcasts(context);
        }

        // Written on every poll. When getDealRadius hits a JSONException it gives 0, and that 0 is
        // stored.
        AppSettings.setDealRadius(context, response.getDealRadius());

        StatusDao pollStatusDao = new StatusDao(context);

        // A response without a numeric update_id makes getLong throw. The error is only logged,
        // the old update id stays, and the poll still returns normally.
        try {
            pollStatusDao.saveUpdateId(response.getUpdateId());
            Log.i("PollJob", "Polled updateID: " + response.getUpdateId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(response.isBufferFull()){
            Log.i("PollJob", "Buffer is full. Poll again");
            return BUFFER_FULL;
        } else {
            return SUCCESS;
        }
    }

    /**
     * Entries are marked synced right after finish returns and before the response is parsed, so a
     * JSON failure in handleResponse still leaves them marked. An IOException while building or
     * sending leaves them unsent for the next poll.
     */
    private int sendPoll() throws IOException, JSONException {
        List<SyncItem> unsent = submissionStore.getUnsent();
        MultipartRequest request = buildRequest(unsent);
        String data = request.finish();
        submissionStore.syncEntries(unsent, true);

        return handleResponse(data);
    }

    /**
     * Results of execute(); SyncService polls again while the result is BUFFER_FULL.
     */
    static final int SUCCESS = 0;
    static final int ERROR = 1;
    static final int BUFFER_FULL = 2;

    /**
     * Only IOException and JSONException become ERROR; other runtime exceptions pass to the
     * caller.
     */
    public int execute(){
        try {
            return sendPoll();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return ERROR;
    }
}
