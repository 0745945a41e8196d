package nz.co.zenteto.util.recycler

import androidx.recyclerview.widget.RecyclerView

/** Rows change in place, without the default change animations. */
fun RecyclerView.disableItemAnimator() {
    itemAnimator = null
}
