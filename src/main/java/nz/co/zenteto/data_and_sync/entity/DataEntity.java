/*
 * Wraps one optional text value: two entities are equal exactly when their texts are equal, with
 * two null texts counting as equal, and the hash follows the text, 0 for null.
 */
package nz.co.zenteto.data_and_sync.entity;

public class DataEntity {
	private String text;

	/**
	 * Returns the text of the entity.
	 * 
	 * @return The text.
	 */
	public String getText() {
		return text;
	}

	@Override
	public boolean equals(final Object other) {
		if (this == other) {
			return true;
		}
		if (other == null || DataEntity.class != other.getClass()) {
			return false;
		}

		final DataEntity de = (DataEntity) other;
		return (text != null ? !text.equals(de.text) : de.text != null) ? false
			: true;
	}

	@Override
	public int hashCode() {
		return text != null ? text.hashCode() : 0;
	}

	public DataEntity(final String text) {
		this.text = text;
	}

	public DataEntity() {
	}
}
