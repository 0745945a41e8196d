package nz.co.zenteto.app_component.map.category.model

import nz.co.zenteto.data_and_sync.entity.SyncEntity
import nz.co.zenteto.data_and_sync.entity.localization.CategoryLocalization
import nz.co.zenteto.expandable_recycler_view.adapter.ExpandableGroup
import nz.co.zenteto.model.LocaleResolver
import nz.co.zenteto.util.IconResolver

/**
 * Only the constructor values count toward data class equality, hashCode and copy; selected and
 * children are left out.
 */
data class ParentCategory(val id: Int, val name: String, val subtitle: String?, val iconId: Int, val isAccomodationType: Boolean, val originalCategory: SyncEntity)
    : ExpandableGroup<ParentCategory>() {

    val iconResId: Int = IconResolver.getMenuIcon(iconId)
    var selected: Boolean = false
    val children: MutableList<ParentCategory> = ArrayList()

    /**
     * Returns a snapshot, so adding to children later does not change a list already handed out.
     */
    override fun getItems(): List<ParentCategory> = children.toList()

    companion object {
        fun fromCategory(category: SyncEntity, languageUtil: LocaleResolver): ParentCategory {
            val parent = ParentCategory(
                    category.typeId,
                    CategoryLocalization.localizedName(category, languageUtil),
                    CategoryLocalization.localizedSubtitle(category, languageUtil),
                    category.menuIconId,
                    category.selectable,
                    category
            )
            // Builds the whole subtree recursively; a null children list gives a leaf.
            category.children?.forEach { parent.children.add(fromCategory(it, languageUtil)) }
            return parent
        }
    }
}
