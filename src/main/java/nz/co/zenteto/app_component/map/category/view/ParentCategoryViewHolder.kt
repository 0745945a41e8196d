/*
 * Binds a parent category row. It sets the name, the optional subtitle and the tinted icon, shows
 * selection as a background, and sets the expand arrow from isExpanded and whether the node has
 * children. For accommodation categories, when showFilter is on, it also shows a filter button
 * with a badge counting the stored filters. Taps on that button reach an OnFilterClickListener
 * through a small handler bound to that row's category.
 */
package nz.co.zenteto.app_component.map.category.view

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import nz.co.zenteto.R
import nz.co.zenteto.app_component.map.category.model.ParentCategory
import nz.co.zenteto.expandable_recycler_view.adapter.ExpandableRecyclerViewAdapter.ParentViewHolder
import nz.co.zenteto.dao.CategoryFilterDao
import nz.co.zenteto.util.DrawableTinter

/**
 * categoryId goes only to the base ParentViewHolder; this class never reads it.
 */
internal class ParentCategoryViewHolder(view: View,
                                        private val showFilter: Boolean,
                                        categoryId: Int
) : ParentViewHolder(view, categoryId) {

    // Class which calls the listener
    private class FilterClickHandler(private val listener: OnFilterClickListener?, private val category: ParentCategory) : View.OnClickListener {
        /**
         * With a null listener the click does nothing.
         */
        override fun onClick(view: View) {
            listener?.onFilterClick(category)
        }
    }

    private fun updateBadge(parent: ParentCategory) {
        // A new DAO is created and queried each time the row binds, on the binding thread.
        val result = CategoryFilterDao(itemView.context).countByCategoryId(parent.id)
        // Zero hides the badge with INVISIBLE, which keeps its layout space; for example, a count
        // of 3 shows "3".
        if (result > 0) {
            itemView.findViewById<TextView>(R.id.badge_filter).text = result.toString()
            itemView.findViewById<TextView>(R.id.badge_filter).visibility = View.VISIBLE
        } else {
            itemView.findViewById<TextView>(R.id.badge_filter).visibility = View.INVISIBLE
        }
    }

    fun bindParent(parent: ParentCategory, onFilterClickListener: OnFilterClickListener?) {
        itemView.findViewById<TextView>(R.id.tvCategroyName).text = parent.name
        // A null or whitespace-only subtitle is removed with GONE, so the name row closes up.
        if (parent.subtitle.isNullOrBlank()) {
            itemView.findViewById<TextView>(R.id.tvCategorySubtitle).visibility = View.GONE
        } else {
            itemView.findViewById<TextView>(R.id.tvCategorySubtitle).text = parent.subtitle
            itemView.findViewById<TextView>(R.id.tvCategorySubtitle).visibility = View.VISIBLE
        }
        itemView.findViewById<ImageView>(R.id.ivCategroyIcon).setImageResource(parent.iconResId)
        itemView.findViewById<ImageView>(R.id.ivCategroyIcon).drawable?.let {
            DrawableTinter.applyIconTint(
                itemView.context,
                it,
                parent.iconId
            )
        }

        val color = if (parent.isSelected) R.color.list_item_selected else R.color.background
        // The selection colour goes on the inner layout, not on itemView as in child rows.
        itemView.findViewById<ConstraintLayout>(R.id.constraintLayout4).setBackgroundColor(ContextCompat.getColor(itemView.context, color))

        if (showFilter && parent.isAccomodationType) {
            updateBadge(parent)
            itemView.findViewById<RelativeLayout>(R.id.btFilter).visibility = View.VISIBLE
            // A new handler on each bind holds the current parent, so a recycled holder reports
            // the right category.
            itemView.findViewById<RelativeLayout>(R.id.btFilter).setOnClickListener(FilterClickHandler(onFilterClickListener, parent))
        } else {
            itemView.findViewById<RelativeLayout>(R.id.btFilter).visibility = View.GONE
        }
        // The arrow shows only for nodes with children; for example, a leaf category has an empty
        // items list and gets GONE.
        itemView.findViewById<ImageView>(R.id.expand_indicator).visibility = if (parent.items.isNotEmpty()) View.VISIBLE else View.GONE
        val drawable = if (parent.isExpanded) R.drawable.ic_arrow_up else R.drawable.ic_arrow_down
        itemView.findViewById<ImageView>(R.id.expand_indicator).setImageDrawable(ContextCompat.getDrawable(itemView.context, drawable))
    }
}
