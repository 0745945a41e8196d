/*
 * Stores and queries points of interest in the local POI database. Each POI row lives in table
 * poi, and its category links live in table poicat. Sync data is turned into rows by poiValues and
 * written by savePoi, which then replaces the category links inside a transaction. Reads go
 * through row mappers that rebuild PointOfInterest objects, and each mapper seeds the shared
 * converter with the row's _id before converting any text field. Category lists come from a
 * recursive category query, from favourites or from saved deals, and some results are reordered by
 * a priority-weighted distance.
 */
package nz.co.zenteto.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import nz.co.zenteto.dao.base.BaseDao;
import nz.co.zenteto.dao.base.CursorIterator;
import nz.co.zenteto.dao.base.RowMapper;
import nz.co.zenteto.data_and_sync.entity.Deal;
import nz.co.zenteto.data_and_sync.entity.Favourite;
import nz.co.zenteto.data_and_sync.entity.SyncEntity;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterestSync;
import nz.co.zenteto.database.PoiDatabaseHelper;
import nz.co.zenteto.location.BoundingBox;
import nz.co.zenteto.poi.adapter.PoiSearchPresenter;
import nz.co.zenteto.util.AppSettings;
import nz.co.zenteto.util.CypherException;
import nz.co.zenteto.util.LocationUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class PoiDao2 extends BaseDao implements RowMapper<PointOfInterest> {
	/**
	 * Kept for building the other DAOs (CategoryFilterDao, DealDao, FavouriteDao) on demand and
	 * for the AppSettings check in queryPois.
	 */
	private Context context;
	/**
	 * Projection used by getPoi; every column that map reads must be listed here, or map cannot
	 * find it in the cursor.
	 */
	private String[] columns = new String[]{"_id", "longitude",
	                                        "latitude", "priority",
	                                        "name",
	                                        "address",
	                                        "hours",
	                                        "fees",
	                                        "details_en",
	                                        "directions",
	                                        "comment",
	                                        "website",
	                                        "image",
	                                        "rating",
	                                        "begins",
	                                        "ends",
	                                        "expires",
	                                        "show_booking_link",
	                                        "locality",
	                                        "details_de",
	                                        "details_fr",
	                                        "details_zh",
	                                        "contact_phone_number",
	                                        "contact_email_address",
	                                        "contact_mobile_number",
	                                        "show_contact_details",
	                                        "country_id",
	                                        "poi_icon_id",
	                                        "country_id",
	                                        "show_social_media_links",
	                                        "instagram_url",
	                                        "twitter_url",
	                                        "facebook_url",
	                                        "nzmca_directory_id",
	                                        "profile_video_url",
	                                        "show_profile_video",
	                                        "show_trip_advisor",
	                                        "featured",
	                                        "recommended",
	                                        "maximum_stay",
	                                        "promotional_text",
	                                        "show_mobile_bookings",};

	public PoiDao2(Context context) {
		super(context, PoiDatabaseHelper.getInstance(context));
		this.context = context;
		CategoryDao category = new CategoryDao(context);
	}

	/**
	 * Builds one poicat link row; savePoi writes exactly one link with major true and the rest
	 * with major false, and searchPoisByName only matches links with major = 1.
	 */
	private ContentValues categoryValues(int categoryId, long poiId, boolean isMajor) {
		ContentValues values = new ContentValues();
		values.put("cat__id", categoryId);
		values.put("major", isMajor);
		values.put("poi__id", poiId);
		return values;
	}

	public void deletePoi(PointOfInterest poi) {
		// The category links are only removed when a poi row was actually deleted, so a missing
		// POI leaves poicat untouched.
		if(delete("poi", "_id = ?", String.valueOf(poi.getPoiId2())) != 0) {
			delete("poicat", "poi__id = ?", String.valueOf(poi.getPoiId2()));
		}
	}

	public List<PointOfInterest> findNearbyOrAt(Location location, PointOfInterest poiSelected) throws CypherException {
		//default to POI if none near location
		List<PointOfInterest> pois = findNearbyPois(location);
		// An empty result near the given location falls back to a search around the selected POI,
		// so the caller still gets nearby places for context.
		if (pois.size() == 0) {
			pois = findNearbyPois(poiSelected.getLocation());
		}
		return pois;
	}

	private ContentValues poiValues(PointOfInterest poi) throws CypherException {
	 // The converter must be seeded with this POI's id before the decrypt calls below, because map
	 // and the query mappers seed with the same _id when they encrypt the values back on read.
	 converter.setSeed(poi.getPoiId2());
		ContentValues values = new ContentValues();
		values.put("_id", poi.getPoiId2());
		values.put("address", decrypt(poi.getAddress()));
		values.put("poi_icon_id", poi.getIconId());
		// Coordinates are stored as strings from formatDouble and read back with
		// parseDouble(getString(...)) in the mappers, so both sides must keep the same format.
		values.put("latitude", formatDouble(poi.getLatitude()));
		values.put("longitude", formatDouble(poi.getLongitude()));
		values.put("priority", poi.getPriority());
		values.put("name", poi.getName());
		values.put("contact_phone_number", decrypt(poi.getContactPhone()));
		values.put("contact_email_address", decrypt(poi.getContactEmail()));
		values.put("contact_mobile_number", decrypt(poi.getContactMobile()));
		values.put("hours", decrypt(poi.getHours()));
		values.put("fees", decrypt(poi.getFees()));
		values.put("details_en", decrypt(poi.getDetailsEn()));
		values.put("details_de", decrypt(poi.getDetailsDe()));
		values.put("details_fr", decrypt(poi.getDetailsFr()));
		values.put("details_zh", decrypt(poi.getDetailsZh()));
		values.put("directions", decrypt(poi.getDirections()));
		values.put("comment", decrypt(poi.getComment()));
		values.put("website", decrypt(poi.getWebsite()));
		values.put("image", decrypt(poi.getImage()));
		values.put("rating", poi.getRating());
		values.put("begins", poi.getBegins());
		values.put("ends", poi.getEnds());
		values.put("expires", poi.getExpires());
		values.put("show_booking_link", poi.isShowBookingLink());
		values.put("show_contact_details", poi.isShowContactDetails());
		values.put("country_id", poi.getCountryId());
		values.put("show_social_media_links", poi.isShowSocialMediaLinks());
		values.put("twitter_url", decrypt(poi.getTwitterUrl()));
		values.put("facebook_url", decrypt(poi.getFacebookUrl()));
		values.put("instagram_url", decrypt(poi.getInstagramUrl()));
		values.put("show_trip_advisor", poi.isShowTripAdvisor());
		values.put("nzmca_directory_id", poi.getNzmcaDirectoryId());
		values.put("show_profile_video", poi.hasProfileVideo());
		values.put("profile_video_url", decrypt(poi.getProfileVideoUrl()));
		values.put("featured", poi.isFeatured());
		values.put("recommended", poi.isRecommended());
		values.put("maximum_stay", poi.getMaximumStay());
		values.put("show_mobile_bookings", poi.getShowMobileBookings());
		values.put("locality", poi.getLocality());
		return values;
	}

	/**
	 * Sorts the given list in place and returns that same list; with a null location the order is
	 * left as it is.
	 */
	private List<PointOfInterest> sortByDistance(List<PointOfInterest> pois , final Location location) {
		if (location == null) {
			return pois;
		}
		Collections.sort(pois, new Comparator<PointOfInterest>() {
			@Override
			public int compare(PointOfInterest poi1, PointOfInterest poi2) {
				//distance weighted by the priority of each POI
				Float distance1 = location.distanceTo(poi1.getLocation());
				Float distance2 = location.distanceTo(poi2.getLocation());
				// Dividing by priority + 1 lets higher-priority POIs win over nearer ones. For
				// example, 1000 m at priority 4 scores 200 and comes before 300 m at priority 0,
				// which scores 300. Adding 1 also avoids dividing by zero at priority 0.
				return Double.valueOf(distance1 / (poi1.getPriority() + 1)).compareTo(
						distance2 / (poi2.getPriority() + 1));
			}
		});
		return pois;
	}

	/**
	 * Returns at most max POIs linked to the category or any of its descendants, filtered by name
	 * and bounds and ordered by priority descending.
	 */
	private List<PointOfInterest> queryPois(final SyncEntity category, final BoundingBox bounds, final String name, int max) throws CypherException {
		String cte = "";
		String facilityFilter = "";
		// The name argument also matches this column exactly, so a search text can hit either the
		// NZMCA directory id or the POI id, depending on the app build.
		String r = AppSettings.isNzmcaApp(context) ? "p.nzmca_directory_id" : "p._id";

		// Facility filters only apply to a real category (typeId not 0); otherwise cte and
		// facilityFilter stay empty and are concatenated into the SQL as nothing.
		if(category.getTypeId() != 0) {
			List<Integer> filterIds = new CategoryFilterDao(context).getFilterIds(category);
			// facilitypois keeps POIs linked to every filter id: with filters 3 and 5, a POI needs
			// both links so that count(p._id) reaches 2.
			if(filterIds.size() > 0) {
				cte = ", facilitypois as ( " +
						"SELECT p._id from poi AS p " +
						" INNER JOIN poicat AS pc ON p._id = pc.poi__id " +
						" where cat__id IN ("+TextUtils.join(",", filterIds)+")" +
						" group by p._id " +
						" having count(p._id) >= "+String.valueOf(filterIds.size())+") ";
				facilityFilter = " AND p._id IN (Select _id from facilitypois) ";
			}
		}

		// The order must match the placeholders in the query: four for the recursive category seed
		// and step, two for the CASE columns, two for the name test, one for the bounds switch,
		// four bounds values in west, east, south, north order, and the LIMIT.
		String[] args = new String[]{

				String.valueOf(category.getTypeId()), String.valueOf(1024),
				String.valueOf(category.getTypeId()), String.valueOf(32),
				String.valueOf(category.getTypeId()), String.valueOf(category.getTypeId()),
				"%" + name + "%" ,String.valueOf(name),

				String.valueOf(boolToInteger(bounds.isEmpty())),
				   formatDouble(bounds.getWest()),
				   formatDouble(bounds.getEast()),
				   formatDouble(bounds.getSouth()),
				   formatDouble(bounds.getNorth()),

				   String.valueOf(max)};
		// The recursive parent CTE starts from categories whose flags have bit 1024 set when
		// typeId is 0, or from the single category with that id otherwise. It then adds child
		// categories whose flags lack bit 32. With an empty name the LIKE pattern is "%%", which
		// matches every non-null name. When the bounds flag is '1', the coordinate test is
		// replaced by 1.
		String query = "With RECURSIVE parent(_id, menu_icon_id, major_color) AS ( " +
				"Select pc._id, pc.menu_icon_id, pc.major_color from cat pc  where CASE WHEN ? = '0' THEN pc.flags& ?  ELSE pc._id = ? END" +
				" UNION " +
				"Select pc._id, pc.menu_icon_id, pc.major_color from cat pc " +
				"Join parent as p on pc.parent__id = p._id " +
				" WHERE  pc.flags& ? = 0 ) " +
				cte +
				"SELECT p._id, p.poi_icon_id, " +
				"p.address, p.longitude, " +
				"p.latitude, p.name, " +
				"p.image, p.country_id, p.locality, " +
				"p.show_contact_details, p.priority, " +
				" c.menu_icon_id as category_icon," +
				" c.major_color as color ," +
				" CASE WHEN ? = '0' THEN NULL ELSE c.menu_icon_id END as category_icon," +
				" CASE WHEN ? = '0' THEN NULL ELSE c.major_color END as color ," +
				"promotional_text, show_mobile_bookings," +
				"show_booking_link " +
				"FROM poi AS p " +
				" INNER JOIN poicat AS pc ON p._id = pc.poi__id " +
				"INNER JOIN parent AS c on pc.cat__id = c._id " +
				"WHERE  (p.name like ? OR " + r  + " = ?) " +
				" AND CASE WHEN ? = '1' THEN 1  ELSE (" +
				"(p.longitude BETWEEN ?  AND  ?) " +
				" AND (p.latitude BETWEEN ?  AND ?)" + " ) END" +
				facilityFilter +
				" GROUP BY p._id" +
				" ORDER BY priority DESC LIMIT ?";
		Cursor cursor = rawQuery(query, args);
		// GROUP BY p._id in the query makes each POI appear once, even when it links to several
		// categories in the parent set.
		List<PointOfInterest> pois = new CursorIterator<>(cursor, new RowMapper<PointOfInterest>() {
			@Override
			public PointOfInterest map(Cursor cursor) {
				PointOfInterest poi = new PointOfInterest();
				converter.setSeed(getLong(cursor, "_id"));
				poi.setPoiId2(getLong(cursor, "_id"));
				poi.setIconId(getInt(cursor, "poi_icon_id"));
				// The joined category's category_icon and color columns are carried on the POI
				// through setSortOrder and setBookingUrl.
				poi.setSortOrder(getInt(cursor, "category_icon"));
				poi.setAddress(encrypt(getString(cursor, "address")));
				poi.setLongitude(parseDouble(getString(cursor, "longitude")));
				poi.setLatitude(parseDouble(getString(cursor, "latitude")));
				poi.setName(getString(cursor, "name"));
				poi.setImage(encrypt(getString(cursor, "image")));
				poi.setShowContactDetails(getBoolean(cursor, "show_contact_details"));
				poi.setCountryId(getInt(cursor, "country_id"));
				poi.setBookingUrl(getString(cursor, "color"));
				poi.setPromotionalText(getString(cursor, "promotional_text"));
				poi.setShowMobileBookings(getInt(cursor, "show_mobile_bookings"));
				poi.setShowBookingLink(getBoolean(cursor, "show_booking_link"));
				poi.setPriority(getDouble(cursor, "priority"));
				poi.setLocality(getString(cursor, "locality"));
				return poi;
			}
		}).readAll();
		return pois;
	}

	/**
	 * Lists POIs whose name contains the search text, using only their major category link, and
	 * leaves out POIs whose major category is 132. Results are ordered by name descending and
	 * limited by the presenter.
	 */
	public List<PointOfInterest> searchPoisByName(PoiSearchPresenter presenter) {
		String query = "SELECT  p._id, p.address, p.name, p.country_id   FROM poi AS p " +
				" INNER JOIN poicat AS pc ON p._id = pc.poi__id " +
				" WHERE p.name like ? AND pc.cat__id != ? AND pc.major = 1" +
				" GROUP BY p._id ORDER BY name DESC LIMIT ?";
		Cursor cursor = rawQuery(query, "%" + presenter.getQuery() + "%", String.valueOf(132),
				String.valueOf(presenter.getLimit()));
		return new CursorIterator<>(cursor, new RowMapper<PointOfInterest>() {
			@Override
			public PointOfInterest map(Cursor cursor) {
				PointOfInterest poi = new PointOfInterest();
				converter.setSeed(getLong(cursor, "_id"));
				poi.setPoiId2(getLong(cursor, "_id"));
				poi.setAddress(encrypt(getString(cursor, "address")));
				poi.setName(getString(cursor, "name"));
				poi.setCountryId(getInt(cursor, "country_id"));
				return poi;
			}
		}).readAll();
	}

	public List<PointOfInterest> findPoisForSearch(PoiSearchPresenter presenter) throws CypherException {
		// An all-zero box is passed, and queryPois skips the coordinate test whenever
		// bounds.isEmpty() is true.
		final BoundingBox box = new BoundingBox(0.0, 0.0, 0.0, 0.0);
		// Only the first category of the presenter is used, so the presenter must supply at least
		// one; an empty list makes get(0) throw.
		List<PointOfInterest> pois = queryPois(presenter.getCategories().get(0), box, presenter.getQuery(), presenter.getLimit());
		// The return value can be ignored because sortByDistance reorders pois in place; a null
		// presenter location leaves priority order.
		sortByDistance(pois, presenter.getLocation());
		return pois;
	}

	/**
	 * Builds POIs from the deals returned by findInRange, skipping any deal whose loadPoi gives
	 * null.
	 */
	private List<PointOfInterest> loadSavedPois() {
		List<PointOfInterest> pois = new ArrayList<>();
		DealDao deal = new DealDao(context);
		for (Deal savedPoi : deal.findInRange()) {
			PointOfInterest poi = savedPoi.loadPoi(context);
			if (poi != null) {
				pois.add(poi);
			}
		}
		return pois;
	}

	/**
	 * Finds POIs inside a box around the location that link to one of three fixed categories and
	 * have priority of at least 2.
	 */
	private List<PointOfInterest> findNearbyPois(Location location) throws CypherException {
		LatLng center = new LatLng(location.getLatitude(), location.getLongitude());
		HashMap<LocationUtil.Corner, LatLng> corners = LocationUtil.getBoundingCorners(center, 20000);
		LatLng p0 = corners.get(LocationUtil.Corner.BottomRight);
		LatLng p1 = corners.get(LocationUtil.Corner.TopLeft);

		String query ="Select p.*  FROM poi as p " +
				"INNER JOIN poicat AS pc ON p._id = pc.poi__id " +
				"WHERE (p.latitude BETWEEN ? AND ?) AND (p.longitude BETWEEN ? AND ?) " +
				" AND (pc.cat__id = ? OR pc.cat__id = ? OR pc.cat__id = ?) " +
				" AND p.priority >= ?";
		// BETWEEN needs the lower bound first, so latitude runs from the bottom-right corner to
		// the top-left one, and longitude from top-left to bottom-right.
		String[] args = {formatDouble(p0.latitude), formatDouble(p1.latitude), formatDouble( p1.longitude), formatDouble( p0.longitude),
				String.valueOf(4), String.valueOf(114), String.valueOf(107), String.valueOf(2)};
		Cursor cursor = rawQuery(query, args);
		List<PointOfInterest> pois = new CursorIterator<>(cursor, new RowMapper<PointOfInterest>() {
			@Override
			public PointOfInterest map(Cursor cursor) {
				PointOfInterest poi = new PointOfInterest();
				converter.setSeed(getLong(cursor, "_id"));
				poi.setPoiId2(getLong(cursor, "_id"));
				poi.setImage(encrypt(getString(cursor, "image")));
				poi.setName(getString(cursor, "name"));
				return poi;
			}
		}).readAll();
		// order by distance weighted by priority when several POIs are close together
		if (pois.size() > 2) {
			// Lists of one or two POIs keep the order the query returned.
			sortByDistance(pois, location);
		}
		return pois;
	}

	public PointOfInterest getPoi(long poiId) {
		QueryBuilder query = new QueryBuilder();
		query.setTable("poi");
		query.setColumns(columns);
		query.setSelection("_id=?");
		query.setSelectionArgs(String.valueOf(poiId));
		Cursor cursor = query(query);
		// nextOrNull gives null when no poi row has this id.
		return new CursorIterator<>(cursor, this).nextOrNull();
	}

	/**
	 * Type id -2 returns favourites and -1 returns saved deal POIs; both ignore bounds. Any other
	 * category runs the bounded category query with no name filter.
	 */
	public List<PointOfInterest> getPoisForCategory(SyncEntity category, BoundingBox bounds) throws CypherException {
		if (category.getTypeId() == -2) {
			return loadFavouritePois();
		} else if (category.getTypeId() == -1) {
			return loadSavedPois();
		}
		int MAX_POIS_PER_QUERY = 40;
		return queryPois(category, bounds, "", MAX_POIS_PER_QUERY);
	}

	public List<PointOfInterest> loadFavouritePois() {
		List<PointOfInterest> pois = new ArrayList<>();
		FavouriteDao favouriteDao = new FavouriteDao(context);
		CursorIterator<Favourite> savedPoisCursor = favouriteDao.findAll();
		savedPoisCursor.iterator();
		while (savedPoisCursor.hasNext()) {
			Favourite savedPoi = savedPoisCursor.next();
			// Favourites whose POI is null are skipped, so the list can be shorter than the
			// favourites table.
			if (savedPoi.getPoi() != null) pois.add(savedPoi.getPoi());
		}
		return pois;
	}

	/**
	 * Loads a lighter POI than getPoi, filling only the fields needed for a detail header; it
	 * returns null when the id is not found.
	 */
	public PointOfInterest getPoiDetails(long poiId) {
		String query = "SELECT  p._id, " +
				"p.name, " +
				"p.image, " +
				"p.longitude, " +
				"p.latitude, " +
				"p.show_contact_details, " +
				"p.poi_icon_id, " +
				"p.locality, " +
						"show_mobile_bookings " +
				"FROM poi AS p " +
				"WHERE p._id =?";
		Cursor cursor = rawQuery(query, String.valueOf(poiId));
		return new CursorIterator<>(cursor, new RowMapper<PointOfInterest>() {
			@Override
			public PointOfInterest map(Cursor cursor) {
				PointOfInterest poi = new PointOfInterest();
				converter.setSeed(getLong(cursor, "_id"));
				poi.setName(getString(cursor, "name"));
				poi.setPoiId2(getLong(cursor, "_id"));
				poi.setImage(encrypt(getString(cursor, "image")));
				poi.setLongitude(parseDouble(getString(cursor, "longitude")));
				poi.setLatitude(parseDouble(getString(cursor, "latitude")));
				poi.setShowContactDetails(getBoolean(cursor, "show_contact_details"));
				poi.setIconId(getInt(cursor, "poi_icon_id"));
				poi.setShowMobileBookings(getInt(cursor, "show_mobile_bookings"));
				poi.setLocality(getString(cursor, "locality"));
				return poi;
			}
		}).nextOrNull();
	}

	/**
	 * Any JSONException drops the whole list, including items already parsed, and null is
	 * returned, so callers must check for null.
	 */
	public List<PointOfInterestSync> parsePois(JSONArray poiList) {
		try {
			List<PointOfInterestSync> data = new ArrayList<>();
			for (int i = 0; i < poiList.length(); i++){
					data.add(new PointOfInterestSync(poiList.getJSONObject(i)));
			}
			return data;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The category links are only rewritten when insertOrReplace reports a positive result.
	 * Existing links are deleted first so that a re-synced POI does not keep stale categories.
	 */
	public void savePoi(PointOfInterestSync data) throws CypherException {
		if (insertOrReplace("poi", poiValues(data)) > 0) {
			beginTransaction();
			delete("poicat", "poi__id = ?", String.valueOf(data.getPoiId2()));
			insert("poicat", categoryValues(data.getCategoryMajor(), data.getPoiId2(), true));
			for (Integer category : data.getCategoryOthers()) {
				insert("poicat", categoryValues(category, data.getPoiId2(), false));
			}
			setTransactionSuccessful();
			endTransaction();
		}
	}

	/**
	 * Full mapper used by getPoi; it mirrors poiValues, seeding the converter with _id before
	 * encrypting each text column.
	 */
	@Override
	public PointOfInterest map(Cursor cursor) {
		PointOfInterest poi = new PointOfInterest();
		converter.setSeed(getLong(cursor, "_id"));
		poi.setPoiId2(getLong(cursor, "_id"));
		poi.setIconId(getInt(cursor, "poi_icon_id"));
		poi.setLongitude(parseDouble(getString(cursor, "longitude")));
		poi.setLatitude(parseDouble(getString(cursor, "latitude")));
		poi.setPriority(getFloat(cursor, "priority"));
		poi.setName(getString(cursor, "name"));
		poi.setContactPhone(encrypt(getString(cursor, "contact_phone_number")));
		poi.setContactEmail(encrypt(getString(cursor, "contact_email_address")));
		poi.setContactMobile(encrypt(getString(cursor, "contact_mobile_number")));
		poi.setAddress(encrypt(getString(cursor, "address")));
		poi.setHours(encrypt(getString(cursor, "hours")));
		poi.setFees(encrypt(getString(cursor, "fees")));
		poi.setDirections(encrypt(getString(cursor, "directions")));
		poi.setComment(encrypt(getString(cursor, "comment")));
		poi.setWebsite(encrypt(getString(cursor, "website")));
		poi.setImage(encrypt(getString(cursor, "image")));
		poi.setRating(getInt(cursor, "rating"));
		poi.setBegins(getInt(cursor, "begins"));
		poi.setEnds(getInt(cursor, "ends"));
		poi.setExpires(getInt(cursor, "expires"));
		poi.setShowBookingLink(getBoolean(cursor, "show_booking_link"));
		poi.setDetailsEn(encrypt(getString(cursor, "details_en")));
		poi.setDetailsDe(encrypt(getString(cursor, "details_de")));
		poi.setDetailsFr(encrypt(getString(cursor, "details_fr")));
		poi.setDetailsZh(encrypt(getString(cursor, "details_zh")));
		poi.setShowContactDetails(getBoolean(cursor, "show_contact_details"));
		poi.setCountryId(getInt(cursor, "country_id"));
		poi.setShowSocialMediaLinks(getBoolean(cursor, "show_social_media_links"));
		poi.setTwitterUrl(encrypt(getString(cursor, "twitter_url")));
		poi.setInstagramUrl(encrypt(getString(cursor, "instagram_url")));
		poi.setFacebookUrl(encrypt(getString(cursor, "facebook_url")));
		poi.setNzmcaDirectoryId(getInt(cursor, "nzmca_directory_id"));
		poi.setShowTripAdvisor(getBoolean(cursor, "show_trip_advisor"));
		poi.setShowProfileVideo(getBoolean(cursor, "show_profile_video"));
		poi.setProfileVideoUrl(encrypt(getString(cursor, "profile_video_url")));
		poi.setFeatured(getBoolean(cursor, "featured"));
		poi.setRecommended(getBoolean(cursor, "recommended"));
		poi.setMaximumStay(getString(cursor, "maximum_stay"));
		poi.setShowMobileBookings(getInt(cursor, "show_mobile_bookings"));
		poi.setLocality(getString(cursor, "locality"));
		return poi;
	}
}
