/*
 * Turns incoming Firebase Cloud Messaging messages into a notification or a background sync, and
 * registers the device again whenever the messaging token changes. A data payload with a "type"
 * key takes the first branch. A message with only a notification payload takes the second. A
 * message with neither starts a sync unless a database update is running or needed. A notification
 * is posted only when a branch set a launch intent, and it always uses
 * NotificationService.notificationId, so each new post replaces the one before it.
 */
package nz.co.zenteto.fcm;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import nz.co.zenteto.DrawableRes;
import nz.co.zenteto.ColorRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.app_component.navigation.BaseBottomNavigationActivity;
import nz.co.zenteto.app_component.navigation.BottomNavigationActivity;
import nz.co.zenteto.app_component.profile.ProfileActivity;
import nz.co.zenteto.app_registration.RegisterUserTask;
import nz.co.zenteto.app_registration.UserSession;
import nz.co.zenteto.data_and_sync.database.update.DatabaseUpdater;
import nz.co.zenteto.data_and_sync.sync.SyncService;
import nz.co.zenteto.util.NotificationUtil;

import org.json.JSONObject;

@Keep
public class GeozoneFCMService extends FirebaseMessagingService {

    public static final String TAG = "GeozoneFCMService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // data payload
        final Map<String, String> data = remoteMessage.getData();
        // notification payload, may be null
        final RemoteMessage.Notification notification = remoteMessage.getNotification();
        NotificationManagerCompat manager = NotificationManagerCompat.from(getApplicationContext());
        JSONObject json = new JSONObject(data);
        Intent intent = null;

        // Starts as the recommendation channel; the switch may change it to DEAL or MESSAGE, and
        // the builder gets the final channel id again just before posting.
        NotificationUtil.ChannelType channelType = NotificationUtil.ChannelType.RECOMMENDATION;
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelType.getId());
        builder.setSmallIcon(DrawableRes.ic_stat_notification);
        builder.setColor(getResources().getColor(ColorRes.secondaryColor));
        builder.setAutoCancel(true);

        // Once "type" is present this branch is taken even if it ends with no intent, so a null or
        // unknown type shows nothing and also skips the sync branch.
        if (data.containsKey("type")) {
            String type = data.get("type") == null? null : data.get("type").toLowerCase();
            String content = data.get("alert");
            builder.setContentTitle("Check this out");
            builder.setContentText(content);

            if (type != null) {
                switch (type) {
                    case "recommendation":
                        // Each case starts from this app's launch intent and adds extras naming
                        // the activity to start and, for the tab cases, which tab to select.
                        intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                        intent.putExtra("from_notification_start_class", BottomNavigationActivity.class.getName());
                        intent.putExtra(BaseBottomNavigationActivity.TAB_ID_KEY, ResourceIds.tab_recomendation);
                        break;
                    case "deal_list":
                        intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                        intent.putExtra("from_notification_start_class", BottomNavigationActivity.class.getName());
                        intent.putExtra(BaseBottomNavigationActivity.TAB_ID_KEY, ResourceIds.tab_deals);
                        channelType = NotificationUtil.ChannelType.DEAL;
                        break;
                    case "poi" :
                        intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                        intent.putExtra("from_notification_start_class", ProfileActivity.class.getName());
                        String poiId = data.get("poi_id");
                        // A missing or empty poi_id becomes -1. Any other value goes through
                        // Long.parseLong, which throws NumberFormatException when the value is not
                        // a number, and nothing in this method catches it.
                        intent.putExtra("poiId", poiId != null && !poiId.isEmpty()? Long.parseLong(poiId) : -1L);
                        intent.putExtra("origin", "suggestion_notification");
                        break;
                    case "link":
                        intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                        String link = data.get("url");
                        intent.putExtra("from_notification_start_class", BottomNavigationActivity.class.getName());
                        intent.putExtra("custom_action", "web");
                        intent.putExtra("url", link);
                        // Link messages go to the MESSAGE channel and carry the url with the "web"
                        // custom action.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        channelType = NotificationUtil.ChannelType.MESSAGE;
                        break;
                    default:
                        // An unknown type leaves intent null, so no notification follows.
                        Log.e(TAG, "Unrecognized type:"+type);
                        break;
                }
            }

            if (intent != null) {
                Log.d(TAG, "Sending notification with bundle:" +
                        (intent.getExtras() == null? "[null]" : intent.getExtras().toString()));
                // The request code is the shared notificationId, and FLAG_CANCEL_CURRENT cancels
                // the earlier pending intent with that code first, so a tap opens the newest
                // message's target.
                PendingIntent pendingIntent = PendingIntent.getActivity(this,
                        NotificationService.notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(pendingIntent);
            }

        } else if (notification != null) {

            builder.setContentTitle(notification.getTitle());
            builder.setContentText(notification.getBody());

            intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets this pending intent be sent only once. From targetSdk 31 every
            // PendingIntent must state its mutability.
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    NotificationService.notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            builder.setContentIntent(pendingIntent);
        } else if (!DatabaseUpdater.isUpdateInProgress(this) &&
                    !DatabaseUpdater.needsUpdate(this)) {
            // no payload: sync in the background
            Intent syncIntent = new Intent(this, SyncService.class);
            syncIntent.putExtra("POLL_REASON", "PUSH_NOTIFICATION");
            SyncService.enqueueSync(this, syncIntent);
        }
        if (intent != null) {
            // The channel is created here, after the switch, so it matches the channel chosen for
            // this message.
            NotificationUtil.createNotificationChannel(this, channelType);
            builder.setChannelId(channelType.getId());
            // Every post from this method uses this same id, so the newest notification replaces
            // the previous one.
            manager.notify(NotificationService.notificationId, builder.build());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "onNewToken received:"+token);

        // The new token is wrapped in a UserSession and handed to RegisterUserTask through
        // execute.
        final UserSession userSession = new UserSession(this, token);
        new RegisterUserTask(this, null).execute(userSession);
    }
}
