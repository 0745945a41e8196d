/*
 * Holds one point of interest's synced data (position, contact details, per-language details,
 * booking, social and media flags) and answers display questions about it. Category lists are
 * loaded lazily from CategoryDao on first request and cached in fields, while some checks query
 * the database on every call. Deals come from DealDao and are linked back to this object. The
 * whole state round-trips through a Parcel in one fixed field order. Identity is the POI id alone.
 */
package nz.co.zenteto.data_and_sync.entity.poi;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import nz.co.zenteto.BoolIds;
import nz.co.zenteto.IntegerIds;
import nz.co.zenteto.api.ApiUrls;
import nz.co.zenteto.dao.CategoryDao;
import nz.co.zenteto.dao.DealDao;
import nz.co.zenteto.data_and_sync.entity.Deal;
import nz.co.zenteto.data_and_sync.entity.SyncEntity;
import nz.co.zenteto.data_and_sync.sync.PollJob.ChangeType;
import nz.co.zenteto.util.AppSettings;

public class PointOfInterest implements Parcelable {

	/**
	 * The only value compared by equals and hashCode, and the id passed to the category, deal and
	 * booking lookups.
	 */
	private long poiId;
	private int iconId;
	private double longitude;
	private double latitude;
	private double priority;
	private String name;
	private String address;
	private String hours;
	private String fees;
	private String detailsEn;
	private String detailsDe;
	private String detailsFr;
	private String detailsZh;
	private String directions;
	private String comment;
	private String website;
	private String image;
	private int rating;
	private int begins;
	private int ends;
	private int expires;
	private boolean active;
	private boolean showBookingLink;
	private int sortOrder;
	/**
	 * Set through parseSyncAction and null until then. It is parcelled as -1 when null.
	 */
	protected ChangeType syncAction;
	private String contactPhone;
	private String contactEmail;
	private String contactMobile;
	/**
	 * These three category fields are caches that loadCategories fills together. A null value
	 * means they have not been loaded yet.
	 */
	private SyncEntity primaryCategory;
	private List<SyncEntity> otherCategories;
	private List<SyncEntity> extraCategories;
	private boolean showContactDetails;
	private int countryId;
	private boolean showSocialMediaLinks;
	private String twitterUrl;
	private String instagramUrl;
	private String facebookUrl;

	private int nzmcaDirectoryId;
	private boolean showTripAdvisor;
	private boolean showProfileVideo;
	private String profileVideoUrl;
	/**
	 * Cache for getBestCategory, filled on its first call.
	 */
	private SyncEntity bestCategory;

	private boolean featured;
	private boolean recommended;

	private String bookingUrl;
	private String maximumStay;
	private String promotionalText;

	/**
	 * Bit mask. The low two bits (mask 3) turn on mobile booking and mask 4 marks driveway
	 * availability. For example, 6 gives 6&3=2, so booking is on, and 6&4=4, so the driveway is
	 * available.
	 */
	private int showMobileBookings;
	private String locality;

	public PointOfInterest() {
	}

	/**
	 * Queries CategoryDao on every call and caches nothing. loadCategories and hasAnyCategoryId
	 * both go through here.
	 */
	public List<SyncEntity> queryCategories(Context context) {
		return new CategoryDao(context).getCategoriesForPoi(getPoiId2());
	}

	/**
	 * Rebuilds all three caches from scratch. The flag-4 test comes first, so a facility never
	 * becomes primary even when it is enabled. Among enabled non-facility categories the last one
	 * wins, and earlier ones are dropped rather than moved to the other list. Example: A enabled,
	 * B flags 4, C disabled gives primary A, extras [B], others [C].
	 */
	private void loadCategories(Context context) {
		extraCategories = new ArrayList<>();
		otherCategories = new ArrayList<>();
		List<SyncEntity> poiCategories = queryCategories(context);

		for (SyncEntity poiCat : poiCategories) {
			if ((poiCat.getFlags() & 4) == 4) {
				extraCategories.add(poiCat);
			} else if (poiCat.isEnabled()) {
				primaryCategory = poiCat;
			} else {
				otherCategories.add(poiCat);
			}
		}
	}

	/**
	 * A null field means the categories are not loaded. When no enabled category exists, each call
	 * queries again and replaces the other two lists as well.
	 */
	public SyncEntity getPrimaryCategory(Context context) {
		if (primaryCategory == null) {
			loadCategories(context);
		}
		return primaryCategory;
	}

	public List<SyncEntity> getOtherCategories(Context context) {
		if (otherCategories == null) {
			loadCategories(context);
		}
		return otherCategories;
	}

	public List<SyncEntity> getFacilities(Context context) {
		if (extraCategories == null) {
			loadCategories(context);
		}
		return extraCategories;
	}

	public String getHours() {
		return hours;
	}

	public String getAddress() {
		return address;
	}

	public long getPoiId2() {
		return poiId;
	}

	public String getImage() {
		return image;
	}

	// Image url with the width and height placeholders filled in
	public String getSizedImageUrl() {
		// String.replace swaps every capital W, then every capital H, anywhere in the string.
		// Example: "img/W/H/p.jpg" becomes "img/800/600/p.jpg".
		return image.replace("W", "800").replace("H", "600");
	}

	public String getFees() {
		return fees;
	}

	public String getComment() {
		return comment;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setFees(String fees) {
		this.fees = fees;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public LatLng getLatLng() {
		return new LatLng(getLatitude(), getLongitude());
	}

	public Location getLocation() {
		// The provider name is only a label. Fields other than latitude and longitude stay at
		// their defaults.
		Location location = new Location("PointOfInterest");
		location.setLatitude(getLatitude());
		location.setLongitude(getLongitude());
		return location;
	}

	public String getDirections() {
		return directions;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getWebsite() {
		return website;
	}

	public void setDirections(String directions) {
		this.directions = directions;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public double getPriority() {
		return priority;
	}

	public int getIconId() {
		return iconId;
	}

	public ChangeType getSyncAction() {
		return syncAction;
	}

	public void setShowBookingLink(boolean showBookingLink) {
		this.showBookingLink = showBookingLink;
	}

	public boolean isShowBookingLink() {
		return showBookingLink;
	}

	public String getContactMobile() {
		return contactMobile;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public String getContactPhone() {
		return contactPhone;
	}

	public int getRating() {
		return rating;
	}

	public int getBegins() {
		return begins;
	}

	public int getExpires() {
		return expires;
	}

	public int getEnds() {
		return ends;
	}

	public String getName() {
		return name;
	}

	/**
	 * Matching ignores case, and any value other than update or delete, including an empty string
	 * or a missing action (null), is treated as NEW.
	 */
	protected void parseSyncAction(String syncAction) {
		if ("update".equalsIgnoreCase(syncAction)) {
			this.syncAction = ChangeType.UPDATE;
		} else if ("delete".equalsIgnoreCase(syncAction)) {
			this.syncAction = ChangeType.DELETE;
		} else {
			this.syncAction = ChangeType.NEW;
		}
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public void setContactMobile(String contactMobile) {
		this.contactMobile = contactMobile;
	}

	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public void setBegins(int begins) {
		this.begins = begins;
	}

	public void setEnds(int ends) {
		this.ends = ends;
	}

	public void setExpires(int expires) {
		this.expires = expires;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setPriority(double priority) {
		this.priority = priority;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setShowContactDetails(boolean showContactDetails) {
		this.showContactDetails = showContactDetails;
	}

	public boolean isShowContactDetails() {
		return showContactDetails;
	}

	/**
	 * Uses no instance state and returns false only for category ids 205 and 208.
	 */
	public boolean showsContacts(int categoryId) {
		return categoryId != 205 && categoryId != 208;
	}

	/**
	 * This and the other three details getters return "" in place of null.
	 */
	public String getDetailsDe() {
		return ((detailsDe == null) ? "" : detailsDe);
	}

	public String getDetailsEn() {
		return ((detailsEn == null) ? "" : detailsEn);
	}

	public String getDetailsFr() {
		return ((detailsFr == null) ? "" : detailsFr);
	}

	public String getDetailsZh() {
		return ((detailsZh == null) ? "" : detailsZh);
	}

	public void setDetailsEn(String detailsEn) {
		this.detailsEn = detailsEn;
	}

	public void setDetailsDe(String detailsDe) {
		this.detailsDe = detailsDe;
	}

	public void setDetailsFr(String detailsFr) {
		this.detailsFr = detailsFr;
	}

	public void setDetailsZh(String detailsZh) {
		this.detailsZh = detailsZh;
	}

	public int getCountryId() {
		return countryId;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	// The same values as above, under the names the screens use.
	public long getId() { return poiId; }
	public long getPoiId() { return poiId; }
	public String getPhone() { return contactPhone; }
	public String getSmsNumber() { return contactMobile; }
	public String getEmail() { return contactEmail; }
	/**
	 * The three social getters delegate to the url getters, so they never return null, unlike
	 * getPhone, getSmsNumber and getEmail.
	 */
	public String getFacebook() { return getFacebookUrl(); }
	public String getInstagram() { return getInstagramUrl(); }
	public String getTwitter() { return getTwitterUrl(); }
	public String getNotes() { return comment; }
	public String getOpeningHours() { return hours; }
	public String getDirectionsInfo() { return directions; }
	public int getDirectoryId() { return nzmcaDirectoryId; }
	public String getLocationName() { return locality; }
	/**
	 * Goes through getSizedImageUrl, so it returns the 800x600 form rather than the raw value of
	 * getImage.
	 */
	public String getImageUrl() { return getSizedImageUrl(); }
	public boolean hasContactDetails() { return showContactDetails; }
	public boolean hasSocialLinks() { return showSocialMediaLinks; }
	/** Menu icon of the category the POI was queried under (stored in sortOrder). */
	public int getCategoryId() { return sortOrder; }
	/** The POI's own (subcategory) icon id. */
	public int getSubcategoryId() { return iconId; }
	public SyncEntity getMainCategory(Context context) { return getPrimaryCategory(context); }
	public SyncEntity getCategory(Context context) { return getPrimaryCategory(context); }
	/**
	 * Uses hasAnyCategoryId, so facility categories count and the database is queried on each
	 * call.
	 */
	public boolean hasCategory(Context context, int categoryId) { return hasAnyCategoryId(context, categoryId); }

	/** The first of the POI's deals in range; null when it has none. */
	public Deal getActiveDeal(Context context) {
		// Relies on getDeals returning null instead of an empty list, so get(0) is reached only
		// when at least one deal exists. "First" follows the order DealDao returns.
		List<Deal> deals = getDeals(context);
		return deals == null ? null : deals.get(0);
	}

	/** The gallery is switched off for one category (resources) and the POI is in it. */
	public boolean isCategoryMatchingSetting(Context context) {
		// The boolean resource is checked first, and && skips the category query when it is false.
		return context.getResources().getBoolean(BoolIds.disableGalleryForCategory)
				&& hasAnyCategoryId(context, context.getResources().getInteger(IntegerIds.disabledGalleryCategory));
	}

	public void setPoiId2(long poiId) {
		this.poiId = poiId;
	}

	/**
	 * Runs a fresh query and matches any category, facilities included. hasCategoryId, by
	 * contrast, looks only at the cached primary and other categories.
	 */
	public boolean hasAnyCategoryId(Context context, int categoryId) {
		List<SyncEntity> categories = queryCategories(context);
		for (SyncEntity category : categories) {
			if (category.getTypeId() == categoryId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The primary and other categories are loaded on demand. A missing primary category does not
	 * match.
	 */
	private boolean hasCategoryId(Context context, int categoryId) {
		SyncEntity primary = getPrimaryCategory(context);
		if (primary != null && primary.getTypeId() == categoryId) {
			return true;
		}

		for (SyncEntity category : getOtherCategories(context)) {
			if (category.getTypeId() == categoryId) {
				return true;
			}
		}

		return false;
	}

	public boolean isInSelectedCategory(Context context) {
		// Returns false without touching the category caches when no category is selected.
		return AppSettings.hasSelectedCategory(context) && hasCategoryId(context, AppSettings.getSelectedCategoryId(context));
	}

	/**
	 * Starts from the primary category, then each other category with flag 0x10 overwrites it, so
	 * the last flagged one wins. Example: others [X flags 0x10, Y flags 0x11] gives Y, since
	 * 0x11&0x10=0x10. The result is cached, but a null result is computed again next time.
	 */
	public SyncEntity getBestCategory(Context context) {
		if (bestCategory == null) {
			bestCategory = getPrimaryCategory(context);
			for (SyncEntity category : getOtherCategories(context)) {
				if ((category.getFlags() & 0x10) == 16)
					bestCategory = category;
			}
		}
		return bestCategory;
	}

	public boolean isBookable(Context context) {
		// && binds tighter than ||, so mobile booking alone is enough. Otherwise all three must
		// hold: the booking link is shown, no category has id 173, and it is not the case that
		// isNzmcaApp is true and the primary type is 164. The primary category is fetched only
		// when isNzmcaApp is true.
		return isMobileBookingEnabled(context) ||
				isShowBookingLink() &&
				!hasAnyCategoryId(context, 173) &&
				   !(AppSettings.isNzmcaApp(context) &&
						   getPrimaryCategory(context).getTypeId() == 164);
	}

	public boolean isMobileBookingEnabled(Context context) {
		// A null context returns false before AppSettings is consulted.
		return context != null && AppSettings.hasMobileBookings(context) && (showMobileBookings & 3) != 0;
	}

	public boolean isShowSocialMediaLinks() {
		return showSocialMediaLinks;
	}

	public String getTwitterUrl() {
		return ((twitterUrl == null) ? "" : twitterUrl);
	}

	public String getInstagramUrl() {
		return ((instagramUrl == null) ? "" : instagramUrl);
	}

	public String getFacebookUrl() {
		return ((facebookUrl == null) ? "" : facebookUrl);
	}

	public boolean isShowTripAdvisor() {
		return showTripAdvisor;
	}

	public boolean hasProfileVideo() {
		// Needs the flag and a non-empty url. Either one missing gives false.
		return showProfileVideo && profileVideoUrl != null && !profileVideoUrl.isEmpty();
	}

	public String getProfileVideoUrl() {
		return profileVideoUrl;
	}

	public String getLocality() {
		return locality;
	}

	public int getNzmcaDirectoryId() {
		return nzmcaDirectoryId;
	}

	public List<Deal> getDeals(Context context) {
		// Gives each deal a back-reference to this POI. An empty result comes back as null, not as
		// an empty list.
		List<Deal> poiCategories = new DealDao(context).findInRangeByPoi(poiId);
		for (Deal deal : poiCategories) {
			deal.setVenue(this);
		}
		return (poiCategories.size() == 0) ? null : poiCategories;
	}

	/** Bit 4 of showMobileBookings: the POI's driveway spots can be booked. */
	public boolean hasDrivewayAvailability() {
		// Example: showMobileBookings 4 or 7 gives true, and 3 gives false.
		return (showMobileBookings & 4) != 0;
	}

	public boolean shouldShowNearby(Context context) {
		// Arrays.binarySearch needs the array in ascending order, so any id added here must keep
		// that order. The result is true only for these primary types when priority is below 1.
		int[] unrankedCategories = { 4, 5, 95, 108, 114, 125 };
		return Arrays.binarySearch(unrankedCategories, getPrimaryCategory(context).getTypeId()) >= 0 && this.priority < 1;
	}

	public void setPromotionalText(String promotionalText) {
		this.promotionalText = promotionalText;
	}

	/**
	 * An empty string is returned as null, so callers check only for null. getPromotion
	 * follows the same rule.
	 */
	public String getMaximumStay() {
		if (maximumStay == null || maximumStay.isEmpty()) {
			return null;
		} else {
			return maximumStay;
		}
	}

	public void setMaximumStay(String maximumStay) {
		this.maximumStay = maximumStay;
	}

	public void setShowProfileVideo(boolean showProfileVideo) {
		this.showProfileVideo = showProfileVideo;
	}

	public String getPromotion() {
		if (promotionalText == null || promotionalText.isEmpty()) {
			return null;
		} else {
			return promotionalText;
		}
	}

	public void setProfileVideoUrl(String profileVideoUrl) {
		this.profileVideoUrl = profileVideoUrl;
	}

	public int getShowMobileBookings() {
		return showMobileBookings;
	}

	public void setShowSocialMediaLinks(boolean showSocialMediaLinks) {
		this.showSocialMediaLinks = showSocialMediaLinks;
	}

	public void setLocality(String locality) {
		this.locality = locality;
	}

	public void setFacebookUrl(String facebookUrl) {
		this.facebookUrl = facebookUrl;
	}

	public boolean isRecommended() {
		return recommended;
	}

	public void setTwitterUrl(String twitterUrl) {
		this.twitterUrl = twitterUrl;
	}

	public void setShowTripAdvisor(boolean showTripAdvisor) {
		this.showTripAdvisor = showTripAdvisor;
	}

	public void setInstagramUrl(String instagramUrl) {
		this.instagramUrl = instagramUrl;
	}

	public boolean isFeatured() {
		return featured;
	}

	public void setNzmcaDirectoryId(int nzmcaDirectoryId) {
		this.nzmcaDirectoryId = nzmcaDirectoryId;
	}

	public void setBookingUrl(String bookingUrl) {
		this.bookingUrl = bookingUrl;
	}

	public void setFeatured(boolean featured) {
		this.featured = featured;
	}

	public String getBookingUrl() {
		return this.bookingUrl;
	}

	public void setShowMobileBookings(int showMobileBookings) {
		this.showMobileBookings = showMobileBookings;
	}

	public void setRecommended(boolean recommended) {
		this.recommended = recommended;
	}

	/**
	 * Builds the booking url for this POI
	 *
	 * @param context   The current context
	 * @return The booking url
	 */
	public String buildUrl(Context context) {
		// The format string from ApiUrls takes its arguments in this order: user agent, poiId,
		// timestamp. Locale.US keeps the numbers in ASCII digits whatever the device locale.
		return String.format(Locale.US,
				ApiUrls.getBookingRedirectUrl(), AppSettings.getUserAgent(context), poiId,
				AppSettings.getTimestamp(context));
	}

	/**
	 * Logs the POI key to the active Crashlytics report
	 * @param hasImage  Does the POI have an image
	 * @return True if the POI has an image and shows TripAdvisor
	 */
	public boolean logPoiKey(boolean hasImage) {
		// A later call overwrites the poi_id key with the newer id. The return value does not
		// depend on the logging.
		FirebaseCrashlytics.getInstance().setCustomKey("poi_id", poiId);
		return hasImage && isShowTripAdvisor();
	}

	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;
		// The getClass comparison means a PointOfInterestSync and a PointOfInterest with the same
		// id are not equal.
		if (object == null || getClass() != object.getClass()) {
			return false;
		}

		PointOfInterest that = (PointOfInterest) object;

		return poiId == that.poiId;
	}

	@Override
	public int hashCode() {
		// Folds the high and low 32 bits with XOR, the same result as Long.hashCode, so it stays
		// consistent with equals.
		return (int) (poiId ^ (poiId >>> 32));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the Parcel constructor field for field. A new field has to be
		// added at the same position in both.
		dest.writeLong(this.poiId);
		dest.writeInt(this.iconId);
		dest.writeDouble(this.longitude);
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.priority);
		dest.writeString(this.name);
		dest.writeString(this.address);
		dest.writeString(this.hours);
		dest.writeString(this.fees);
		dest.writeString(this.detailsEn);
		dest.writeString(this.detailsDe);
		dest.writeString(this.detailsFr);
		dest.writeString(this.detailsZh);
		dest.writeString(this.directions);
		dest.writeString(this.comment);
		dest.writeString(this.website);
		dest.writeString(this.image);
		dest.writeInt(this.rating);
		dest.writeInt(this.begins);
		dest.writeInt(this.ends);
		dest.writeInt(this.expires);
		dest.writeByte(this.active ? (byte) 1 : (byte) 0);
		dest.writeByte(this.showBookingLink ? (byte) 1 : (byte) 0);
		dest.writeInt(this.sortOrder);
		// -1 stands for null. Because the ordinal is stored, reordering the ChangeType constants
		// changes what existing parcels decode to.
		dest.writeInt(this.syncAction == null ? -1 : this.syncAction.ordinal());
		dest.writeString(this.contactPhone);
		dest.writeString(this.contactEmail);
		dest.writeString(this.contactMobile);
		// The category caches travel with the object, so the receiver does not query again. A null
		// list is written as the null marker and read back as null, so an unloaded cache stays
		// unloaded.
		dest.writeParcelable(this.primaryCategory, flags);
		dest.writeTypedList(this.otherCategories);
		dest.writeTypedList(this.extraCategories);
		dest.writeByte(this.showContactDetails ? (byte) 1 : (byte) 0);
		dest.writeInt(this.countryId);
		dest.writeByte(this.showSocialMediaLinks ? (byte) 1 : (byte) 0);
		dest.writeString(this.twitterUrl);
		dest.writeString(this.instagramUrl);
		dest.writeString(this.facebookUrl);
		dest.writeInt(this.nzmcaDirectoryId);
		dest.writeByte(this.showTripAdvisor ? (byte) 1 : (byte) 0);
		dest.writeByte(this.showProfileVideo ? (byte) 1 : (byte) 0);
		dest.writeString(this.profileVideoUrl);
		dest.writeParcelable(this.bestCategory, flags);
		dest.writeByte(this.featured ? (byte) 1 : (byte) 0);
		dest.writeByte(this.recommended ? (byte) 1 : (byte) 0);
		dest.writeString(this.bookingUrl);
		dest.writeString(this.maximumStay);
		dest.writeString(this.promotionalText);
		dest.writeInt(this.showMobileBookings);
		dest.writeString(this.locality);
	}

	protected PointOfInterest(Parcel in) {
		this.poiId = in.readLong();
		this.iconId = in.readInt();
		this.longitude = in.readDouble();
		this.latitude = in.readDouble();
		this.priority = in.readDouble();
		this.name = in.readString();
		this.address = in.readString();
		this.hours = in.readString();
		this.fees = in.readString();
		this.detailsEn = in.readString();
		this.detailsDe = in.readString();
		this.detailsFr = in.readString();
		this.detailsZh = in.readString();
		this.directions = in.readString();
		this.comment = in.readString();
		this.website = in.readString();
		this.image = in.readString();
		this.rating = in.readInt();
		this.begins = in.readInt();
		this.ends = in.readInt();
		this.expires = in.readInt();
		this.active = in.readByte() != 0;
		this.showBookingLink = in.readByte() != 0;
		this.sortOrder = in.readInt();
		int tmpSyncAction = in.readInt();
		// Maps -1 back to null and any other value to the ChangeType at that ordinal.
		this.syncAction = tmpSyncAction == -1 ? null : ChangeType.values()[tmpSyncAction];
		this.contactPhone = in.readString();
		this.contactEmail = in.readString();
		this.contactMobile = in.readString();
		// The SyncEntity class loader lets readParcelable find that class's creator.
		this.primaryCategory = in.readParcelable(SyncEntity.class.getClassLoader());
		this.otherCategories = in.createTypedArrayList(SyncEntity.CREATOR);
		this.extraCategories = in.createTypedArrayList(SyncEntity.CREATOR);
		this.showContactDetails = in.readByte() != 0;
		this.countryId = in.readInt();
		this.showSocialMediaLinks = in.readByte() != 0;
		this.twitterUrl = in.readString();
		this.instagramUrl = in.readString();
		this.facebookUrl = in.readString();
		this.nzmcaDirectoryId = in.readInt();
		this.showTripAdvisor = in.readByte() != 0;
		this.showProfileVideo = in.readByte() != 0;
		this.profileVideoUrl = in.readString();
		this.bestCategory = in.readParcelable(SyncEntity.class.getClassLoader());
		this.featured = in.readByte() != 0;
		this.recommended = in.readByte() != 0;
		this.bookingUrl = in.readString();
		this.maximumStay = in.readString();
		this.promotionalText = in.readString();
		this.showMobileBookings = in.readInt();
		this.locality = in.readString();
	}

	public static final Parcelable.Creator<PointOfInterest> CREATOR = new Parcelable.Creator<PointOfInterest>() {
		@Override
		public PointOfInterest createFromParcel(Parcel source) {
			return new PointOfInterest(source);
		}

		@Override
		public PointOfInterest[] newArray(int size) {
			return new PointOfInterest[size];
		}
	};
}
