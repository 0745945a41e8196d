/*
 * Holds the settings for one app notification, with defaults from the constructor, and turns them
 * into a NotificationCompat.Builder on demand. Subclasses change the private settings through the
 * setters, usually in their init blocks, and may override title and text. buildNotification reads
 * every value at call time, so changes must be made before it is called, and each call returns a
 * new builder.
 */
package nz.co.zenteto.fcm

import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import nz.co.zenteto.R
import nz.co.zenteto.util.NotificationUtil.ChannelType

abstract class BaseNotification(
        context: Context,
        open var title: String = context.getString(R.string.check_this_out),
        open var text: String? = null,
        private var smallIconRes: Int = R.drawable.ic_stat_notification,
        private var largeIconRes: Int = 0,
        private val color: Int = R.color.secondaryColor,
        private var priority: Int = NotificationCompat.PRIORITY_HIGH,
        private var group: String = "notification_group_message",
        private var ticker: String = context.getString(R.string.message_from_geozone_long),
        private val autoCancel: Boolean = true,
        private var channel: ChannelType = ChannelType.RECOMMENDATION,
        private var contentIntent: PendingIntent? = null
) {
    /**
     * The constructor's context only supplies the default strings; the builder, colour and icons
     * use this property, which each subclass provides.
     */
    abstract val context: Context

    fun buildNotification(): NotificationCompat.Builder {
        val builder = NotificationCompat.Builder(context, channel.id)
            val bigTextStyle = NotificationCompat.BigTextStyle()
            bigTextStyle.bigText(text)
        // Title and text are read through their open properties here, so a subclass getter decides
        // what the notification shows.
        builder
            .setStyle(bigTextStyle)
            .setSmallIcon(smallIconRes)
            .setGroup(group)
            .setColor(ContextCompat.getColor(context, color))
            .setAutoCancel(autoCancel)
            .setTicker(ticker)
            .setContentTitle(title)
            .setContentText(text)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, largeIconRes))
            .setPriority(priority)
            .setContentIntent(contentIntent)

        return builder
    }

    fun setChannel(channel: ChannelType){
        this.channel = channel
    }

    fun setPriority(priority: Int){
        this.priority = priority
    }

    fun setGroup(group: String){
        this.group = group
    }

    fun setSmallIcon(res: Int){
        this.smallIconRes = res
    }

    fun setTicker(ticker: String){
        this.ticker = ticker
    }

    fun setContentIntent(intent: PendingIntent?){
        this.contentIntent = intent
    }
}
