/*
 * Reads and writes the cat table of the POI database as SyncEntity objects, and reads the poicat
 * join for a POI's categories. Groups of categories are picked by bit masks on the flags column
 * and sorted by coef descending. The hierarchy comes from parent__id and is walked recursively,
 * both to build child lists in the tree and to collect descendant ids when deciding which filter
 * categories apply. Ids 0, -1 and -2 never reach the database; they map to preset categories from
 * FilterPresets.
 */
package nz.co.zenteto.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenteto.IntegerIds;
import nz.co.zenteto.dao.base.BaseDao;
import nz.co.zenteto.dao.base.CursorIterator;
import nz.co.zenteto.dao.base.RowMapper;
import nz.co.zenteto.database.PoiDatabaseHelper;
import nz.co.zenteto.data_and_sync.entity.SyncEntity;
import nz.co.zenteto.util.FilterPresets;
import nz.co.zenteto.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDao extends BaseDao implements RowMapper<SyncEntity> {

    /**
     * Projection for the cat queries; it lacks "major", which only the poicat join in
     * getCategoriesForPoi supplies.
     */
    private String[] columns = new String[]{"_id", "parent__id", "menu_icon_id", "display",
            "display_full", "display_full_de", "display_full_fr", "display_full_zh", "subtitle",
            "subtitle_de", "subtitle_fr", "subtitle_zh", "cat_ad", "cat_image", "flags", "custom",
            "major_color", "coef"};

    public CategoryDao(Context context) {
        super(context, PoiDatabaseHelper.getInstance(context));
    }

    /**
     * Depth-first walk that appends each child id before that child's own descendants and leaves
     * parentId itself out; e.g. if 10 has children 11 and 12, and 11 has child 13, the result is
     * [11, 13, 12]. A child with flag bit 32 set is skipped together with its whole subtree,
     * because getChildCategories filters it out. The walk relies on parent__id links having no
     * cycle, as it keeps no visited set.
     */
    private List<Integer> collectDescendantIds(int parentId, List<Integer> ids) {
        List<SyncEntity> children = getChildCategories(parentId);
        for (SyncEntity child : children) {
            ids.add(child.getTypeId());
            collectDescendantIds(child.getTypeId(), ids);
        }
        return ids;
    }

    private List<SyncEntity> getCategoriesByFlags(int flags) {
        QueryBuilder qb = new QueryBuilder();
        qb.setTable("cat");
        qb.setColumns(columns);
        // A row matches when its flags share any bit with the mask; e.g. flags 5 matches masks 1
        // and 4 but not 2.
        qb.setSelection("flags&?");
        qb.setSelectionArgs(String.valueOf(flags));
        qb.setOrderBy("coef DESC");

        return new CursorIterator<>(query(qb), this).readAll();
    }

    private List<SyncEntity> loadCategoryTree() {
        QueryBuilder qb = new QueryBuilder();
        qb.setTable("cat");
        qb.setColumns(columns);
        qb.setSelection("flags&?");
        qb.setSelectionArgs(String.valueOf(1024));
        qb.setOrderBy("coef DESC");

        // The anonymous mapper passes itself to the child iterator, so every selectable child also
        // has its own children loaded. This builds the full subtree under each top-level category
        // that has bit 1024. Unlike getChildCategories, this child query does not exclude bit 32.
        return new CursorIterator<>(query(qb), new RowMapper<SyncEntity>() {
            @Override
            public SyncEntity map(Cursor cursor) {
                SyncEntity cat = toCategory(cursor);
                if (cat.isSelectable()) {
                    QueryBuilder qb = new QueryBuilder();
                    qb.setTable("cat");
                    qb.setColumns(columns);
                    qb.setSelection("parent__id = ?");
                    qb.setSelectionArgs(String.valueOf(cat.getTypeId()));
                    qb.setOrderBy("coef DESC");

                    CursorIterator<SyncEntity> childrenIter = new CursorIterator<>(query(qb), this);
                    cat.setChildren(childrenIter.readAll());
                }
                return cat;
            }
        }).readAll();
    }

    private SyncEntity toCategory(Cursor cursor) {
        SyncEntity category = new SyncEntity();
        category.setTypeId(getInt(cursor, "_id"));
        category.setParentId(getInt(cursor, "parent__id"));
        category.setMenuIconId(getInt(cursor, "menu_icon_id"));
        category.setDisplay(getString(cursor, "display"));
        category.setDisplayFull(getString(cursor, "display_full"));
        category.setDisplayFullDe(getString(cursor, "display_full_de"));
        category.setDisplayFullFr(getString(cursor, "display_full_fr"));
        category.setDisplayFullZh(getString(cursor, "display_full_zh"));
        category.setSubtitle(getString(cursor, "subtitle"));
        category.setSubtitleDe(getString(cursor, "subtitle_de"));
        category.setSubtitleFr(getString(cursor, "subtitle_fr"));
        category.setSubtitleZh(getString(cursor, "subtitle_zh"));
        category.setCatAd(getString(cursor, "cat_ad"));
        category.setCatImage(getString(cursor, "cat_image"));
        category.setFlags(getInt(cursor, "flags"));
        category.setCustomData(getJSONObject(cursor, "custom"));
        category.setCoef(getInt(cursor, "coef"));

        // Only rows from getCategoriesForPoi carry "major"; for rows from other queries, enabled
        // keeps the SyncEntity default.
        if (hasColumn(cursor, "major")) {
            category.setEnabled(getBoolean(cursor, "major"));
        }

        category.setMajorColor(getString(cursor, "major_color"));

        return category;
    }

    private List<SyncEntity> getChildCategories(int parentId) {
        QueryBuilder qb = new QueryBuilder();
        qb.setTable("cat");
        qb.setColumns(columns);
        qb.setSelection("parent__id = ? AND flags&? = 0");
        qb.setSelectionArgs(String.valueOf(parentId), String.valueOf(32));
        qb.setOrderBy("coef DESC");

        return new CursorIterator<>(query(qb), this).readAll();
    }

    public ContentValues toContentValues(SyncEntity cat) {
        ContentValues values = new ContentValues();
        values.put("_id", cat.getTypeId());
        values.put("parent__id", cat.getParentId());
        values.put("menu_icon_id", cat.getMenuIconId());
        values.put("display", cat.getDisplay());
        values.put("display_full", cat.getDisplayFull());
        values.put("display_full_zh", cat.getDisplayFullZh());
        values.put("display_full_de", cat.getDisplayFullDe());
        values.put("display_full_fr", cat.getDisplayFullFr());
        values.put("subtitle", cat.getSubtitle());
        values.put("subtitle_de", cat.getSubtitleDe());
        values.put("subtitle_fr", cat.getSubtitleFr());
        values.put("subtitle_zh", cat.getSubtitleZh());
        values.put("cat_ad", cat.getCatAd());
        values.put("cat_image", cat.getCatImage());
        values.put("flags", cat.getFlags());
        // A missing custom object is stored as an empty string rather than SQL NULL, and
        // toCategory reads the column back through getJSONObject.
        values.put("custom", cat.getCustomData() == null ? "" : cat.getCustomData().toString());
        values.put("major_color", cat.getMajorColor());
        values.put("coef", cat.getCoef());
        return values;
    }

    public List<SyncEntity> getCategoriesForPoi(long poiId) {
        // Returns one row per poicat link; with no DISTINCT, a POI linked twice to the same
        // category gets that category twice.
        String query = "SELECT c.*, pc.major FROM cat AS c INNER JOIN poicat AS pc ON c._id = pc.cat__id "
                + " WHERE pc.poi__id = ? ORDER BY coef DESC";
        Cursor c = rawQuery(query, String.valueOf(poiId));
        return new CursorIterator<>(c, this).readAll();
    }

    public List<SyncEntity> fromJson(JSONArray array) {
        List<SyncEntity> objects = new ArrayList<>();
        // The try wraps the whole loop, so the first element that is not a JSON object ends
        // parsing, and the objects built before it are returned.
        try {
            for (int i = 0; i < array.length(); i++) {
                objects.add(new SyncEntity(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objects;
    }

    public SyncEntity getCategoryById(int id) {
        // Zero and the negative ids -1 and -2 are reserved for presets built in code; any other id
        // is looked up, and a missing row gives nextOrNull's result.
        if (id == 0) {
            return FilterPresets.createEverythingCategory();
        } else if (id == -1) {
            return FilterPresets.createNearbyDealsCategory();
        } else if (id == -2) {
            return FilterPresets.createMyFavouritesCategory();
        } else {

            QueryBuilder qb = new QueryBuilder();
            qb.setTable("cat");
            qb.setColumns(columns);
            qb.setSelection("_id=?");
            qb.setSelectionArgs(String.valueOf(id));

            CursorIterator<SyncEntity> it = new CursorIterator<>(query(qb), this);
            return it.nextOrNull();
        }
    }

    public SyncEntity getCustomCategory() {
        int id = getContext().getResources().getInteger(IntegerIds.customCategoryId);
        // A resource value of 0 means there is no custom category; any other id goes through
        // getCategoryById, including its preset ids.
        if (id == 0) return null;
        return getCategoryById(id);
    }

    public List<SyncEntity> getCategoriesForFilter(int categoryId) {

        List<SyncEntity> filterCategories = getCategoriesByFlags(4096);
        // Removals go to this copy, so the list being iterated is not modified mid-loop.
        List<SyncEntity> filtered = new ArrayList<>(filterCategories);

        // A filter category without custom data is always kept. With "for_cats", it stays only if
        // categoryId is a strict descendant of every listed id; e.g. for_cats [10, 20] with
        // categoryId 13 under 10 only removes it, because 20's subtree lacks 13. A categoryId
        // equal to a listed id also removes it, since the descendant list leaves the root out.
        for (SyncEntity entity : filterCategories) {
            JSONObject customData = entity.getCustomData();
            if (customData != null) {
                List<Integer> forCats = new ArrayList<>();
                try {
                    // customData.get throws JSONException when "for_cats" is absent; the catch
                    // then leaves forCats empty, and the filter is kept.
                    if (customData.get("for_cats") instanceof JSONArray) {
                        JSONArray forCatsArray = JsonUtil.optJsonArray(customData, "for_cats");
                        for (int i = 0; i < forCatsArray.length(); i++) {
                            forCats.add(forCatsArray.getInt(i));
                        }
                    } else {
                        forCats.add(JsonUtil.optInt(customData, "for_cats"));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                for (int catId : forCats) {
                    List<Integer> descendantIds = collectDescendantIds(catId, new ArrayList<Integer>());
                    if (!descendantIds.contains(categoryId)) {
                        filtered.remove(entity);
                    }
                }
            }
        }

        return filtered;
    }

    public List<SyncEntity> getMainCategories() {
        // Main categories are those with flag bit 1; secondary ones use bit 2 in the same way.
        return getCategoriesByFlags(1);
    }

    public List<SyncEntity> getCategoryTree() {
        return loadCategoryTree();
    }

    public List<SyncEntity> getCategoriesWithDefaults() {
        // The tree comes back in coef order, and the presets go in front of it: nearby deals, my
        // favourites, everything, then the tree. A custom category, when configured, is inserted
        // at index 0, ahead of all of them.
        List<SyncEntity> categories = getCategoryTree();

        // nearby deals
        categories.add(0, FilterPresets.createNearbyDealsCategory());

        // my favourites
        categories.add(1, FilterPresets.createMyFavouritesCategory());

        // everything
        categories.add(2, FilterPresets.createEverythingCategory());

        // custom category
        if (getCustomCategory() != null) {
            categories.add(0, getCustomCategory());
        }

        return categories;
    }

    public List<SyncEntity> getSecondaryCategories() {
        return getCategoriesByFlags(2);
    }

    @Override
    public SyncEntity map(Cursor cursor) {
        return toCategory(cursor);
    }

    public void saveCategory(SyncEntity category) {
        insertOrReplace("cat", toContentValues(category));
    }
}
