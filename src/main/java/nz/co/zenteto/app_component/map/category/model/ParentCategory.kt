/*
 * Turns synced category entities into a tree of display nodes that the expandable list adapter
 * uses as groups. fromCategory copies the localized name, subtitle, icon and selectable flag from
 * an entity, then recurses into its children. items hands the adapter a fresh copy of the
 * children. isSelected is mutable state that the view holders read when binding.
 */
package nz.co.zenteto.app_component.map.category.model

import nz.co.zenteto.data_and_sync.entity.SyncEntity
import nz.co.zenteto.data_and_sync.entity.localization.name
import nz.co.zenteto.data_and_sync.entity.localization.subtitle
import nz.co.zenteto.expandable_recycler_view.adapter.ExpandableRecyclerViewAdapter.ExpandableGroup
import nz.co.zenteto.model.LocaleResolver
import nz.co.zenteto.util.IconResolver

/**
 * Only the constructor properties take part in the generated equals, hashCode and copy, so
 * children and isSelected are ignored there.
 */
data class ParentCategory(val id: Int, val name: String, val subtitle: String?, val iconId: Int, val isAccomodationType: Boolean, val originalCategory: SyncEntity)
    : ExpandableGroup<ParentCategory>() {

    val iconResId: Int = IconResolver.getMenuIcon(iconId)
    var isSelected: Boolean = false
    val children: MutableList<ParentCategory> = ArrayList()

    /**
     * A new copy is made on every read, so the adapter cannot change the children through items.
     */
    override val items: List<ParentCategory> get() = children.toList()

    companion object {
        fun fromCategory(category: SyncEntity, languageUtil: LocaleResolver): ParentCategory {
            val parent = ParentCategory(
                    category.typeId,
                    category.name(languageUtil),
                    category.subtitle(languageUtil),
                    category.menuIconId,
                    category.isSelectable,
                    category
            )
            // The recursion builds the whole subtree; a null child list gives a leaf node.
            category.children?.forEach { parent.children.add(fromCategory(it, languageUtil)) }
            return parent
        }
    }
}
