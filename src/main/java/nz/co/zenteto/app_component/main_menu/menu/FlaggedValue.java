/*
 * Pairs a value that is fixed at construction with a selected flag that starts false and can be
 * toggled.
 */
package nz.co.zenteto.app_component.main_menu.menu;

public class FlaggedValue<E> {
	private E value;

	private boolean selected;

	public FlaggedValue(E value) {
		this.value = value;
	}

	public E getValue() {
		return value;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}


}
