/*
 * Builds the notification for an incoming message: the init block switches the base settings to
 * the message icon, the MESSAGE channel and a fixed title, and uses the message entity's text as
 * the body. Group, ticker and priority repeat the base defaults.
 */
package nz.co.zenteto.fcm

import android.content.Context
import androidx.core.app.NotificationCompat
import nz.co.zenteto.R
import nz.co.zenteto.data_and_sync.entity.DataEntity
import nz.co.zenteto.util.NotificationUtil.ChannelType

data class MessageNotification(
    override val context: Context,
    private val message: DataEntity,
) : BaseNotification(context) {

    init {
        setGroup("notification_group_message")
        setTicker(context.getString(R.string.message_from_geozone_long))
        setSmallIcon(R.drawable.ic_notification_message)
        setPriority(NotificationCompat.PRIORITY_HIGH)
        title = context.getString(R.string.message_from_geozone)
        text = message.text
        setChannel(ChannelType.MESSAGE)
    }
}
