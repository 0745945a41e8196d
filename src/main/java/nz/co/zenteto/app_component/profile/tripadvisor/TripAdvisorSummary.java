/*
 * Holds the overall TripAdvisor data for a point of interest: the page URL, the rating image URL,
 * the review-form URL, the total review count and the parsed reviews. The JSON constructor reads
 * each field through JsonUtil. It builds the review list with parseReviews, which never returns
 * null, so getReviews is non-null after construction. The rating is read but not stored.
 * TripAdvisorFragment uses only the getters to fill its views and links.
 */
package nz.co.zenteto.app_component.profile.tripadvisor;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenteto.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TripAdvisor summary model
 *
 */
public class TripAdvisorSummary {

    private String url;
    private String ratingImageUrl;
    /**
     * TripAdvisorFragment shows its comment button only when this is non-null and non-empty.
     */
    private String reviewUrl;
    /**
     * Taken as the server sends it. It does not depend on how many reviews parsed, so 120 can sit
     * beside a list of 5.
     */
    private int totalReviews;

    /**
     * Set only from parseReviews in the constructor, so it is never null afterwards.
     */
    private List<TripAdvisorReview> reviews;

    public TripAdvisorSummary(JSONObject object) throws JSONException {
        setUrl(JsonUtil.optString(object, "url"));
        setRating(JsonUtil.optFloat(object, "rating"));
        setRatingImageUrl(JsonUtil.optString(object, "rating_image_png"));
        setTotalReviews(JsonUtil.optInt(object, "total_reviews"));
        setReviews(parseReviews(JsonUtil.optJsonArray(object, "reviews")));
        setReviewUrl(JsonUtil.optString(object, "review_url"));
    }

    /**
     * Entries that throw JSONException are skipped, so the list can be shorter than the array and
     * than getTotalReviews(). A null array gives an empty list.
     */
    private List<TripAdvisorReview> parseReviews(JSONArray array) {
        List<TripAdvisorReview> list = new ArrayList<>();
        if (array == null) {
            return list;
        }

        for (int i = 0; i < array.length(); i++) {
            try {
                // getJSONObject throws for an element that is not an object, so such an element is
                // skipped in the same way as a review that fails to parse.
                list.add(new TripAdvisorReview(array.getJSONObject(i)));
            } catch (JSONException e) {
            }
        }
        return list;
    }

    public List<TripAdvisorReview> getReviews() {
        return reviews;
    }

    public String getUrl() {
        return url;
    }

    public String getRatingImageUrl() {
        return ratingImageUrl;
    }

    public String getReviewUrl() {
        return reviewUrl;
    }

    public int getTotalReviews() {
        return totalReviews;
    }

    public void setReviews(List<TripAdvisorReview> reviews) {
        this.reviews = reviews;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setRating(float rating) {
        // Not stored.
    }

    public void setRatingImageUrl(String ratingImageUrl) {
        this.ratingImageUrl = ratingImageUrl;
    }

    public void setReviewUrl(String reviewUrl) {
        this.reviewUrl = reviewUrl;
    }

    public void setTotalReviews(int totalReviews) {
        this.totalReviews = totalReviews;
    }
}
