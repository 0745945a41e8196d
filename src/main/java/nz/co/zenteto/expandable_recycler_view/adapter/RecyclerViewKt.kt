package nz.co.zenteto.expandable_recycler_view.adapter

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.core.view.forEach
import androidx.recyclerview.widget.RecyclerView

/**
 * Same tag as the adapter's logTag, so both log under one name.
 */
private const val LOG_TAG = "ExpandableGroupAdapter"

/**
 * Returns the first direct child of this view that is a [RecyclerView], or null if there is none.
 */
fun View.getRecyclerView(): RecyclerView? {
    // Only direct children are searched, and the first RecyclerView found wins. Views that are not
    // ViewGroups, or have no children, fall through to the error log and null.
    if ((this is ViewGroup) && (this@getRecyclerView.childCount > 0)) {
        forEach { child ->
            if (child is RecyclerView) return child
        }
    }
    Log.e(LOG_TAG, "Recycler View for expanded items not found in parent layout.")
    return null
}
