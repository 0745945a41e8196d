/*
 * Wraps one entry of a smart-parking availability response. The constructor reads the spot count,
 * the available count, an optional description and an offset-aware date from one JSON object. The
 * view reads these through the getters and turns the date into a display label.
 */
package nz.co.zenteto.app_component.profile.availability;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import nz.co.zenteto.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SpotAvailability {

    private int spots;
    private int available;
    private String description;
    private Date date;

    public SpotAvailability(JSONObject jsonObject) throws JSONException {
        this.spots = JsonUtil.optInt(jsonObject, "spots");
        int booked = JsonUtil.optInt(jsonObject, "booked");
        this.available = JsonUtil.optInt(jsonObject, "available");
        JSONObject rate = JsonUtil.optJsonObject(jsonObject, "rate");
        // description stays null when the key is absent, and the view checks for null or empty
        // before showing it.
        if(jsonObject.has("description")) {
            this.description = JsonUtil.optString(jsonObject, "description");
        }

        this.date = JsonUtil.parseDateWithOffset(jsonObject, "date");
    }

    public int getSpots() {
        return spots;
    }

    /**
     * Builds a new formatter on each call: full date style and long time style in the device's
     * default locale, so the label follows the user's language settings.
     */
    public String getDateLabel() {
        DateFormat dateTimeInstance =
            DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG, Locale.getDefault());
        return dateTimeInstance.format(date);
    }

    public String getDescription() {
        return description;
    }

    public int getAvailable() {
        return available;
    }
}
