/*
 * Builds the notification for a suggestion, taking its localized title and description from
 * LocalizedSuggestion. The init block sets the icon, priority and texts, using a stronger icon and
 * priority for warnings. It then attaches a pending intent that reopens the app with the
 * suggestion as an extra.
 */
package nz.co.zenteto.fcm

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import nz.co.zenteto.R
import nz.co.zenteto.app_component.navigation.BottomNavigationActivity
import nz.co.zenteto.data_and_sync.entity.Suggestion
import nz.co.zenteto.data_and_sync.entity.localized.LocalizedSuggestion

data class SuggestionNotification(
    override val context: Context,
    private val suggestion: Suggestion
) : BaseNotification(context) {

    /**
     * This field and the two below must stay above the init block, since Kotlin runs initializers
     * in declaration order and init reads translationUtil and writes the other two.
     */
    private val translationUtil = LocalizedSuggestion(context, suggestion)

    private var customTitle: String = ""

    private var customText: String? = null

    override var title: String
    get() {
        // With a blank localized description, the title comes from the suggestion type; for
        // example, TYPE_WARNING with localized title Detour gives "Warning ! Detour". Otherwise
        // the assigned title is returned.
        return if(translationUtil.localizedDescription.isNullOrBlank()){
            when (suggestion.type) {
                Suggestion.TYPE_WARNING -> {
                    "Warning ! " + translationUtil.localizedTitle
                }
                Suggestion.TYPE_SUGGESTION -> {
                    context.getString(R.string.quick_tip)
                }
                else -> {
                    context.getString(R.string.check_this_out)
                }
            }
        }else{
            customTitle
        }
    }
    set(value) {
        customTitle = value
    }

    override var text: String?
        get() {
            // This returns translationUtil.localizedTitle when the assigned text is null or blank,
            // and the localized description otherwise.
            return if(customText.isNullOrBlank()){
                translationUtil.localizedTitle
            }else {
                translationUtil.localizedDescription
            }
        }
        set(value) {
            customText = value
        }

    init {
        setGroup("notification_group_suggestion")
        setTicker(context.getString(R.string.suggestion_nearby_long, context.getString(R.string.appShortName)))
        setSmallIcon(R.drawable.ic_notification_tip)
        setPriority(NotificationCompat.PRIORITY_HIGH)
        title = translationUtil.localizedTitle
        text = translationUtil.localizedDescription
        if (suggestion.isWarning) {
            title = "Warning ! " + translationUtil.localizedTitle
            text = translationUtil.localizedDescription
            setSmallIcon(R.drawable.ic_notification_warning)
            setPriority(NotificationCompat.PRIORITY_MAX)
        }
        val notificationIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        if (notificationIntent != null) {
            notificationIntent.putExtra("from_notification_start_class", BottomNavigationActivity::class.java.name)
            notificationIntent.putExtra("origin", "suggestion_notification")
            notificationIntent.putExtra("suggestion", suggestion)
            notificationIntent.putExtra("custom_action", "suggestion")
        }
        // A fixed request code with FLAG_CANCEL_CURRENT cancels any earlier matching pending
        // intent, so tapping an older suggestion notification no longer delivers its extras and
        // only the newest suggestion is sent.
        val pendingIntent = PendingIntent.getActivity(context, 3333, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        setContentIntent(pendingIntent)
    }
}
