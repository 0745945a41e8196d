/*
 * Callback the filter button uses to report the tapped parent category.
 */
package nz.co.zenteto.app_component.map.category.view

import nz.co.zenteto.app_component.map.category.model.ParentCategory

interface OnFilterClickListener {
    fun onFilterClick(parent: ParentCategory)
}
