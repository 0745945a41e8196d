/*
 * Records in the user-data database which filter categories are linked to each category, as
 * category_id to filter_category_id rows. Writes replace a category's whole set of links in one
 * transaction. Reads either return the raw filter ids or resolve each id through CategoryDao
 * against the POI database.
 */
package nz.co.zenteto.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import nz.co.zenteto.dao.base.BaseDao;
import nz.co.zenteto.dao.base.CursorIterator;
import nz.co.zenteto.dao.base.RowMapper;
import nz.co.zenteto.database.UserDataHelper;
import nz.co.zenteto.data_and_sync.entity.SyncEntity;

public class CategoryFilterDao extends BaseDao {
    private String[] columns = new String[]{"category_id", "filter_category_id"};

    public CategoryFilterDao(Context context) {
        super(context, UserDataHelper.getInstance(context));
    }

    private ContentValues toContentValues(int categoryId, SyncEntity filterCat) {
        ContentValues values = new ContentValues();
        values.put("category_id", categoryId);
        values.put("filter_category_id", filterCat.getTypeId());
        return values;
    }

    private void deleteByCategory(int categoryId) {
        delete("category_filter", "category_id = ?", String.valueOf(categoryId));
    }

    public int countByCategoryId(int categoryId) {
        // COUNT always yields exactly one row, so moveToFirst never lands on an empty cursor; the
        // finally block closes the cursor even if reading fails.
        Cursor cursor = rawQuery("SELECT COUNT(category_id) as count FROM category_filter WHERE category_id = ?",
                String.valueOf(categoryId));
        try {
            cursor.moveToFirst();
            return getInt(cursor, "count");
        } finally {
            cursor.close();
        }
    }

    public int countForCategory(SyncEntity category) {
        // Same count as countByCategoryId, keyed by the entity's type id.
        Cursor cursor = rawQuery("SELECT COUNT(category_id) as count FROM category_filter WHERE category_id = ?",
                String.valueOf(category.getTypeId()));
        try {
            cursor.moveToFirst();
            return getInt(cursor, "count");
        } finally {
            cursor.close();
        }
    }

    public List<Integer> getFilterIds(SyncEntity category) {
        QueryBuilder qb = new QueryBuilder();
        qb.setTable("category_filter");
        qb.setColumns(columns);
        qb.setSelection("category_id = ?");
        qb.setSelectionArgs(String.valueOf(category.getTypeId()));

        CursorIterator<Integer> it = new CursorIterator<>(query(qb), new RowMapper<Integer>() {
            @Override
            public Integer map(Cursor cursor) {
                return getInt(cursor, "filter_category_id");
            }
        });
        return it.readAll();
    }

    public List<SyncEntity> getFilterCategories(int categoryId) {
        QueryBuilder qb = new QueryBuilder();
        qb.setTable("category_filter");
        qb.setColumns(columns);
        qb.setSelection("category_id = ?");
        qb.setSelectionArgs(String.valueOf(categoryId));

        // Each row builds a new CategoryDao and queries the cat table, so n links cost n lookups.
        // Ids 0, -1 and -2 become presets, and an id missing from cat yields what getCategoryById
        // returns when there is no row.
        CursorIterator<SyncEntity> it = new CursorIterator<>(query(qb), new RowMapper<SyncEntity>() {
            @Override
            public SyncEntity map(Cursor cursor) {
                return new CategoryDao(getContext())
                        .getCategoryById(getInt(cursor, "filter_category_id"));
            }
        });
        return it.readAll();
    }

    public void replaceFilters(int categoryId, List<SyncEntity> filters) {
        // The delete and the inserts sit inside one transaction, so the new set replaces the old
        // one as a unit; an empty list leaves the category with no links.
        beginTransaction();
        deleteByCategory(categoryId);
        for (SyncEntity filter : filters) {
            insert("category_filter", toContentValues(categoryId, filter));
        }
        setTransactionSuccessful();
        endTransaction();
    }
}
