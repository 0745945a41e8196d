/*
 * Holds one comment on a point of interest in four language variants, plus a reply in the same
 * four, with a rating, photo id, author id, timestamp and a change type used in syncing. Instances
 * come from a server JSON object, from a local SyncItem through fromEntity, from a database row
 * filled through setters, or from a Parcel. writeToParcel and the Parcel constructor must keep the
 * same field order. Text getters trim values on read and leave the stored fields as they are.
 * equals and hashCode use commentId alone.
 */
package nz.co.zenteto.app_component.profile.comment;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import nz.co.zenteto.data_and_sync.entity.outbox.SyncItem;
import nz.co.zenteto.data_and_sync.sync.PollJob.ChangeType;
import nz.co.zenteto.util.JsonUtil;
import nz.co.zenteto.util.LocaleUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserComment implements Parcelable {

    /**
     * Lets Android rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Creator<UserComment> CREATOR = new Creator<UserComment>() {
        @Override
        public UserComment createFromParcel(Parcel in) {
            return new UserComment(in);
        }

        @Override
        public UserComment[] newArray(int size) {
            return new UserComment[size];
        }
    };
    /**
     * Stays 0 unless set; fromEntity never sets it, so all comments built that way are equal to
     * one another.
     */
    private long commentId;
    private long poiId;
    private long userId;
    private Date modified;
    private String commentTextEn;
    private String commentTextZh;
    private String commentTextDe;
    private String commentTextFr;
    private String replyTextEn;
    private String replyTextZh;
    private String replyTextDe;
    private String replyTextFr;
    private int rating;
    private long photoId;
    /**
     * Held as a string; getCommentLanguage turns it into a LocaleUtil.Language through valueOf.
     */
    private String commentTextLanguage;
    private String replyTextLanguage;
    /**
     * Null unless the JSON constructor or a Parcel sets it; the no-argument constructor and
     * fromEntity leave it null.
     */
    private ChangeType action;

    /**
     * Anything other than "update" or "delete", in any letter case and including an empty string,
     * maps to NEW, and so does a missing action (null).
     */
    private void parseAction(String actionString) {
        if ("update".equalsIgnoreCase(actionString)) {
            action = ChangeType.UPDATE;
        } else if ("delete".equalsIgnoreCase(actionString)) {
            action = ChangeType.DELETE;
        } else {
            action = ChangeType.NEW;
        }
    }

    /**
     * Builds a comment from a sync item stored on the device: the item's local id becomes poiId,
     * "comment_text" fills only the English text, "timestamp" the date and "rating" the rating,
     * while commentId, userId, languages and action stay unset.
     */
    public static UserComment fromEntity(SyncItem e) throws JSONException
    {
        JSONObject json = e.getJson();
        UserComment comment = new UserComment();
        comment.setPoiId(e.getLocalId());
        comment.setCommentTextEn(JsonUtil.optString(json, "comment_text"));
        comment.setModified(JsonUtil.optUnixDate(json, "timestamp"));
        comment.setRating(JsonUtil.optInt(json, "rating"));
        return comment;
    }

    public UserComment() {
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setReplyTextDe(String replyTextDe) {
        this.replyTextDe = replyTextDe;
    }

    public void setReplyTextEn(String replyTextEn) {
        this.replyTextEn = replyTextEn;
    }

    public void setReplyTextFr(String replyTextFr) {
        this.replyTextFr = replyTextFr;
    }

    public void setReplyTextLanguage(String replyTextLanguage) {
        this.replyTextLanguage = replyTextLanguage;
    }

    public long getPoiId() {
        return poiId;
    }

    public void setReplyTextZh(String replyTextZh) {
        this.replyTextZh = replyTextZh;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getCommentTextDe() {
        // Unlike the English getter, an empty or blank value comes back as "" rather than null.
        return commentTextDe == null ? null : commentTextDe.trim();
    }

    public String getCommentTextEn() {
        // Only an already empty string becomes null; the emptiness check runs before trimming, so
        // "  " returns "" and not null.
        return commentTextEn == null || commentTextEn.isEmpty() ? null : commentTextEn.trim();
    }

    public String getCommentTextFr() {
        return commentTextFr == null ? null : commentTextFr.trim();
    }

    public String getCommentTextLanguage() {
        return commentTextLanguage;
    }

    public String getCommentTextZh() {
        return commentTextZh == null ? null : commentTextZh.trim();
    }

    /**
     * Comments with the same commentId are equal even when their texts or action differ.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserComment that = (UserComment) o;

        return commentId == that.commentId;
    }

    @Override public int hashCode() {
        // Folds the long into an int: commentId 5 gives 5, and commentId 4294967297 (2^32 + 1) XOR
        // 1 gives 2^32, which casts to 0.
        return (int) (commentId ^ (commentId >>> 32));
    }

    public ChangeType getAction() {
        return action;
    }

    public Date getModified() {
        return modified;
    }

    public String getModifiedText() {
        // A missing date gives empty text instead of throwing.
        if (modified == null) return "";
        // A date-only format in the device's default locale, formatted in UTC so every device
        // shows the same calendar day for a stored instant.
        DateFormat df = DateFormat.getDateInstance();
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(modified);
    }

    public long getPhotoId() {
        return photoId;
    }

    public int getRating() {
        return rating;
    }

    public String getReplyTextDe() {
        return replyTextDe == null ? null : replyTextDe.trim();
    }

    public String getReplyTextEn() {
        return replyTextEn == null ? null : replyTextEn.trim();
    }

    public String getReplyTextFr() {
        return replyTextFr == null ? null : replyTextFr.trim();
    }

    public String getReplyTextLanguage() {
        return replyTextLanguage;
    }

    public LocaleUtil.Language getReplyLanguage() {
        // Enum.valueOf throws IllegalArgumentException for a string that is not an exact constant
        // name, and NullPointerException for null.
        return LocaleUtil.Language.valueOf(replyTextLanguage);
    }

    public LocaleUtil.Language getCommentLanguage() {
        return LocaleUtil.Language.valueOf(commentTextLanguage);
    }

    public String getReplyTextZh() {
        return replyTextZh == null ? null : replyTextZh.trim();
    }

    public long getUserId() {
        return userId;
    }

    public void setCommentTextDe(String commentTextDe) {
        this.commentTextDe = commentTextDe;
    }

    public void setCommentTextEn(String commentTextEn) {
        this.commentTextEn = commentTextEn;
    }

    public void setCommentTextFr(String commentTextFr) {
        this.commentTextFr = commentTextFr;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly; a new field has to go in
        // at the same position in both.
        dest.writeLong(commentId);
        dest.writeLong(poiId);
        dest.writeLong(userId);
        // -1 marks a null date, so a Date at exactly -1 ms would also read back as null.
        dest.writeLong(modified != null ? modified.getTime() : -1L);
        dest.writeString(commentTextEn);
        dest.writeString(commentTextZh);
        dest.writeString(commentTextDe);
        dest.writeString(commentTextFr);
        dest.writeString(replyTextEn);
        dest.writeString(replyTextZh);
        dest.writeString(replyTextDe);
        dest.writeString(replyTextFr);
        dest.writeInt(rating);
        dest.writeLong(photoId);
        dest.writeString(commentTextLanguage);
        dest.writeString(replyTextLanguage);
        // Stores the ordinal, with -1 for null; reading it back assumes ChangeType keeps the same
        // constant order on both sides.
        dest.writeInt(action == null ? -1 : action.ordinal());
    }

    public void setCommentTextLanguage(String commentTextLanguage) {
        this.commentTextLanguage = commentTextLanguage;
    }

    public void setCommentTextZh(String commentTextZh) {
        this.commentTextZh = commentTextZh;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    /**
     * The action is parsed first because a DELETE entry needs only the id; for
     * {"action":"DELETE","_id":7} the result has id 7, action DELETE, null texts and a null date.
     */
    public UserComment(final JSONObject json) throws JSONException {
        parseAction(JsonUtil.optString(json, "action"));
        setCommentId(JsonUtil.optLong(json, "_id"));
        if (getAction() != ChangeType.DELETE) {
            setCommentTextEn(JsonUtil.optString(json, "comment_text_en"));
            setCommentTextZh(JsonUtil.optString(json, "comment_text_zh"));
            setCommentTextDe(JsonUtil.optString(json, "comment_text_de"));
            setCommentTextFr(JsonUtil.optString(json, "comment_text_fr"));
            setReplyTextEn(JsonUtil.optString(json, "reply_text_en"));
            setReplyTextZh(JsonUtil.optString(json, "reply_text_zh"));
            setReplyTextDe(JsonUtil.optString(json, "reply_text_de"));
            setReplyTextFr(JsonUtil.optString(json, "reply_text_fr"));
            setModified(JsonUtil.optUnixDate(json, "modified"));
            setPoiId(JsonUtil.optLong(json, "poi_id"));
            setUserId(JsonUtil.optLong(json, "user_id"));
            setPhotoId(JsonUtil.optLong(json, "photo_id"));
            setRating(JsonUtil.optInt(json, "rating"));
            setCommentTextLanguage(JsonUtil.optString(json, "comment_text_language"));
            setReplyTextLanguage(JsonUtil.optString(json, "reply_text_language"));
        }
    }

    protected UserComment(Parcel in) {
        commentId = in.readLong();
        poiId = in.readLong();
        userId = in.readLong();
        long tmpModified = in.readLong();
        // Reverses the -1 marker written for a null date.
        modified = tmpModified == -1 ? null : new Date(tmpModified);
        commentTextEn = in.readString();
        commentTextZh = in.readString();
        commentTextDe = in.readString();
        commentTextFr = in.readString();
        replyTextEn = in.readString();
        replyTextZh = in.readString();
        replyTextDe = in.readString();
        replyTextFr = in.readString();
        rating = in.readInt();
        photoId = in.readLong();
        commentTextLanguage = in.readString();
        replyTextLanguage = in.readString();
        int tmpAction = in.readInt();
        // Indexes values() by the stored ordinal, turning -1 back into null.
        action = tmpAction == -1 ? null : ChangeType.values()[tmpAction];
    }

    public long getCommentId() {
        return commentId;
    }
}
