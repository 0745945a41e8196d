package nz.co.zenteto.util.event

/**
 * A value sent once through LiveData: observers take it with getContentIfNotHandled, which gives
 * it only the first time.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    /** The content, or null when it has been handled already. */
    fun getContentIfNotHandled(): T? {
        return if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
    }

    /** The content, handled or not. */
    fun peekContent(): T = content
}
