/*
 * Sends app events two ways at once. Each public send method first enqueues NotificationService
 * with the action as its "notification_type" extra, then broadcasts the same action in-process for
 * receivers such as ActivityBroadcastHandler.
 */
package nz.co.zenteto.broadcast;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import nz.co.zenteto.fcm.NotificationService;

public class BroadcastActions {

    public static String DEAL_ACTION = "nz.co.campermate.DEAL_ACTION";
    public static String DEAL_DELETE_ACTION = "nz.co.campermate.DEAL_DELETE_ACTION";
    public static String SUGGESTION_ACTION = "nz.co.campermate.SUGGESTION_ACTION";
    public static String MESSAGE_ACTION = "nz.co.campermate.MESSAGE_ACTION";
    public static String RECOMMENDATION_ACTION = "nz.co.campermate.RECOMMENDATION_ACTION";

    /**
     * Example: the service gets notification_type = DEAL_ACTION before the local DEAL_ACTION
     * intent goes out.
     */
    public static void sendDealBroadcasts(Context context) {
        startNotificationService(context, DEAL_ACTION);
        broadcastLocally(context, DEAL_ACTION);
    }

    /**
     * The intent carries only an action and no extras, and only LocalBroadcastManager
     * registrations in this process receive it.
     */
    private static void broadcastLocally(Context context, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendMessageBroadcasts(Context context) {
        startNotificationService(context, MESSAGE_ACTION);
        broadcastLocally(context, MESSAGE_ACTION);
    }

    private static void startNotificationService(Context context, String notificationType) {
        Intent i = new Intent(context, NotificationService.class);
        i.putExtra("notification_type", notificationType);
        NotificationService.enqueue(context, i);
    }
}
