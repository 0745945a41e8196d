/*
 * Captures the stored user id, session key and rental id at construction, together with the
 * notification name passed in, for RegisterUserTask to send. An existing instance does not see
 * later changes to the settings.
 */
package nz.co.zenteto.app_registration;

import android.content.Context;

import nz.co.zenteto.util.AppSettings;

public class UserSession {

    private long userId;
    private String sessionKey;
    private String notificationName;
    private String rentalId;

    public UserSession(Context context, String notificationName) {
        this.userId = AppSettings.getTimestamp(context);
        this.sessionKey = AppSettings.getUserSessionKey(context);
        this.notificationName = notificationName;
        this.rentalId = AppSettings.getBookThl(context);
    }

    public String getNotificationName() { return notificationName; }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getRentalId() {
        return rentalId;
    }

    public long getUserId() {
        return userId;
    }
}
