/*
 * Registers the device with the server in the background. doInBackground turns a UserSession into
 * POST parameters, sends them to the registration URL, and stores the user id, session key and
 * push token from a successful reply. onPostExecute then hands the Boolean outcome to the optional
 * Callback on the main thread.
 */
package nz.co.zenteto.app_registration;

import android.content.Context;
import android.os.AsyncTask;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nz.co.zenteto.StringResources;
import nz.co.zenteto.api.ApiUrls;
import nz.co.zenteto.data_and_sync.net.HTTPException;
import nz.co.zenteto.data_and_sync.net.HttpRequest;
import nz.co.zenteto.data_and_sync.net.RequestParam;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.LocaleUtil;
import nz.co.zenteto.util.TextHelper;
import nz.co.zenteto.util.result.Callback;
import nz.co.zenteto.util.result.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterUserTask extends AsyncTask<UserSession, Boolean, Boolean> {

    private final Callback listener;
    private final Context context;

    public RegisterUserTask(Context context, Callback listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(UserSession... params) {
        boolean success;
        UserSession session = params[0];

        HttpRequest request = new HttpRequest(AppSettings.getUserAgent(context));
        request.setUrl(ApiUrls.getRegisterUrl());
        List<RequestParam> apiParams = new ArrayList<>();

        // Optional fields are sent only when they hold a value: an empty session key, an empty
        // notification name or a zero user id is left out. A first registration with none of them
        // stored, and no rental setting, sends only the secure key and language.
        if (!session.getSessionKey().isEmpty()) {
            apiParams.add(new RequestParam("session_key", session.getSessionKey()));
        }

        if (session.getNotificationName() != null && !session.getNotificationName().isEmpty()) {
            // The notification address is the name, then @, then the device id suffix string.
            String name = session.getNotificationName() + "@" + context.getString(StringResources.device_id_suffix);
            apiParams.add(new RequestParam("notification_address", name));
        }

        if (session.getUserId() != 0) {
            apiParams.add(new RequestParam("user_id", String.valueOf(session.getUserId())));
        }

        // The presence check reads AppSettings, while the value sent is the rental id captured
        // when the session was built.
        if (AppSettings.getBookThl(context) != null && !AppSettings.getBookThl(context).isEmpty()) {
            apiParams.add(new RequestParam("thl_rental_id", session.getRentalId()));
        }

        apiParams.add(new RequestParam("secure_key", AppSettings.getApiKey(context)));
        apiParams.add(new RequestParam("language", LocaleUtil.getLocaleTag(context)));

        try {
            String response = HttpRequest.readResponse(request.post(apiParams));

            JSONObject jsonObject = new JSONObject(response);
            // A missing user_id throws JSONException before anything is stored. A missing
            // session_key throws after the id has already been stored. Either way the task returns
            // false.
            long id = jsonObject.getLong("user_id");

            AppSettings.setTimestamp(context, id);
            AppSettings.setUserSessionKey(context, jsonObject.getString("session_key"));
            AppSettings.setUserPushToken(context, session.getNotificationName());

            // Flurry receives an MD5 hash of the user id, never the raw id.
            FlurryAgent.setUserId(TextHelper.md5(String.valueOf(jsonObject.getLong("user_id"))));
            success = true;

        } catch (IOException | JSONException | HTTPException e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (listener != null) {
            // The same Boolean outcome is passed as both constructor arguments of Result.
            Result<Boolean> callbackResult = new Result<>(result, result);
            listener.onResult(callbackResult);
        }
    }
}
