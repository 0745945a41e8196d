/*
 * Drives an expandable category list in which both groups and their children are ParentCategory,
 * with at most one category highlighted through isSelected. Binding copies any row flagged
 * isSelected into selectedType. A long press on a parent or a tap on a child moves the highlight:
 * the old flag is cleared and that row redrawn, the new category is flagged and its row redrawn,
 * and categoryListener is told. addCategories sets the whole list with every group expanded.
 */
package nz.co.zenteto.app_component.map.category.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import nz.co.zenteto.LayoutRes
import nz.co.zenteto.ResourceIds
import nz.co.zenteto.app_component.map.category.model.ParentCategory
import nz.co.zenteto.app_component.map.category.view.ChildCategoryViewHolder
import nz.co.zenteto.app_component.map.category.view.OnFilterClickListener
import nz.co.zenteto.app_component.map.category.view.ParentCategoryViewHolder
import nz.co.zenteto.expandable_recycler_view.adapter.ExpandableRecyclerViewAdapter

internal class CategoryAdapter : ExpandableRecyclerViewAdapter<ParentCategory, ParentCategory, ParentCategoryViewHolder, ChildCategoryViewHolder>(ExpandableRecyclerViewAdapter.ExpansionDirection.VERTICAL) {
    private var listener: OnFilterClickListener? = null
    /**
     * Public and also written during binding, so it ends up as the last bound row whose isSelected
     * is true; it stays null until such a row is bound or one is chosen.
     */
    var selectedType: ParentCategory? = null
    private var categoryListener: CategorySelectionListener? = null

    override fun onBindChildViewHolder(childViewHolder: ChildCategoryViewHolder, expandedType: ParentCategory, expandableType: ParentCategory, position: Int) {
        if (expandedType.isSelected) {
            selectedType = expandedType
        }
        childViewHolder.bindChild(expandedType)
    }

    override fun onBindParentViewHolder(parentViewHolder: ParentCategoryViewHolder, expandableType: ParentCategory, position: Int) {
        if (expandableType.isSelected) {
            selectedType = expandableType
        }
        parentViewHolder.bindParent(expandableType, listener)
    }

    override fun onCreateChildViewHolder(child: ViewGroup, viewType: Int): ChildCategoryViewHolder {
        val view = LayoutInflater.from(child.context).inflate(LayoutRes.row_category, child, false)
        return ChildCategoryViewHolder(view)
    }

    override fun onCreateParentViewHolder(parent: ViewGroup, viewType: Int): ParentCategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(LayoutRes.row_category_expandable, parent, false)
        return ParentCategoryViewHolder(view, true, ResourceIds.expand_indicator)

    }

    override fun onParentLongClick(expandableViewHolder: ParentCategoryViewHolder, expandableType: ParentCategory) {
        setAllExpanded(false)

        // remove the previous highlight
        if (null != selectedType) {
            selectedType!!.isSelected = false
            // Redraws the row at the old category's index so that its cleared flag shows on
            // screen.
            notifyItemChanged(selectedType!!.index)
        }
        expandableType.isSelected = true
        selectedType = expandableType

        // Redrawing this row makes onBindParentViewHolder set selectedType again from isSelected,
        // so the field and the flag stay in agreement.
        notifyItemChanged(expandableViewHolder.adapterPosition)
        // Tapping a parent row counts as selecting it, just like tapping a child.
        categoryListener?.onCategorySelected(expandableType)
    }

    /**
     * A tap on the expand arrow only toggles the group; the current highlight and selectedType
     * stay untouched.
     */
    override fun onParentClick(expandableViewHolder: ParentCategoryViewHolder, expandableType: ParentCategory) {
    }

    override fun onChildClick(expandableViewHolder: ParentCategoryViewHolder, expandedViewHolder: ChildCategoryViewHolder, expandedType: ParentCategory, expandableType: ParentCategory) {
        if (null != selectedType) {
            selectedType!!.isSelected = false
            notifyItemChanged(selectedType!!.index)
        }

        expandedType.isSelected = true
        selectedType = expandedType

        // This uses the parent holder's adapterPosition, so the redrawn row is the group that
        // holds the child.
        notifyItemChanged(expandableViewHolder.adapterPosition)
        categoryListener?.onCategorySelected(expandedType)
    }

    fun addCategories(data: ArrayList<ParentCategory>) {
        // setAllExpanded(true) runs before setParentList, whereas a parent long press calls it
        // with false.
        setAllExpanded(true)
        setParentList(data)
    }

    /**
     * The listener is handed to each parent row at bind time, so a change only reaches rows bound
     * afterwards.
     */
    fun setListener(listener: OnFilterClickListener?) {
        this.listener = listener
    }

    /**
     * Null is allowed; selections then update the highlight without notifying anyone.
     */
    fun setCategoryListener(categoryListener: CategorySelectionListener?) {
        this.categoryListener = categoryListener
    }

}
