/*
 * Builds a PointOfInterest from one JSON record of a sync feed, adding the major category and the
 * list of other category ids as raw integers. The constructor parses the action first. A delete
 * keeps only the id and the action, while any other record fills the inherited fields through
 * JsonUtil. Its parcel form writes a fixed subset of the fields, then the category id list.
 */
package nz.co.zenteto.data_and_sync.entity.poi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import nz.co.zenteto.data_and_sync.sync.PollJob.ChangeType;
import nz.co.zenteto.util.JsonArrayIterator;
import nz.co.zenteto.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class which represents real poi retrieved from external source.
 */
public class PointOfInterestSync extends PointOfInterest implements Parcelable {

	/**
	 * Raw id taken from "category_major".
	 */
	private int categoryMajor;
	private List<Integer> categoryOthers;

	public PointOfInterestSync() {
	}

	/**
	 * Creates an empty list on demand, so callers always get a non-null list, even after
	 * setCategoryOthers(null).
	 */
	public List<Integer> getCategoryOthers() {
		if (categoryOthers == null) {
			categoryOthers = new ArrayList<>();
		}
		return categoryOthers;
	}

	public int getCategoryMajor() {
		return categoryMajor;
	}

	public void setCategoryOthers(List<Integer> categoryOthers) {
		this.categoryOthers = categoryOthers;
	}

	public void setCategoryMajor(int categoryMajor) {
		this.categoryMajor = categoryMajor;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.getPoiId2());
		dest.writeString(this.getName());
		dest.writeDouble(this.getLongitude());
		dest.writeDouble(this.getLatitude());
		dest.writeString(this.getContactEmail());
		dest.writeString(this.getContactMobile());
		dest.writeString(this.getContactPhone());
		dest.writeString(this.getAddress());
		dest.writeString(this.getHours());
		dest.writeString(this.getFees());
		dest.writeString(this.getDetailsEn());
		dest.writeString(this.getComment());
		dest.writeInt(this.getCategoryMajor());
		dest.writeList(this.getCategoryOthers());
	}

	public PointOfInterestSync(Parcel in) {
	}

	public static final Parcelable.Creator<PointOfInterestSync> CREATOR = new Parcelable.Creator<PointOfInterestSync>() {
		public PointOfInterestSync createFromParcel(Parcel source) {
			return new PointOfInterestSync(source);
		}

		public PointOfInterestSync[] newArray(int size) {
			return new PointOfInterestSync[size];
		}
	};

	public PointOfInterestSync(JSONObject poiObject) throws JSONException {
		// The action is parsed first because it decides whether the rest of the record is read.
		parseSyncAction(JsonUtil.optString(poiObject, "action"));
		this.setPoiId2(JsonUtil.optLong(poiObject, "_id"));

		// Example: {"action":"delete","_id":42} gives id 42 with DELETE, and every other field
		// keeps its default.
		if (getSyncAction() != ChangeType.DELETE) {
			this.setIconId(JsonUtil.optInt(poiObject, "poi_icon_id"));
			this.setLatitude(JsonUtil.optDouble(poiObject, "latitude"));
			this.setLongitude(JsonUtil.optDouble(poiObject, "longitude"));
			this.setPriority(JsonUtil.optDouble(poiObject, "priority"));
			this.setName(JsonUtil.optString(poiObject, "name"));
			this.setContactEmail(JsonUtil.optString(poiObject, "contact_email_address"));
			this.setContactMobile(JsonUtil.optString(poiObject, "contact_mobile_number"));
			this.setContactPhone(JsonUtil.optString(poiObject, "contact_phone_number"));

			this.setAddress(JsonUtil.optString(poiObject, "address"));
			this.setHours(JsonUtil.optString(poiObject, "hours"));
			this.setFees(JsonUtil.optString(poiObject, "fees"));

			this.setDetailsEn(JsonUtil.optString(poiObject, "details_en"));
			this.setDetailsFr(JsonUtil.optString(poiObject, "details_fr"));
			this.setDetailsDe(JsonUtil.optString(poiObject, "details_de"));
			this.setDetailsZh(JsonUtil.optString(poiObject, "details_zh"));
			this.setDirections(JsonUtil.optString(poiObject, "directions"));
			this.setComment(JsonUtil.optString(poiObject, "comment"));

			this.setWebsite(JsonUtil.optString(poiObject, "website"));
			this.setImage(JsonUtil.optString(poiObject, "image"));
			this.setRating(JsonUtil.optInt(poiObject, "rating"));
			this.setBegins(JsonUtil.optInt(poiObject, "begins"));
			this.setEnds(JsonUtil.optInt(poiObject, "ends"));
			this.setExpires(JsonUtil.optInt(poiObject, "expires"));
			this.setShowBookingLink(JsonUtil.optBoolean(poiObject, "show_booking_link"));

			this.setCategoryMajor(JsonUtil.optInt(poiObject, "category_major"));
			this.setShowContactDetails(JsonUtil.optBoolean(poiObject, "show_contact_details"));
			this.setCountryId(JsonUtil.optInt(poiObject, "country_id"));

			this.setShowSocialMediaLinks(JsonUtil.optBoolean(poiObject, "show_social_media_links"));
			this.setFacebookUrl(JsonUtil.optString(poiObject, "facebook_url"));
			this.setTwitterUrl(JsonUtil.optString(poiObject, "twitter_url"));
			this.setInstagramUrl(JsonUtil.optString(poiObject, "instagram_url"));

			this.setLocality(JsonUtil.optString(poiObject, "locality"));

			// Collects each element of "category_others" in array order into a new list, which
			// replaces any earlier list.
			List<Integer> otherCategories = new ArrayList<>();
			JsonArrayIterator<Integer> otherCategoriesIt = new JsonArrayIterator<>(JsonUtil.optJsonArray(poiObject, "category_others"));
			otherCategoriesIt.iterator();
			while (otherCategoriesIt.hasNext()) {
				otherCategories.add(otherCategoriesIt.next());
			}
			this.setCategoryOthers(otherCategories);

			// When the key is absent the setter is skipped, so the directory id keeps its default.
			if (poiObject.has("nzmca_directory_id")) {
				this.setNzmcaDirectoryId(JsonUtil.optInt(poiObject, "nzmca_directory_id"));
			}

			this.setShowTripAdvisor(JsonUtil.optBoolean(poiObject, "show_trip_advisor"));

			// Both keys must be present. If either is missing, neither video field is set, and
			// hasProfileVideo then returns false.
			if (poiObject.has("show_profile_video") && poiObject.has("profile_video_url")) {
				this.setShowProfileVideo(JsonUtil.optBoolean(poiObject, "show_profile_video"));
				this.setProfileVideoUrl(JsonUtil.optString(poiObject, "profile_video_url"));
			}

			this.setFeatured(JsonUtil.optBoolean(poiObject, "featured"));
			this.setRecommended(JsonUtil.optBoolean(poiObject, "recommended"));

			// Empty strings are stored as they are. getMaximumStay and getPromotion turn them into
			// null on read.
			this.setMaximumStay(JsonUtil.optString(poiObject, "maximum_stay"));
			this.setPromotionalText(JsonUtil.optString(poiObject, "promotional_text"));
			this.setShowMobileBookings(JsonUtil.optInt(poiObject, "show_mobile_bookings"));
		}
	}

	/**
	 * Returns the same value as getSyncAction.
	 */
	public ChangeType getAction() {
		return getSyncAction();
	}
}
