/*
 * Holds one TripAdvisor review for display: its link, title, text, rating image URL and date. The
 * JSON constructor maps url, comment_title, comment_text, rating_image_png and date onto fields
 * through JsonUtil. It also reads username and rating, but their setters discard the values, so
 * nothing can read them back. The no-argument constructor leaves every field null.
 */
package nz.co.zenteto.app_component.profile.tripadvisor;

import java.util.Date;

import nz.co.zenteto.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TripAdvisor review model
 */
public class TripAdvisorReview {

    private String url;
    private String title;
    private String comment;
    private String ratingImageUrl;
    private Date date;

    public TripAdvisorReview() {
    }

    public String getComment() {
        return comment;
    }

    public Date getDate() {
        return date;
    }

    public String getRatingImageUrl() {
        return ratingImageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setRating(float rating) {
        // Not stored.
    }

    public void setRatingImageUrl(String ratingImageUrl) {
        this.ratingImageUrl = ratingImageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUsername(String username) {
        // Not stored.
    }

    /**
     * A JSONException from any of these reads propagates. TripAdvisorSummary.parseReviews catches
     * it and skips the entry.
     */
    public TripAdvisorReview(JSONObject object) throws JSONException {
        setUrl(JsonUtil.optString(object, "url"));
        setUsername(JsonUtil.optString(object, "username"));
        // The title comes from comment_title and the text from comment_text, not from fields named
        // title or comment.
        setTitle(JsonUtil.optString(object, "comment_title"));
        setComment(JsonUtil.optString(object, "comment_text"));
        setRating(JsonUtil.optFloat(object, "rating"));
        setRatingImageUrl(JsonUtil.optString(object, "rating_image_png"));
        setDate(JsonUtil.parseDateMillis(object, "date"));
    }
}
