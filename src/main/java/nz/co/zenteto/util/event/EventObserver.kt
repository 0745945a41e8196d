package nz.co.zenteto.util.event

import androidx.lifecycle.Observer

/**
 * Observes Event values and hands each content to onEventUnhandledContent once, when it has not
 * been handled yet. A null value (posted when there is nothing to send) is ignored.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>?> {
    override fun onChanged(value: Event<T>?) {
        value?.getContentIfNotHandled()?.let { onEventUnhandledContent(it) }
    }
}
