/*
 * Turns the cursor's current row into one object; CursorIterator advances the cursor afterwards.
 */
package nz.co.zenteto.dao.base;

import android.database.Cursor;

public interface RowMapper<E> {
    E map(Cursor cursor);
}
