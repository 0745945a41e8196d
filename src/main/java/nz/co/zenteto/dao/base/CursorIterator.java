/*
 * Walks a Cursor row by row, hands each row to a RowMapper, and closes the cursor once the rows
 * run out. readAll collects every row, while nextOrNull reads only the first row and closes the
 * cursor at once. A null cursor is treated as empty.
 */
package nz.co.zenteto.dao.base;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CursorIterator<E> implements Iterable<E>, Iterator<E> {
    Cursor cursor;
    RowMapper<E> mapper;
    int position;

    public CursorIterator(Cursor cursor, RowMapper<E> mapper) {
        this.cursor = cursor;
        this.mapper = mapper;
        if (cursor != null) cursor.moveToFirst();
        this.position = 0;
    }

    protected void close() {
        cursor.close();
    }

    @Override
    public E next() {
        E item = mapper.map(cursor);
        cursor.moveToNext();
        position++;
        return item;
    }

    /**
     * The cursor ends up closed either way: readNext closes it after one row, and hasNext closes
     * it when there are no rows.
     */
    public E nextOrNull() {
        if (this.hasNext()) return readNext();
        return null;
    }

    /**
     * Returns itself, so an instance can be iterated only once.
     */
    @Override
    public Iterator<E> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        if (cursor == null) return false;
        boolean next = !cursor.isAfterLast();
        if (!next) close();
        return next;
    }

    public E readNext() {
        E item = mapper.map(cursor);
        cursor.moveToNext();
        position++;
        close();
        return item;
    }

    public List<E> readAll() {
        List<E> items = new ArrayList<>();
        while (hasNext()) {
            items.add(next());
        }
        return items;
    }

    @Override
    public void remove() {
        // no-op
    }
}
