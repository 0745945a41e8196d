/*
 * Callback through which CategoryAdapter reports the category just selected.
 */
package nz.co.zenteto.app_component.map.category.adapter

import nz.co.zenteto.app_component.map.category.model.ParentCategory

interface CategorySelectionListener {
    fun onCategorySelected(selectedType: ParentCategory)
}
