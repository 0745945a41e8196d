/*
 * Stores and reads UserComment rows in the user_comment table of the POI database, and parses
 * comment arrays from JSON. toContentValues writes rows, and map reads them; the DAO passes itself
 * to CursorIterator as the RowMapper for map. Both seed the inherited converter with the comment
 * id and then pass every text column through the inherited decrypt or encrypt helper, so a comment
 * uses the same seed in both directions. Ids, rating, date and language columns are stored as
 * plain values. getById reads through UserInputDao instead of this table.
 */
package nz.co.zenteto.app_component.profile.comment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenteto.data_and_sync.entity.outbox.SyncItem;
import nz.co.zenteto.dao.UserInputDao;
import nz.co.zenteto.dao.base.BaseDao;
import nz.co.zenteto.dao.base.CursorIterator;
import nz.co.zenteto.dao.base.RowMapper;
import nz.co.zenteto.database.PoiDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class UserCommentDao extends BaseDao implements RowMapper<UserComment> {

    public UserCommentDao(final Context context) {
        super(context, PoiDatabaseHelper.getInstance(context));
    }

    /**
     * Precondition: getModified() must be non-null, because the division below calls getTime on
     * it; the converter has to be seeded before any text column is converted.
     */
    private ContentValues toContentValues(UserComment userComment) {
        ContentValues cv = new ContentValues();
        converter.setSeed(userComment.getCommentId());
        cv.put("_id", userComment.getCommentId());
        // stored as Unix time in seconds
        cv.put("modified", userComment.getModified().getTime() / 1000);
        cv.put("poi_id", userComment.getPoiId());
        cv.put("user_id", userComment.getUserId());
        cv.put("photo_id", userComment.getPhotoId());
        cv.put("rating", userComment.getRating());
        cv.put("comment_text_en", decrypt(userComment.getCommentTextEn()));
        cv.put("comment_text_zh", decrypt(userComment.getCommentTextZh()));
        cv.put("comment_text_de", decrypt(userComment.getCommentTextDe()));
        cv.put("comment_text_fr", decrypt(userComment.getCommentTextFr()));
        cv.put("reply_text_en", decrypt(userComment.getReplyTextEn()));
        cv.put("reply_text_zh", decrypt(userComment.getReplyTextZh()));
        cv.put("reply_text_de", decrypt(userComment.getReplyTextDe()));
        cv.put("reply_text_fr", decrypt(userComment.getReplyTextFr()));
        cv.put("comment_text_language", userComment.getCommentTextLanguage());
        cv.put("reply_text_language", userComment.getReplyTextLanguage());
        return cv;
    }

    public void saveComment(UserComment userComment) {
        // Writes every column, including _id, so the row's key is the comment's commentId.
        insertOrReplace("user_comment", toContentValues(userComment));
    }

    public void deleteComment(UserComment comment) {
        // Removes the row by commentId alone; the other fields of the argument are ignored.
        delete("user_comment", "_id=?", String.valueOf(comment.getCommentId()));
    }

    /**
     * All comments for one POI, newest modified first, each row built through map.
     */
    public List<UserComment> getCommentsByPoi(long poiId) {
        QueryBuilder qb = new QueryBuilder();
        qb.setTable("user_comment");
        qb.setColumns(COLUMNS);
        qb.setSelection("poi_id=?");
        qb.setSelectionArgs(String.valueOf(poiId));
        qb.setOrderBy("modified DESC");
        return new CursorIterator<UserComment>(query(qb), this).readAll();
    }

    /**
     * The id is passed to getCommentForPoi, so it is used as a POI id. Any exception, including a
     * missing item or bad JSON, is swallowed and gives null.
     */
    public UserComment getById(long id) {
        UserComment comment = null;
        try {
            SyncItem si = (new UserInputDao(getContext())).getCommentForPoi(id);
            comment = UserComment.fromEntity(si);
        } catch (Exception e) {
        }
       return comment;
    }

    /**
     * An instance field, so it is set when the DAO is constructed, before any query can use it.
     */
    private String[] COLUMNS = {
            "_id",
            "poi_id",
            "user_id",
            "modified",
            "comment_text_en",
            "comment_text_de",
            "comment_text_fr",
            "comment_text_zh",
            "reply_text_en",
            "reply_text_de",
            "reply_text_fr",
            "reply_text_zh",
            "rating",
            "photo_id",
            "comment_text_language",
            "reply_text_language",
    };

    @Override
    public UserComment map(Cursor cursor) {
        // The seed comes from the row's _id before any text column is read, matching the seed
        // toContentValues used when the row was written.
        converter.setSeed(getLong(cursor, "_id"));
        UserComment userComment = new UserComment();
        userComment.setCommentTextEn(encrypt(getString(cursor, "comment_text_en")));
        userComment.setCommentTextZh(encrypt(getString(cursor, "comment_text_zh")));
        userComment.setCommentTextDe(encrypt(getString(cursor, "comment_text_de")));
        userComment.setCommentTextFr(encrypt(getString(cursor, "comment_text_fr")));
        userComment.setReplyTextEn(encrypt(getString(cursor, "reply_text_en")));
        userComment.setReplyTextZh(encrypt(getString(cursor, "reply_text_zh")));
        userComment.setReplyTextDe(encrypt(getString(cursor, "reply_text_de")));
        userComment.setReplyTextFr(encrypt(getString(cursor, "reply_text_fr")));

        userComment.setCommentId(getLong(cursor, "_id"));
        userComment.setModified(getUnixDate(cursor, "modified"));
        userComment.setPoiId(getLong(cursor, "poi_id"));
        userComment.setUserId(getLong(cursor, "user_id"));
        userComment.setPhotoId(getLong(cursor, "photo_id"));
        userComment.setRating(getInt(cursor, "rating"));
        userComment.setCommentTextLanguage(getString(cursor, "comment_text_language"));
        userComment.setReplyTextLanguage(getString(cursor, "reply_text_language"));
        return userComment;
    }

    public boolean existsForUserAndPoi(long userId, long poiId) {
        boolean ret = false;
        // COUNT always returns one row, so moveToFirst succeeds even with no match, and count is
        // then 0.
        Cursor c = rawQuery("SELECT COUNT(_id) as count from user_comment where user_id =? AND poi_id = ?", new String[]{String.valueOf(userId), String.valueOf(poiId)});
        try {
            c.moveToFirst();
            int count = getInt(c, "count");
            ret = count > 0;
        } finally {
            // Closing in finally frees the cursor even when reading the count throws.
            c.close();
        }
        return ret;
    }

    /**
     * Linear scan that returns true at the first match and false for an empty list.
     */
    public static boolean containsUserId(long userId, List<UserComment> commentList) {
        for (UserComment uc : commentList) {
            if (uc.getUserId() == userId) return true;
        }
        return false;
    }

    /**
     * Any JSONException throws away the items already parsed and returns null, so callers must
     * handle null; an empty array gives an empty list.
     */
    public List<UserComment> parseComments(JSONArray jsonArr) {
        try {
            List<UserComment> commentList = new ArrayList<>();
            for (int i = 0; i < jsonArr.length(); i++) {
                UserComment userComment = new UserComment(jsonArr.getJSONObject(i));
                commentList.add(userComment);
            }
            return commentList;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
