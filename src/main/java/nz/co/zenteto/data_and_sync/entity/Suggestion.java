/*
 * Holds one geo-zone banner record, built from a sync JSON object, a Parcel or setters, and
 * decides whether and where it may be shown. shouldDisplay combines three checks: expiry against
 * the current time, the cooldown measured from lastShownAt, and the cooldown of an optional
 * previous suggestion. That previous suggestion is loaded lazily through SuggestionDao and cached
 * in previousSuggestion. Identity is the server id alone, so equals and hashCode treat copies with
 * different content as the same record. writeToParcel and the Parcel constructor must list fields
 * in exactly the same order.
 */
package nz.co.zenteto.data_and_sync.entity;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import nz.co.zenteto.ColorRes;
import nz.co.zenteto.dao.SuggestionDao;
import nz.co.zenteto.data_and_sync.sync.PollJob.ChangeType;
import nz.co.zenteto.util.JsonUtil;
import nz.co.zenteto.util.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Suggestion implements Parcelable
{
	/**
	 * Type strings matched by isWarning; any other type, including null, is treated as a plain
	 * suggestion.
	 */
	public static String TYPE_WARNING = "GeoZone::Warning";
	public static String TYPE_SUGGESTION = "GeoZone::Suggestion";

	/**
	 * Server id and the sole input to equals and hashCode.
	 */
	private long suggestionId;
	/**
	 * Set by parseAction from JSON; stays null after the no-argument constructor, which
	 * writeToParcel records as -1.
	 */
	private ChangeType action;
	private String titleEn, titleZh, titleDe, titleFr, url, imageUrl, textColor, type;
	private double outerRadius, innerRadius, longitude, latitude, score;
	/**
	 * Both are converted through TimeUtils with the HOURS unit; 0 means no cooldown or no install
	 * delay.
	 */
	private float cooldown, installDelay;
	/**
	 * createdAt is stamped with the local clock in the JSON constructor, not read from the
	 * payload; lastShownAt drives the cooldown and stays null until set.
	 */
	private Date expiresAt, lastShownAt, createdAt;
	private int menuIconId;
	private boolean shown, showDistance;
	/**
	 * Cache for loadPreviousSuggestion; it is not parcelled, so an unparcelled copy reloads it
	 * from the database on first use.
	 */
	private Suggestion previousSuggestion;
	/**
	 * A previousSuggestionId of 0 means no linked previous suggestion.
	 */
	private long previousSuggestionId, poiId;
	/**
	 * Free-form extras read by getWebviewTitle, getTarget and hasWhiteText, and parcelled as their
	 * JSON text.
	 */
	private JSONObject parameters;
	private String descriptionEn, descriptionDe, descriptionFr, descriptionZh;

	public Suggestion()
	{
		this.shown = false;
		this.previousSuggestion = null;
	}

	/**
	 * Matching ignores case. Any value other than "update" or "delete" maps to NEW, including
	 * unknown and missing (null) actions.
	 */
	private void parseAction(String act)
	{
		if("update".equalsIgnoreCase(act)) {
			this.action = ChangeType.UPDATE;
		}
		else if("delete".equalsIgnoreCase(act)) {
			this.action = ChangeType.DELETE;
		}
		else {
			this.action = ChangeType.NEW;
		}
	}

	/**
	 * Only suggestionId is compared, so two instances with the same id but different titles,
	 * coordinates or state are equal.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if(this == obj) {
			return true;
		}

		if(obj == null || getClass() != obj.getClass()) {
			return false;
		}

		final Suggestion other = (Suggestion)obj;

		if(suggestionId != other.suggestionId) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		// Folds the 64-bit id into 32 bits the same way Long.hashCode does, consistent with
		// equals; e.g. id 0x100000001 gives 1 ^ 1 = 0.
		return (int)(suggestionId ^ (suggestionId >>> 32));
	}

	/**
	 * poi_id, url and the titles are assigned only when their key is present, so missing keys
	 * leave them 0 or null; every other field takes whatever JsonUtil returns for an absent key.
	 */
	public Suggestion(JSONObject obj) throws JSONException
	{
		super();

		this.shown = false;
		this.previousSuggestion = null;

		this.suggestionId = JsonUtil.optLong(obj, "id");

		if(obj.has("poi_id")) {
			this.poiId = JsonUtil.optLong(obj, "poi_id");
		}

		if(obj.has("title_de")) {
			this.titleDe = JsonUtil.optString(obj, "title_de");
		}

		if(obj.has("title_en")) {
			this.titleEn = JsonUtil.optString(obj, "title_en");
		}

		if(obj.has("title_fr")) {
			this.titleFr = JsonUtil.optString(obj, "title_fr");
		}

		if(obj.has("title_zh")) {
			this.titleZh = JsonUtil.optString(obj, "title_zh");
		}

		if(obj.has("url")) {
			this.url = JsonUtil.optString(obj, "url");
		}

		this.type = JsonUtil.optString(obj, "type");
		// Parse time, not server time, so re-parsing the same payload gives a new createdAt unless
		// copyStateFrom restores the old one.
		this.createdAt = new Date();
		this.menuIconId = JsonUtil.optInt(obj, "menu_icon_id");
		this.imageUrl = JsonUtil.optString(obj, "image_url");
		this.textColor = JsonUtil.optString(obj, "text_color");
		this.shown = false;
		this.showDistance = JsonUtil.optBoolean(obj, "show_distance");
		this.parseAction(JsonUtil.optString(obj, "action"));
		this.cooldown = JsonUtil.optFloat(obj, "cooldown");
		this.previousSuggestionId = JsonUtil.optLong(obj, "previous_suggestion_id");
		this.outerRadius = JsonUtil.optDouble(obj, "outer_radius");
		this.innerRadius = JsonUtil.optDouble(obj, "inner_radius");
		// A null result leaves expiresAt null, which isExpired treats as never expiring.
		this.expiresAt = JsonUtil.optUnixDate(obj, "expires_at");

		this.latitude = JsonUtil.optDouble(obj, "latitude");
		this.longitude = JsonUtil.optDouble(obj, "longitude");

		this.descriptionEn = JsonUtil.optString(obj, "description_en");
		this.descriptionDe = JsonUtil.optString(obj, "description_de");
		this.descriptionFr = JsonUtil.optString(obj, "description_fr");
		this.descriptionZh = JsonUtil.optString(obj, "description_zh");

		this.installDelay = JsonUtil.optFloat(obj, "install_delay");

		this.parameters = JsonUtil.optJsonObject(obj, "parameters");
	}

	public String getTitleEn()
	{
		// Null becomes an empty string so callers can trim without a null check; getTitle returns
		// the raw field instead.
		return (this.titleEn == null ? "" : this.titleEn);
	}

	public void setTitleEn(String titleEn)
	{
		this.titleEn = titleEn;
	}

	public String getTitleZh()
	{
		return (this.titleZh == null ? "" : this.titleZh);
	}

	public void setTitleZh(String titleZh)
	{
		this.titleZh = titleZh;
	}

	public String getTitleDe()
	{
		return (this.titleDe == null ? "" : this.titleDe);
	}

	public void setTitleDe(String titleDe)
	{
		this.titleDe = titleDe;
	}

	public String getTitleFr()
	{
		return (this.titleFr == null ? "" : this.titleFr);
	}

	public void setTitleFr(String titleFr)
	{
		this.titleFr = titleFr;
	}

	public String getUrl()
	{
		return this.url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getType()
	{
		return this.type;
	}

	public long getSuggestionId()
	{
		return this.suggestionId;
	}

	public boolean isShown()
	{
		return this.shown;
	}

	public void setShown(boolean shown)
	{
		this.shown = shown;
	}

	public long getPreviousSuggestionId()
	{
		return this.previousSuggestionId;
	}

	public void setPreviousSuggestionId(long id)
	{
		this.previousSuggestionId = id;
	}

	public void setTextColor(String textColor)
	{
		this.textColor = textColor;
	}

	public long getPoiId()
	{
		return this.poiId;
	}

	public void setPoiId(long poiId)
	{
		this.poiId = poiId;
	}

	/**
	 * Id 0 skips the lookup entirely; a found record is cached, but if the DAO returns null the
	 * query runs again on every call.
	 */
	public Suggestion loadPreviousSuggestion(Context context)
	{
		if(this.previousSuggestion == null && this.previousSuggestionId != 0) {
			this.previousSuggestion = new SuggestionDao(context).getById(this.previousSuggestionId);
		}

		return this.previousSuggestion;
	}

	public long getCooldownMillis()
	{
		return TimeUtils.toMillis(this.cooldown, TimeUtils.DurationUnit.HOURS);
	}

	public boolean isCooldownElapsed()
	{
		final long cooldownMillis = this.getCooldownMillis();

		// No cooldown present
		if(cooldownMillis == 0) {
			// A zero cooldown counts as not elapsed, so shouldDisplay needs its own zero-cooldown
			// branch, and a linked previous suggestion with zero cooldown blocks the suggestions
			// that link to it.
			return false;
		}

		// Cooldown specified and never shown, element was not displayed yet and can be shown to the user
		if(this.lastShownAt == null) {
			return true;
		}

		// Check if reference is greater than the cooldown
		return (new Date().getTime() - this.lastShownAt.getTime()) > this.getCooldownMillis();
	}

	/**
	 * Distance from the centre minus the outer radius is the gap to the zone edge in metres,
	 * compared directly with zoom_level. E.g. centre 1,200 m away and outer radius 500 gives 700:
	 * in range for zoom_level 1000, not for 500. A location with no provider is rejected first.
	 */
	public boolean isWithinRange(Location mLocation, int zoom_level)
	{
		if(mLocation.getProvider() == null) {
			return false;
		}

		double distance = (this.toLocation().distanceTo(mLocation)) - this.getOuterRadius();
		return (distance <= zoom_level || distance <= 0);
	}

	public Location toLocation()
	{
		// The provider name is only a label that the Location constructor requires.
		final Location location = new Location("Suggestion");
		location.setLatitude(this.getLatitude());
		location.setLongitude(this.getLongitude());
		return location;
	}

	/**
	 * @param suggestion            suggestion that is being passed to this object
	 */
	public void copyStateFrom(Suggestion suggestion)
	{
		// A null source leaves this object's state unchanged.
		if(suggestion == null) {
			return;
		}

		// Only display history is copied across; id, content and position stay as they are.
		this.shown = suggestion.isShown();
		this.createdAt = suggestion.getCreatedAt();
		this.lastShownAt = suggestion.getLastShownAt();
	}

	public boolean isExpired()
	{
		// An expiry equal to the current time already counts as expired.
		return (this.expiresAt != null && !this.expiresAt.after(new Date()));
	}

	/**
	 * True when not expired, and either there is no cooldown and it was never shown or its
	 * cooldown has elapsed, and any linked previous suggestion has passed its own cooldown. The
	 * second loadPreviousSuggestion call reuses the cached object unless the first lookup returned
	 * null.
	 */
	public boolean shouldDisplay(Context context)
	{
		return !isExpired() && ((this.getCooldownMillis() == 0 && !this.isShown()) || this.isCooldownElapsed())
				&& !(this.loadPreviousSuggestion(context) != null && !this.loadPreviousSuggestion(context).isCooldownElapsed());
	}

	public boolean isShowDistance()
	{
		return showDistance;
	}

	public void setShowDistance(boolean showDistance)
	{
		this.showDistance = showDistance;
	}

	/**
	 * Replaces every occurrence of each placeholder. The user id is always substituted;
	 * coordinates only when both are given, so a lone latitude leaves both coordinate placeholders
	 * in place. E.g. "a=<user_id>" with user "42" gives "a=42".
	 */
	public String buildUrl(final String userId, final String lat, final String lng)
	{
		String builtUrl = this.url;

		// Replace user id
		builtUrl = builtUrl.replace("<user_id>", userId);

		// Replace geoposition if provided
		if(lat != null && lng != null) {
			builtUrl = builtUrl.replace("<latitude>", lat).replace("<longitude>", lng);
		}

		return builtUrl;
	}

	public String getImageUrl()
	{
		return this.imageUrl;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public ChangeType getAction()
	{
		return action;
	}

	public int getMenuIconId()
	{
		return this.menuIconId;
	}

	public void setMenuIconId(int menuIconId)
	{
		this.menuIconId = menuIconId;
	}

	public float getCooldown()
	{
		return cooldown;
	}

	public void setCooldown(float cooldown)
	{
		this.cooldown = cooldown;
	}

	public Date getLastShownAt()
	{
		return lastShownAt;
	}

	public void setLastShownAt(Date lastShownAt)
	{
		this.lastShownAt = lastShownAt;
	}

	public String getDescriptionEn()
	{
		return this.descriptionEn == null ? "" : this.descriptionEn;
	}

	public void setDescriptionEn(String descriptionEn)
	{
		this.descriptionEn = descriptionEn;
	}

	public String getDescriptionDe()
	{
		return this.descriptionDe == null ? "" : this.descriptionDe;
	}

	public void setDescriptionDe(String descriptionDe)
	{
		this.descriptionDe = descriptionDe;
	}

	public String getDescriptionFr()
	{
		return this.descriptionFr == null ? "" : this.descriptionFr;
	}

	public void setDescriptionFr(String descriptionFr)
	{
		this.descriptionFr = descriptionFr;
	}

	public String getDescriptionZh()
	{
		return this.descriptionZh == null ? "" : this.descriptionZh;
	}

	public void setDescriptionZh(String descriptionZh)
	{
		this.descriptionZh = descriptionZh;
	}

	public double getInnerRadius()
	{
		return innerRadius;
	}

	public void setInnerRadius(double innerRadius)
	{
		this.innerRadius = innerRadius;
	}

	public float getInstallDelay()
	{
		return installDelay;
	}

	public void setInstallDelay(float installDelay)
	{
		this.installDelay = installDelay;
	}

	public Date getExpiresAt()
	{
		return expiresAt;
	}

	public void setExpiresAt(Date expiresAt)
	{
		this.expiresAt = expiresAt;
	}

	/**
	 * No install time (0) gives false, and no delay gives true. Otherwise the install time plus
	 * the delay is compared with the wall clock, and reaching that exact moment counts as elapsed.
	 */
	public boolean isInstallDelayElapsed(long installTimestamp)
	{
		if(installTimestamp == 0) {
			return false;
		}

		if(this.installDelay == 0.0f) {
			return true;
		}

		return ((installTimestamp + TimeUtils.toMillis(this.installDelay, TimeUtils.DurationUnit.HOURS)
				<= System.currentTimeMillis()));
	}

	public void setSuggestionId(long suggestionId)
	{
		this.suggestionId = suggestionId;
	}

	public Date getCreatedAt()
	{
		return createdAt;
	}

	public void setCreatedAt(Date createdAt)
	{
		this.createdAt = createdAt;
	}

	public String getTextColor()
	{
		return this.textColor;
	}

	public double getOuterRadius()
	{
		return outerRadius;
	}

	public void setOuterRadius(double outerRadius)
	{
		this.outerRadius = outerRadius;
	}

	public double getLongitude()
	{
		return longitude;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	public double getLatitude()
	{
		return latitude;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	/**
	 * Any type other than the warning string, including null, gets the action colour.
	 */
	public int getColorResource()
	{
		if(this.isWarning()) {
			return ColorRes.warning_light;
		}

		return ColorRes.action_blue;
	}

	public boolean isWarning()
	{
		return this.type != null && this.type.equals(Suggestion.TYPE_WARNING);
	}

	public void setParameters(JSONObject parameters)
	{
		this.parameters = parameters;
	}

	public JSONObject getParameters()
	{
		return parameters;
	}

	/**
	 * Any exception from the lookup yields null instead of propagating.
	 */
	public String getWebviewTitle()
	{
		try {
			return JsonUtil.optString(parameters, "webview_title");
		}
		catch(Exception e) {
			return null;
		}
	}

	/** The English title, as sent to analytics. */
	public String getTitle()
	{
		// Unlike getTitleEn, this can return null.
		return titleEn;
	}

	/** Parameter "white_text": the banner text is white whatever text colour is set. */
	public boolean hasWhiteText()
	{
		// Missing parameters or a missing key both give false.
		return parameters != null && parameters.optBoolean("white_text", false);
	}

	public String getTarget()
	{
		try {
			return JsonUtil.optString(parameters, "target");
		}
		catch(Exception e) {
			return null;
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// This field order must match the Parcel constructor exactly, because a change on one side
		// alone shifts every later read.
		dest.writeLong(this.suggestionId);
		dest.writeLong(this.poiId);
		dest.writeString(this.titleEn);
		dest.writeString(this.titleZh);
		dest.writeString(this.titleDe);
		dest.writeString(this.titleFr);
		dest.writeDouble(this.score);
		// Null dates are written as -1 and read back as null, so a real date of exactly -1 ms
		// would also come back as null.
		dest.writeLong(this.createdAt != null ? this.createdAt.getTime() : -1);
		dest.writeString(this.imageUrl);
		dest.writeString(this.textColor);
		dest.writeInt(this.menuIconId);
		dest.writeString(this.url);
		dest.writeByte(this.showDistance ? (byte)1 : (byte)0);
		// Stores the enum ordinal, so reordering ChangeType changes how parcelled values decode;
		// -1 marks a null action.
		dest.writeInt(this.action == null ? -1 : this.action.ordinal());
		dest.writeFloat(this.cooldown);
		dest.writeLong(this.previousSuggestionId);
		dest.writeDouble(this.longitude);
		dest.writeDouble(this.latitude);
		dest.writeDouble(this.outerRadius);
		dest.writeDouble(this.innerRadius);
		dest.writeString(this.type);
		dest.writeByte(this.shown ? (byte)1 : (byte)0);
		dest.writeLong(this.expiresAt != null ? this.expiresAt.getTime() : -1);
		dest.writeLong(this.lastShownAt != null ? this.lastShownAt.getTime() : -1);
		dest.writeString(this.descriptionEn);
		dest.writeString(this.descriptionDe);
		dest.writeString(this.descriptionFr);
		dest.writeString(this.descriptionZh);
		dest.writeFloat(this.installDelay);
		// Always written so the reader stays aligned; null marks missing parameters
		dest.writeString(this.parameters != null ? this.parameters.toString() : null);
	}

	/**
	 * Reads the fields in the order writeToParcel wrote them; previousSuggestion is not restored
	 * and is loaded again on demand.
	 */
	protected Suggestion(Parcel in)
	{
		this.shown = false;
		this.previousSuggestion = null;
		this.suggestionId = in.readLong();
		this.poiId = in.readLong();
		this.titleEn = in.readString();
		this.titleZh = in.readString();
		this.titleDe = in.readString();
		this.titleFr = in.readString();
		this.score = in.readDouble();
		long tmpCreatedAt = in.readLong();
		this.createdAt = tmpCreatedAt == -1 ? null : new Date(tmpCreatedAt);
		this.imageUrl = in.readString();
		this.textColor = in.readString();
		this.menuIconId = in.readInt();
		this.url = in.readString();
		this.showDistance = in.readByte() != 0;
		int tmpAction = in.readInt();
		this.action = tmpAction == -1 ? null : ChangeType.values()[tmpAction];
		this.cooldown = in.readFloat();
		this.previousSuggestionId = in.readLong();
		this.longitude = in.readDouble();
		this.latitude = in.readDouble();
		this.outerRadius = in.readDouble();
		this.innerRadius = in.readDouble();
		this.type = in.readString();
		this.shown = in.readByte() != 0;
		long tmpExpiresAt = in.readLong();
		this.expiresAt = tmpExpiresAt == -1 ? null : new Date(tmpExpiresAt);
		long tmpLastShownAt = in.readLong();
		this.lastShownAt = tmpLastShownAt == -1 ? null : new Date(tmpLastShownAt);
		this.descriptionEn = in.readString();
		this.descriptionDe = in.readString();
		this.descriptionFr = in.readString();
		this.descriptionZh = in.readString();
		this.installDelay = in.readFloat();
		String parametersJson = in.readString();
		try {
			// If the stored text fails to parse, the error is printed and parameters stays null.
			this.parameters = parametersJson != null ? new JSONObject(parametersJson) : null;
		}
		catch(JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Android uses this to rebuild Suggestion objects and arrays from a Parcel.
	 */
	public static final Creator<Suggestion> CREATOR = new Creator<Suggestion>()
	{
		@Override
		public Suggestion createFromParcel(Parcel source)
		{
			return new Suggestion(source);
		}

		@Override
		public Suggestion[] newArray(int size)
		{
			return new Suggestion[size];
		}
	};
}
