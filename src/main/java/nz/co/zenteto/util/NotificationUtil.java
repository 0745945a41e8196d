/*
 * Creates Android notification channels for four fixed types and removes channels with older ids.
 * Each ChannelType supplies the channel id, display name and description, and
 * createNotificationChannel picks an importance level by type. Both channel methods act only on
 * API level O and above with a non-null context, because channels do not exist on earlier
 * versions.
 */
package nz.co.zenteto.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

public class NotificationUtil {

    public static void createNotificationChannel(Context context, ChannelType channelType) {
        // A null type falls back to RECOMMENDATION.
        if(channelType == null) {
            channelType = ChannelType.RECOMMENDATION;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                context != null) {

            NotificationManager notificationManager =
                    (NotificationManager) context.getApplicationContext()
                            .getSystemService(Context.NOTIFICATION_SERVICE);
            if(notificationManager == null) {
                Log.e("NotificationUtil", "Unable to get notificationManager" );
                return;
            }

            // WARNING gets high importance and DEAL default importance; every other type keeps
            // low.
            int importance = NotificationManager.IMPORTANCE_LOW;

            switch (channelType) {
                case WARNING:
                    importance = NotificationManager.IMPORTANCE_HIGH;
                    break;
                case DEAL:
                    importance = NotificationManager.IMPORTANCE_DEFAULT;
                    break;
            }

            NotificationChannel channel = new NotificationChannel(channelType.getId(),
                    channelType.getName(context), importance);

            String description = channelType.getDescription(context);

            // A description is set only when it is non-null and non-empty.
            if(description != null && !description.isEmpty()) {
                channel.setDescription(description);
            }
            notificationManager.createNotificationChannel(channel);
        }
    }

    public static String getTypeLabel(ChannelType type, Context context ) {
        switch( type ) {
            case MESSAGE:
                break;
            case WARNING:
                break;
            case DEAL:
                break;
        }
        return null;
    }

    /**
     * Removes a fixed list of channel ids that ChannelType no longer creates.
     */
    public static void deleteOldChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                context != null) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getApplicationContext().
                            getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.deleteNotificationChannel("default_channel");
            notificationManager.deleteNotificationChannel("deal_list");
            notificationManager.deleteNotificationChannel("poi");
            notificationManager.deleteNotificationChannel("link");
            notificationManager.deleteNotificationChannel("suggestion");
            notificationManager.deleteNotificationChannel("blabla");
        }
    }

    /**
     * Ids are stored in lower case; getName returns fixed English labels, and RECOMMENDATION falls
     * to the default branch.
     */
    public enum ChannelType {
        RECOMMENDATION( "recommendation" ), DEAL( "deal" ), WARNING( "warning" ), MESSAGE( "message" );

        ChannelType( String id ) {
            this.channelId = id.toLowerCase();
        }

        private final String channelId;

        public String getId() {
            return channelId;
        }

        public String getDescription(Context context) {
            return NotificationUtil.getTypeLabel(this, context);
        }

        public String getName( Context context ) {
            switch( this ) {
                case MESSAGE:
                    return "Messages";
                case WARNING:
                    return "Warnings";
                case DEAL:
                    return "Deals";
                default:
                    return "Recommendations";
            }
        }
    }


}
