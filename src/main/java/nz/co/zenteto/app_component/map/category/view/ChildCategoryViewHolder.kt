/*
 * Binds one child category row. It sets the name and the icon, tints the icon by category, and
 * shows the selection as a background colour.
 */
package nz.co.zenteto.app_component.map.category.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import nz.co.zenteto.R
import nz.co.zenteto.app_component.map.category.model.ParentCategory
import nz.co.zenteto.expandable_recycler_view.adapter.ExpandableRecyclerViewAdapter.ChildViewHolder
import nz.co.zenteto.util.DrawableTinter

internal class ChildCategoryViewHolder(view: View) : ChildViewHolder(view) {

    fun bindChild(child: ParentCategory) {
        itemView.findViewById<TextView>(R.id.tvCategroyName).text = child.name
        itemView.findViewById<ImageView>(R.id.ivCategroyIcon).setImageResource(child.iconResId)
        // The tint is keyed on iconId, not on the resolved resource, and is applied only if the
        // ImageView ends up with a drawable.
        itemView.findViewById<ImageView>(R.id.ivCategroyIcon).drawable?.let {
            DrawableTinter.applyIconTint(
                itemView.context,
                it,
                child.iconId
            )
        }
        // Both branches set a colour because recycled holders would otherwise keep the previous
        // row's selected background.
        val color = if (child.isSelected) R.color.list_item_selected else R.color.background
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.context, color))
    }

}
