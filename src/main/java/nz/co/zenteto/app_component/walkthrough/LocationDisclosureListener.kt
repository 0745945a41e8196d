/*
 * Callbacks for the agree and cancel buttons of the location disclosure fragment.
 */
package nz.co.zenteto.app_component.walkthrough

interface LocationDisclosureListener {
    fun onAgree()
    fun onCancel()
}
