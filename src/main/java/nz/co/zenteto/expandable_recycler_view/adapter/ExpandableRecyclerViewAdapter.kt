package nz.co.zenteto.expandable_recycler_view.adapter

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * A generic [RecyclerView.Adapter] that enables expandable [RecyclerView]s
 * (each parent item holds a nested [RecyclerView] with its child items).
 * To be used with [ExpandableGroup].
 *
 * @param <ExpandedType> The core object class that will be expanded upon
 * @param <ExpandableType> The class that is perceived as large item
 * @param <PVH> A subclass of [ParentViewHolder] to represent a large item
 * @param <CVH> A subclass of [ChildViewHolder] to represent an expanded item
 *
 */
abstract class ExpandableRecyclerViewAdapter<ExpandedType, ExpandableType : ExpandableRecyclerViewAdapter.ExpandableGroup<out ExpandedType>, PVH : ExpandableRecyclerViewAdapter.ParentViewHolder, CVH : ExpandableRecyclerViewAdapter.ChildViewHolder>(
    private val expandingDirection: ExpandableRecyclerViewAdapter.ExpansionDirection,
) : RecyclerView.Adapter<PVH>() {
    /**
     * A list of [ExpandableGroups][ExpandableGroup] to track parents/children.
     */
    private var mExpandableList: ArrayList<ExpandableType> = ArrayList()
    /**
     * -1 means no group has yet been expanded through the single-expansion path.
     */
    private var lastExpandedPosition = -1
    /**
     * While true in single-expansion mode, any parent click collapses every group instead of
     * toggling one.
     */
    private var allExpanded: Boolean = false
    /**
     * Checked by the expansion coroutine so it does not notify after the adapter has been
     * detached.
     */
    private var attached: Boolean = false
    private var recyclerView: RecyclerView? = null
    private val logTag = "ExpandableGroupAdapter"

    /**
     * Defines how to bind data to a child view, called when a child view created by [.onCreateChildViewHolder] is to be bound.
     *
     * @param childViewHolder   [CVH] to bind data to
     * @param expandedItem      The data object that provides information on what information to bind.
     * @param parent            The group object that is the parent of the [expandedItem]
     * @param position          The position of the child within the items of [parent]
     */
    abstract fun onBindChildViewHolder(
        childViewHolder: CVH,
        expandedItem: ExpandedType,
        parent: ExpandableType,
        position: Int
    )

    /**
     * Called when a clickable child view is clicked.
     *
     * @param parentViewHolder The [PVH] that is the parent of the selected child
     * @param childViewHolder  The [CVH] that was clicked
     * @param expandedItem     The selected child's data object
     * @param parent           The parent of the selected child
     */
    abstract fun onChildClick(
        parentViewHolder: PVH,
        childViewHolder: CVH,
        expandedItem: ExpandedType,
        parent: ExpandableType
    )

    /**
     * Defines how data is bound to its parent view. Called when a parent [View] is created by
     * [.onCreateParentViewHolder] and is to be bound to a data object.
     *
     * @param parentViewHolder  The [PVH] to bind data to
     * @param parent            The [ExpandableGroup] containing the data
     * @param position  The position of the parent item within the [RecyclerView]
     */
    abstract fun onBindParentViewHolder(
        parentViewHolder: PVH,
        parent: ExpandableType,
        position: Int
    )

    abstract fun onParentClick(parentViewHolder: PVH, parent: ExpandableType)

    abstract fun onParentLongClick(parentViewHolder: PVH, parent: ExpandableType)

    /**
     * Defines which [ViewHolder] views are created for child views (items in the expandable group)
     * in the parent view holder's [RecyclerView].
     */
    abstract fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): CVH

    /**
     * Called to create parent ViewHolder objects representing large items within
     * their [RecyclerViews][RecyclerView].
     */
    abstract fun onCreateParentViewHolder(parent: ViewGroup, viewType: Int): PVH

    /**
     * Sets up a new [expandable RecyclerView][RecyclerView] to be nested
     * within the layout that this [ParentViewHolder] holds.
     */
    override fun onBindViewHolder(holder: PVH, position: Int) {
        // Fetch [ExpandableGroup] at list position
        val expandableGroup: ExpandableType = mExpandableList[position]
        // Keeps the group's index in step with its position each time it is bound.
        expandableGroup.index = position
        // Each bind installs a new child adapter and sets the nested list's visibility from
        // isExpanded.
        bindChildRecyclerView(holder, position)
        onBindParentViewHolder(holder, expandableGroup, position)
    }

    /**
     * Creates the parent view holder, configures its nested [RecyclerView] and sets its
     * click listeners.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PVH {
        // Initialize parent and map its child recycler view
        val pvh = onCreateParentViewHolder(parent, viewType)
        // Does nothing if the parent layout has no direct RecyclerView child.
        configureLayoutManager(pvh.containerView.getRecyclerView())

        // Set click listener for entire parent view
        if (pvh.triggerViewId == 0) {
            // With no trigger view, a single tap both toggles expansion and calls
            // onParentLongClick.
            pvh.containerView.setOnClickListener {
                handleClick(pvh)
                handleLongClick(pvh)
            }
        } else {
            // Initialize reference to expansion trigger
            val triggerView: View = pvh.containerView.findViewById(pvh.triggerViewId)

            // Set click listeners for expansion trigger and parent view
            triggerView.setOnClickListener { handleClick(pvh) }
            // onParentLongClick is wired to an ordinary click on the parent view, not a long
            // press.
            pvh.containerView.setOnClickListener { handleLongClick(pvh) }
        }

        return pvh
    }

    /**
     * Sets `allExpanded` and notifies changes in all parent items
     * to either collapse or expand
     */
    fun setAllExpanded(expanded: Boolean) {
        allExpanded = expanded
        applyExpansionState(mExpandableList, expanded)
    }

    private fun applyExpansionState(list: List<ExpandableType>, expanded: Boolean) {
        // Flags are flipped on the main thread, and the adapter is notified there as well.
        // The whole visible range is refreshed because any group may have changed.
        GlobalScope.launch(Dispatchers.Main) {
            list.forEach { it.isExpanded = expanded }
            launch(Dispatchers.Main) {
                if (attached) notifyItemRangeChanged(0, itemCount)
            }
        }
    }

    private fun updateChildVisibility(item: ExpandableType, parent: View) {
        parent.getRecyclerView()?.visibility =
            when (item.isExpanded) {
                true -> View.VISIBLE
                false -> View.GONE
            }
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the caller's list
     * are not seen.
     */
    protected fun setParentList(parents: ArrayList<ExpandableType>) {
        with(mExpandableList) {
            clear()
            addAll(parents)
        }
        lastExpandedPosition = -1
        notifyDataSetChanged()
    }

    /**
     * Toggles the group at [position] and collapses the previously expanded item
     * if it is still expanded.
     */
    private fun expandPosition(position: Int) {
        val expandedGroup = mExpandableList[position]
        with(expandedGroup) {
            // Clicking the same position again toggles it, which collapses it.
            toggleExpansion(this)
            notifyItemChanged(position)
        }
        // The previous group collapses only when it differs from the clicked one and is still
        // expanded. The stored index is used as is.
        if (lastExpandedPosition > -1 && lastExpandedPosition != position) {
            val collapsedGroup: ExpandableGroup<*> = mExpandableList[lastExpandedPosition]
            collapsedGroup.apply {
                if (isExpanded) {
                    isExpanded = false
                    notifyItemChanged(lastExpandedPosition)
                }
            }

        }
        lastExpandedPosition = position
    }

    /**
     * Collapses all expanded parent items including any currently expanded
     * item.
     */
    private fun collapseAll() {
        setAllExpanded(false)
    }

    /**
     * Only used in single-expansion mode.
     */
    private fun handleExpansionClick(position: Int) = if (allExpanded) collapseAll() else expandPosition(position)

    protected open fun isSingleExpansion(): Boolean {
        return false
    }

    /**
     * Processes click events delegated from parent view(s)
     */
    private fun handleClick(holder: PVH) {
        val position = holder.adapterPosition
        if (position == RecyclerView.NO_POSITION) return
        val group = mExpandableList[position]

        if (isSingleExpansion()) {
            // Single-expansion mode keeps at most one group expanded by collapsing the previous
            // one.
            handleExpansionClick(position)
        } else {
            toggleItem(group, position)
        }

        // Scrolls only when the last parent is clicked.
        scrollToLastItem(position)
        onParentClick(holder, group)
        Log.d(logTag, "Clicked @ " + position)
    }

    private fun scrollToLastItem(position: Int) {
        if (position == mExpandableList.lastIndex) {
            recyclerView?.smoothScrollToPosition(position)
        }
    }

    private fun toggleItem(group: ExpandableType, position: Int) {
        toggleExpansion(group)
        notifyItemChanged(position)
    }

    /**
     * Forwards clicks on the parent view to [onParentLongClick]
     */
    private fun handleLongClick(holder: PVH) {
        val position = holder.adapterPosition
        if (position == RecyclerView.NO_POSITION) return
        val group = mExpandableList[position]
        onParentLongClick(holder, group)
    }

    override fun getItemCount(): Int {
        return mExpandableList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Groups with no items get SINGLE, and that type is passed on to onCreateParentViewHolder.
        return when (mExpandableList[position].items.isNotEmpty()) {
            true -> ItemType.PARENT.value
            false -> ItemType.SINGLE.value
        }
    }

    private fun configureLayoutManager(rv: RecyclerView?) {
        // Initialize expandable list recycler view
        rv?.apply {
            // Initialize layout manager based on the expanding direction
            val layoutManager = LinearLayoutManager(context)
            // Any direction other than VERTICAL gives a horizontal nested list.
            layoutManager.orientation = when (expandingDirection) {
                ExpansionDirection.VERTICAL -> LinearLayoutManager.VERTICAL
                else -> LinearLayoutManager.HORIZONTAL
            }

            // Initialize child recycler view properties
            setLayoutManager(layoutManager)
        }
    }

    private inner class ChildAdapter internal constructor(
        private val expandableGroup: ExpandableType,
        private val parentViewHolder: PVH,
        position: Int,
        private val onChildRowCreated: (ViewGroup, Int) -> CVH
    ) : RecyclerView.Adapter<CVH>() {

        private val children: List<ExpandedType> = expandableGroup.items

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CVH {
            // Controls each individual child item
            val cvh = onChildRowCreated(parent, viewType)

            // Set cvh's click listener to fire our listener
            cvh.containerView.setOnClickListener {
                // The position is read at click time, not when the holder is created.
                val position = cvh.adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                onChildClick(parentViewHolder, cvh, children[position], expandableGroup)
            }
            return cvh
        }

        override fun onBindViewHolder(holder: CVH, position: Int) {
            onBindChildViewHolder(holder, children[position], expandableGroup, position)
        }

        override fun getItemCount(): Int {
            return children.size
        }

    }

    private fun bindChildRecyclerView(holder: PVH, position: Int) {
        val rv = holder.containerView.getRecyclerView()
        rv?.apply {
            val item = mExpandableList[position]
            // Use child adapter to control child recycler views with given expandable layout
            val childAdapter = ChildAdapter(item, holder, position, ::onCreateChildViewHolder)
            // Replaces any adapter left on a recycled nested list, so children always match the
            // group now bound.
            adapter = childAdapter
            updateChildVisibility(item, holder.containerView)
        }
    }

    private fun toggleExpansion(parent: ExpandableType) {
        parent.isExpanded = !parent.isExpanded
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        attached = true
        this.recyclerView = recyclerView
        recyclerView.apply {
            // Overwrites whatever layout manager the host RecyclerView had with a vertical
            // LinearLayoutManager.
            layoutManager = LinearLayoutManager(context)
        }
        Log.d(logTag, "Attached: ${attached}")
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        attached = false
        // Dropping the reference stops scrollToLastItem from touching a RecyclerView the adapter
        // is no longer attached to.
        this.recyclerView = null
    }

    /**
     * ViewHolder for a parent list item, which holds a nested [RecyclerView] corresponding to the
     * parent's list of child items
     */
    abstract class ParentViewHolder(open val containerView: View, val triggerViewId: Int) : RecyclerView.ViewHolder(containerView)

    /**
     * ViewHolder for a child list item, shown in the nested RecyclerView of its parent
     */
    abstract class ChildViewHolder(open val containerView: View) : RecyclerView.ViewHolder(containerView)

    /**
     * Enum to define item expansion direction
     */
    enum class ExpansionDirection { HORIZONTAL, VERTICAL }

    enum class ItemType(val value: Int) { SINGLE(0), PARENT(1) }

    /**
     * Object to define an expandable group containing an item and its child items
     */
    abstract class ExpandableGroup<E> {
        /**
         * Item list of generic type [E]
         */
        abstract val items: List<E>

        /**
         * Tracks whether or not group is currently expanded.
         */
        var isExpanded = false

        /**
         * Position of this group in the adapter's list, set when it is bound.
         */
        var index = 0
    }
}
