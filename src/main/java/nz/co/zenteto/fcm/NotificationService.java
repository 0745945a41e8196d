/*
 * Posts local notifications for nearby deals, cached messages and suggestions, and logs each one
 * to analytics. Deal and message work is queued through enqueue and handled in onHandleWork on a
 * background thread. There the "notification_type" extra chooses the branch. The deal action reads
 * unnotified deals from DealDao, folds them into one notification and marks the ones shown as
 * notified. The message action drains DealListCache, and the delete action does nothing.
 * showSuggestionNotification is called directly rather than queued, and the public notificationId
 * is shared with GeozoneFCMService.
 */
package nz.co.zenteto.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenteto.ColorRes;
import nz.co.zenteto.DrawableRes;
import nz.co.zenteto.ResourceIds;
import nz.co.zenteto.StringResources;
import nz.co.zenteto.app_component.deals.details.DealActivity;
import nz.co.zenteto.app_component.navigation.BaseBottomNavigationActivity;
import nz.co.zenteto.app_component.navigation.BottomNavigationActivity;
import nz.co.zenteto.broadcast.BroadcastActions;
import nz.co.zenteto.dao.DealDao;
import nz.co.zenteto.dao.DealListCache;
import nz.co.zenteto.dao.SuggestionStateDao;
import nz.co.zenteto.data_and_sync.entity.DataEntity;
import nz.co.zenteto.data_and_sync.entity.Deal;
import nz.co.zenteto.data_and_sync.entity.Suggestion;
import nz.co.zenteto.data_and_sync.entity.localized.LocalizedSuggestion;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.EventTracker;
import nz.co.zenteto.util.NotificationUtil;

public class NotificationService extends JobIntentService {

    /**
     * Used both as the notification id and as the pending intent request code, so a new deal
     * notification replaces the last one.
     */
    int dealNotificationId = 3331;
    int messageNotificationId = 3332;
    /**
     * Passed as the tag, with the suggestion id as the notification id, so each suggestion gets
     * its own notification and posting the same suggestion again replaces it.
     */
    private static int suggestionNotificationId = 3333;
    public static int notificationId = 3334;

    /**
     * JobIntentService needs the same job id for every enqueue into one service class, so 2000
     * must stay fixed here.
     */
    public static void enqueue(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, NotificationService.class, 2000, intent);
    }

    /**
     * A null suggestion is ignored. Otherwise the notification is posted, the suggestion is marked
     * shown and its state saved, and then the event goes to EventTracker and Firebase Analytics.
     */
    public static void showSuggestionNotification(Context context, Suggestion suggestion) {
        if (suggestion != null) {
            NotificationUtil.ChannelType channelType = suggestion.isWarning()?
                    NotificationUtil.ChannelType.WARNING : NotificationUtil.ChannelType.RECOMMENDATION;
            NotificationUtil.createNotificationChannel(context, channelType);
            NotificationCompat.Builder builder = new SuggestionNotification(context, suggestion).buildNotification();
            NotificationManager mgr = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            // The long suggestion id is cast to int, so ids above Integer.MAX_VALUE wrap around.
            mgr.notify(String.valueOf(suggestionNotificationId), (int) suggestion.getSuggestionId(), builder.build());
            suggestion.setShown(true);
            new SuggestionStateDao(context).saveState(suggestion);
            EventTracker.logSuggestionEvent(context, "suggestion_notification", null,
                    suggestion, new LocalizedSuggestion(context, suggestion).resolveLanguage());

            Bundle bundle = new Bundle();
            bundle.putString("category", "app_notifications");
            bundle.putString("suggestion_name", suggestion.getTitleEn());
            bundle.putString("suggestion_category", suggestion.getType());
            FirebaseAnalytics.getInstance(context).logEvent("notification_suggestions", bundle);
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Intents without "notification_type" are dropped.
        if (intent != null && intent.hasExtra("notification_type")) {
            String notificationType = intent.getStringExtra("notification_type");

            // The app's own deal-notification setting is checked only before Android O; on O and
            // later this code posts without checking it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O &&
                    notificationType.equals(BroadcastActions.DEAL_ACTION)) {
                //check for disabled notifications
                if (AppSettings.isDealNotificationsDisabled(this)) {
                    return;
                }
            }

            if (notificationType.equals(BroadcastActions.DEAL_ACTION)) {
                //build and send the notification
                DealDao dao = new DealDao(getApplicationContext());
                // Only deals marked notified further down drop out of later findUnnotified
                // results.
                List<Deal> deals = dao.findUnnotified();
                int dealCount = deals.size();
                // With no unnotified deals there is no notification and no analytics event.
                if (dealCount == 0) {
                    //nothing to notify..
                    return;
                }

                NotificationUtil.ChannelType channelType = NotificationUtil.ChannelType.DEAL;
                NotificationUtil.createNotificationChannel(this, channelType);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelType.getId());
                // The collapsed text always shows the first deal's title.
                builder.setContentText(deals.get(0).getTitle());
                builder.setSmallIcon(DrawableRes.ic_stat_notification);
                builder.setColor(getResources().getColor(ColorRes.secondaryColor));
                builder.setAutoCancel(true);
                builder.setDefaults(4);
                builder.setGroup("notification_group_deal");
                builder.setTicker(getResources().getString(StringResources.deal_nearby));
                // The badge count is set only for two or more deals.
                if (dealCount > 1) {
                    builder.setNumber(dealCount);
                }
                Bitmap icon = BitmapFactory.decodeResource(getResources(),
                        DrawableRes.ic_notification_deal);
                builder.setLargeIcon(icon);

                // One bundle is shared by every event below; each deal overwrites its keys before
                // logEvent is called.
                Bundle bundle = new Bundle();
                bundle.putString("category", "app_notifications");

                // style: inbox - only for more than one deal
                if (dealCount > 1) {
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                    inboxStyle.setBigContentTitle(getResources().getString(StringResources.deal_nearby_long, dealCount));
                    builder.setContentTitle(getResources().getString(StringResources.deal_nearby_long, dealCount));
                    // With 8 deals, the inbox shows 5 lines and the summary reads "+3 more".
                    if (dealCount > 5) {
                        inboxStyle.setSummaryText("+" + (dealCount - 5) + " more");
                    }

                    int limit = 0;
                    for (Deal deal : deals) {

                        // limit is compared before it is incremented, so deals at positions 0 to 4
                        // are handled and the sixth breaks the loop. Deals past the fifth are not
                        // marked notified, so findUnnotified returns them on the next run.
                        if (limit++ >= 5) {
                            break;
                        } else {
                            deal.setNotified(true);
                            dao.update(deal);
                            inboxStyle.addLine(deal.getTitle());

                            EventTracker.logPoiEvent(this, "deal_notification", null, deal, deal.getLanguage());
                            bundle.putString("deal_id", deal.getTitle());
                            PointOfInterest poi = deal.getPoi(this);
                            if (poi != null) {
                                bundle.putString("poi_id", poi.getLocality());
                                bundle.putString("poi_name", poi.getName());
                                // The category label is the primary category name, with ":" and
                                // the subcategory added when the subcategory is not empty, e.g.
                                // "Food:Cafe".
                                String poiCatName = poi.getPrimaryCategory(this).getName();
                                if (!poi.getPrimaryCategory(this).getSubcategory().isEmpty()) {
                                    poiCatName += ":"+poi.getPrimaryCategory(this).getSubcategory();
                                }
                                bundle.putString("poi_category_name", poiCatName);
                            }
                            FirebaseAnalytics.getInstance(this).logEvent("notification_deals", bundle);
                        }
                    }
                    builder.setStyle(inboxStyle);
                } else {
                    // A single deal is marked notified, logged, and titled with the short
                    // deal_nearby string instead of the counted one.
                    deals.get(0).setNotified(true);
                    dao.update(deals.get(0));
                    EventTracker.logPoiEvent(this, "deal_notification", null,
                            deals.get(0), deals.get(0).getLanguage());
                    bundle.putString("deal_id", deals.get(0).getTitle());
                    PointOfInterest poi = deals.get(0).getPoi(this);
                    if (poi != null) {
                        bundle.putString("poi_id", poi.getLocality());
                        bundle.putString("poi_name", poi.getName());
                        String poiCatName = poi.getPrimaryCategory(this).getName();
                        if (!poi.getPrimaryCategory(this).getSubcategory().isEmpty()) {
                            poiCatName += ":"+poi.getPrimaryCategory(this).getSubcategory();
                        }
                        bundle.putString("poi_category_name", poiCatName);
                    }
                    FirebaseAnalytics.getInstance(this).logEvent("notification_deals", bundle);
                    builder.setContentTitle(getResources().getString(StringResources.deal_nearby));
                }

                final Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());

                // One deal opens DealActivity for that deal; more than one opens the deals tab of
                // the bottom navigation.
                if (dealCount == 1) {
                    launchIntent.putExtra("from_notification_start_class", DealActivity.class.getName());
                    launchIntent.putExtra("dealId", deals.get(0).getId());
                } else {
                    launchIntent.putExtra("from_notification_start_class", BottomNavigationActivity.class.getName());
                    launchIntent.putExtra(BaseBottomNavigationActivity.TAB_ID_KEY, ResourceIds.tab_deals);
                }

                // setFlags replaces any flags the launch intent already had with these two.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                launchIntent.putExtra("origin", "deal_notification"); //notification flag
                // FLAG_CANCEL_CURRENT drops the earlier pending intent with the same request code,
                // so the tap target matches the deal list just posted.
                PendingIntent contentIntent = PendingIntent.getActivity(this, dealNotificationId, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(contentIntent);

                NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                mgr.notify(dealNotificationId, builder.build());
            } else if (notificationType.equals(BroadcastActions.DEAL_DELETE_ACTION)) {
                // nothing to do for this type
            } else if (notificationType.equals(BroadcastActions.MESSAGE_ACTION)) {
                // Messages use the MESSAGE channel, which is created before any of them is posted.
                NotificationUtil.ChannelType channelType = NotificationUtil.ChannelType.MESSAGE;

                NotificationUtil.createNotificationChannel(this, channelType);

                // Each cached message is removed from the cache and posted. All of them share
                // messageNotificationId, so each post replaces the one before it. The loop runs
                // over a copy, since removing from the cache changes its list.
                for (DataEntity message : new ArrayList<>(DealListCache.getAll())) {
                    //delete from cache list
                    DealListCache.remove(message);

                    //send notification, single message per notification
                    NotificationCompat.Builder builder = new MessageNotification(this, message).buildNotification();

                    NotificationManager mgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    mgr.notify(messageNotificationId, builder.build());

                    Bundle bundle = new Bundle();
                    bundle.putString("category", "app_notifications");
                    // Only the message text goes into the event.
                    bundle.putString("message_title", message.getText());
                    FirebaseAnalytics.getInstance(this).logEvent("notification_message", bundle);
                }
            }
        }
    }
}
