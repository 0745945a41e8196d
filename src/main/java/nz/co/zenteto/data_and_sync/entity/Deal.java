/*
 * Holds one deal parsed from the server's JSON feed, together with sync flags and per-user local
 * state, and passes it between components as a Parcelable. The JSON constructor fills the server
 * fields and marks the deal parsed. copySyncState and updateFrom carry sync flags and local state
 * over from another copy of the same deal. Prices arrive either as text (originalPrice,
 * discountPrice) or as a raw price with a percentage discount, and getDiscountedPrice prefers the
 * text. The venue is loaded lazily from the database by getPoi and then cached, and identity is
 * the deal id alone.
 */
package nz.co.zenteto.data_and_sync.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nz.co.zenteto.dao.PoiDao2;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest;
import nz.co.zenteto.util.CurrencyUtils;
import nz.co.zenteto.util.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Deal implements Parcelable {

    /**
     * Server id; equals and hashCode use it alone, and getProductId returns it.
     */
    private long id;
    /**
     * Venue id; getPoi passes it to PoiDao2 when no venue is attached.
     */
    private long poiId;
    private String title;
    private String description;
    private String termsAndConditions;
    /**
     * Raw price that getDiscountedPrice treats as hundredths of the currency unit; stays 0 when
     * the feed sends an empty price string.
     */
    private long price;
    /**
     * Percentage taken off price in getDiscountedPrice, so 20 means 20 percent off.
     */
    private float discount;
    private Date startsAt;
    private Date endsAt;
    private int claimedCount;
    private int redemptions;
    private int maximumRedemptions;
    private int maximumRedemptionsPerUser;
    private float radius;
    private String notes;
    private boolean active;
    /**
     * Cached venue, filled by setVenue, by unparceling or by the first getPoi call; null until
     * then.
     */
    private PointOfInterest venue;
    private boolean synced;
    private Date syncedAt;
    private boolean dirty;
    private boolean deleted;
    /**
     * Price text as sent by the feed; getCurrency reads its three-letter code, and the formatting
     * helpers parse it through CurrencyUtils.
     */
    private String originalPrice;
    private String discountPrice;
    /**
     * Set by the JSON constructor; a deal from the no-arg constructor has it false unless
     * setParsed is called.
     */
    private boolean parsed;
    /**
     * Feed promotional lines joined into one string, each line followed by the platform line
     * separator.
     */
    private String promotionalLines;
    private double distance;
    private double latitude;
    private double longitude;
    private String redirectType;
    // Local state kept in the deal table, not sent by the server.
    private boolean hasNotifiedUser;
    private Date claimedDate;
    private boolean claimed;
    private boolean seen;
    /**
     * Starts true, so deals from the JSON or no-arg constructor count as in range until
     * setInRange(false); only unparceling carries a stored false over.
     */
    private boolean inRange = true;

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Copies the four sync fields from other and leaves content and local state untouched;
     * updateFrom copies the local state instead.
     */
    public void copySyncState(final Deal other) {
        this.synced = other.isSynced();
        this.syncedAt = other.getSyncedAt();
        this.dirty = other.isDirty();
        this.deleted = other.isDeleted();
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    public void setDirty(final boolean dirty) {
        this.dirty = dirty;
    }

    public void setClaimedCount(final int claimedCount) {
        this.claimedCount = claimedCount;
    }

    public void setSyncedAt(final Date syncedAt) {
        this.syncedAt = syncedAt;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setDiscount(final float discount) {
        this.discount = discount;
    }

    public long getPoiId() {
        return poiId;
    }

    public void setDiscountPrice(final String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public void setDistance(final double distance) {
        this.distance = distance;
    }

    public void setEndsAt(final Date endsAt) {
        this.endsAt = endsAt;
    }

    public void setSynced(final boolean synced) {
        this.synced = synced;
    }

    public void setParsed(final boolean parsed) {
        this.parsed = parsed;
    }

    public void setLatitude(final double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(final double longitude) {
        this.longitude = longitude;
    }

    public void setMaximumRedemptions(final int maximumRedemptions) {
        this.maximumRedemptions = maximumRedemptions;
    }

    public void setMaximumRedemptionsPerUser(final int maximumRedemptionsPerUser) {
        this.maximumRedemptionsPerUser = maximumRedemptionsPerUser;
    }

    public void setOriginalPrice(final String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPrice(final long price) {
        this.price = price;
    }

    public void setPromotionalLines(final String promotionalLines) {
        this.promotionalLines = promotionalLines;
    }

    public Date getSyncedAt() {
        return syncedAt;
    }

    /**
     * Passes the original price text through CurrencyUtils.stripCurrencyCode; both formatted price
     * getters reuse this result as their second argument.
     */
    public String getFormattedOriginalPrice() {
        return CurrencyUtils.stripCurrencyCode(originalPrice);
    }

    public void setRadius(final float radius) {
        this.radius = radius;

    }

    /**
     * Fixed to English; nothing in the deal varies by language.
     */
    public String getLanguage() {
        return "en";
    }

    public void setRedemptionRedirectType(final String redirectType) {
        this.redirectType = redirectType;
    }

    public void setRedemptions(final int redemptions) {
        this.redemptions = redemptions;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDeleted(final boolean deleted) {
        this.deleted = deleted;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public float getDiscountedPrice() {

        // Non-empty discount text wins, even when price and discount are also set.
        if (discountPrice != null && !discountPrice.isEmpty()) {
            return CurrencyUtils.parseAmount(discountPrice);
        }

        // Worked example: price 2500 with discount 20 gives (2500 - 20*2500/100)/100 = (2500 -
        // 500)/100 = 20.0.
        return (price - ((discount * price) / 100F)) / 100F;
    }

    public void setStartsAt(final Date startsAt) {
        this.startsAt = startsAt;
    }

    /**
     * Parses the discount text to an amount and formats it against the stripped original price
     * text. Unlike getDiscountedPrice, it never falls back to price and discount.
     */
    public String getFormattedDiscountPrice() {
        return CurrencyUtils.formatCurrency(CurrencyUtils.parseAmount(discountPrice), getFormattedOriginalPrice());
    }

    public void setTermsAndConditions(final String termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
    }

    public Deal() {
    }

    public Date getEndsAt() {
        return endsAt;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public long getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getMaximumRedemptions() {
        return maximumRedemptions;
    }

    public int getMaximumRedemptionsPerUser() {
        return maximumRedemptionsPerUser;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    /**
     * Same as getFormattedDiscountPrice, but formats the parsed original price amount.
     */
    public String getFormattedOriginalPrice2() {
        return CurrencyUtils.formatCurrency(CurrencyUtils.parseAmount(originalPrice), getFormattedOriginalPrice());
    }

    public long getPrice() {
        return price;
    }

    public String getPromotionalLines() {
        return promotionalLines;
    }

    public int getRedemptions() {
        return redemptions;
    }

    public Date getStartsAt() {
        return startsAt;
    }

    public String getTermsAndConditions() {
        return termsAndConditions;
    }

    public String getTitle() {
        return title;
    }

    public void setPoiId(final long poiId) {
        this.poiId = poiId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.poiId);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.termsAndConditions);
        dest.writeLong(this.price);
        dest.writeFloat(this.discount);
        // Null dates are written as -1 and read back as null; syncedAt and claimedDate follow the
        // same rule.
        dest.writeLong(this.startsAt != null ? this.startsAt.getTime() : -1);
        dest.writeLong(this.endsAt != null ? this.endsAt.getTime() : -1);
        dest.writeInt(this.claimedCount);
        dest.writeInt(this.redemptions);
        dest.writeInt(this.maximumRedemptions);
        dest.writeInt(this.maximumRedemptionsPerUser);
        dest.writeFloat(this.radius);
        dest.writeString(this.notes);
        // Booleans travel as one byte, 1 or 0, and reading treats any non-zero byte as true.
        dest.writeByte(active ? (byte) 1 : (byte) 0);
        // The venue travels as a nested Parcelable, so an already loaded venue skips the database
        // lookup in getPoi after unparceling.
        dest.writeParcelable(this.venue, flags);
        dest.writeByte(synced ? (byte) 1 : (byte) 0);
        dest.writeLong(this.syncedAt != null ? this.syncedAt.getTime() : -1);
        dest.writeByte(dirty ? (byte) 1 : (byte) 0);
        dest.writeByte(deleted ? (byte) 1 : (byte) 0);
        dest.writeString(this.originalPrice);
        dest.writeString(this.discountPrice);
        dest.writeByte(parsed ? (byte) 1 : (byte) 0);
        dest.writeString(this.promotionalLines);
        dest.writeDouble(this.distance);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.redirectType);
        dest.writeByte(hasNotifiedUser ? (byte) 1 : (byte) 0);
        dest.writeLong(this.claimedDate != null ? this.claimedDate.getTime() : -1);
        dest.writeByte(claimed ? (byte) 1 : (byte) 0);
        dest.writeByte(seen ? (byte) 1 : (byte) 0);
        dest.writeByte(inRange ? (byte) 1 : (byte) 0);
    }

    /**
     * Mirror of writeToParcel, so a new field must be added at the same position in both.
     */
    protected Deal(final Parcel in) {
        this.id = in.readLong();
        this.poiId = in.readLong();
        this.title = in.readString();
        this.description = in.readString();
        this.termsAndConditions = in.readString();
        this.price = in.readLong();
        this.discount = in.readFloat();
        long tmpStartsAt = in.readLong();
        this.startsAt = tmpStartsAt == -1 ? null : new Date(tmpStartsAt);
        long tmpEndsAt = in.readLong();
        this.endsAt = tmpEndsAt == -1 ? null : new Date(tmpEndsAt);
        this.claimedCount = in.readInt();
        this.redemptions = in.readInt();
        this.maximumRedemptions = in.readInt();
        this.maximumRedemptionsPerUser = in.readInt();
        this.radius = in.readFloat();
        this.notes = in.readString();
        this.active = in.readByte() != 0;
        // The PointOfInterest class loader lets the nested venue be instantiated; a venue written
        // as null reads back as null.
        this.venue = in.readParcelable(PointOfInterest.class.getClassLoader());
        this.synced = in.readByte() != 0;
        long tmpSyncedAt = in.readLong();
        this.syncedAt = tmpSyncedAt == -1 ? null : new Date(tmpSyncedAt);
        this.dirty = in.readByte() != 0;
        this.deleted = in.readByte() != 0;
        this.originalPrice = in.readString();
        this.discountPrice = in.readString();
        this.parsed = in.readByte() != 0;
        this.promotionalLines = in.readString();
        this.distance = in.readDouble();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.redirectType = in.readString();
        this.hasNotifiedUser = in.readByte() != 0;
        long tmpClaimedDate = in.readLong();
        this.claimedDate = tmpClaimedDate == -1 ? null : new Date(tmpClaimedDate);
        this.claimed = in.readByte() != 0;
        this.seen = in.readByte() != 0;
        this.inRange = in.readByte() != 0;
    }

    /**
     * Android finds this public static field by name to rebuild deals from a Parcel, for example
     * from Intent extras.
     */
    public static final Creator<Deal> CREATOR = new Creator<Deal>() {
        @Override
        public Deal createFromParcel(final Parcel source) {
            return new Deal(source);
        }

        @Override
        public Deal[] newArray(final int size) {
            return new Deal[size];
        }
    };

    public boolean isDirty() {
        return dirty;
    }

    public boolean isSynced() {
        return synced;
    }

    public boolean isParsed() {
        return parsed;
    }

    /**
     * Most fields go through JsonUtil helpers, but price and discount are first checked with
     * getString, so an empty string leaves them at 0.
     */
    public Deal(final JSONObject jObj) throws JSONException {
        setId(JsonUtil.optLong(jObj, "id"));
        setPoiId(JsonUtil.optLong(jObj, "poi_id"));
        setTitle(JsonUtil.optString(jObj, "title"));
        setDescription(JsonUtil.optString(jObj, "description"));
        setTermsAndConditions(JsonUtil.optString(jObj, "terms_and_conditions"));
        // getString throws JSONException when the key is absent, which aborts the constructor. A
        // number is returned as its text, so 2500 passes this check, while an empty string skips
        // the setter.
        if (jObj.getString("price").length() > 0) {
            setPrice(JsonUtil.optLong(jObj, "price"));
        }
        // Same rule for discount: a missing key throws and empty text leaves it at 0.
        if (jObj.getString("discount").length() > 0) {
            setDiscount(JsonUtil.optFloat(jObj, "discount"));
        }
        setStartsAt(JsonUtil.optGmtDate(jObj, "starts_at"));
        setEndsAt(JsonUtil.optGmtDate(jObj, "ends_at"));

        setClaimedCount(JsonUtil.optInt(jObj, "claimed_count"));
        setRedemptions(JsonUtil.optInt(jObj, "redemptions"));
        setMaximumRedemptions(JsonUtil.optInt(jObj, "maximum_redemptions"));
        setMaximumRedemptionsPerUser(JsonUtil.optInt(jObj, "maximum_redemptions_per_user"));
        setRadius(JsonUtil.optFloat(jObj, "radius"));
        setActive(JsonUtil.optBoolean(jObj, "active"));
        setDistance(JsonUtil.optDouble(jObj, "distance"));
        setLatitude(JsonUtil.optDouble(jObj, "latitude"));
        setLongitude(JsonUtil.optDouble(jObj, "longitude"));
        setRedemptionRedirectType(JsonUtil.optString(jObj, "redemption_redirect_type"));
        setOriginalPrice(JsonUtil.optString(jObj, "original_price"));
        setDiscountPrice(JsonUtil.optString(jObj, "discount_price"));

        // Any JSONException from the presentation block is swallowed so the deal still loads.
        // promotionalLines stays null when presentation is absent or when the failure comes before
        // setPromotionalLines.
        try {
            JSONObject presentation = JsonUtil.optJsonObject(jObj, "presentation");
            if (presentation != null) {
                StringBuilder promotionalLinesBuilder = new StringBuilder();
                JSONArray promotionalLines = JsonUtil.optJsonArray(presentation, "promotional_lines");
                // Each line gets a trailing separator, so lines A and B become "A\nB\n" where the
                // separator is \n. A missing array still sets an empty string, not null.
                for (int i = 0; promotionalLines != null && i < promotionalLines.length(); i++) {
                    promotionalLinesBuilder.append(promotionalLines.getString(i));
                    promotionalLinesBuilder.append(System.getProperty("line.separator"));
                }

                setPromotionalLines(promotionalLinesBuilder.toString());
            }
        }catch (JSONException ignored) {/*ignored*/}

        // Marks the deal as built from feed JSON; the no-arg constructor leaves this false, and
        // the Parcel constructor restores whatever was written.
        setParsed(true);

    }

    public String getDescription() {
        return description;
    }

    /**
     * Lazy load: the first call with no venue queries PoiDao2 by poiId and caches the result, and
     * later calls return the cache. If the lookup yields null, the next call queries again.
     */
    public PointOfInterest getPoi(final Context context) {

        if (venue == null) {
            venue = new PoiDao2(context).getPoiDetails(getPoiId());
        }

        return venue;
    }

    public void setVenue(final PointOfInterest venue) {
        this.venue = venue;
    }

    /**
     * Alias of getPoi, with the same caching.
     */
    public PointOfInterest loadPoi(final Context context) {
        return getPoi(context);
    }

    public boolean isHasNotifiedUser() {
        return hasNotifiedUser;
    }

    public void setHasNotifiedUser(final boolean hasNotifiedUser) {
        this.hasNotifiedUser = hasNotifiedUser;
    }

    /**
     * Writes the same field as setHasNotifiedUser.
     */
    public void setNotified(final boolean notified) {
        this.hasNotifiedUser = notified;
    }

    public Date getClaimedDate() {
        return claimedDate;
    }

    public void setClaimedDate(final Date claimedDate) {
        this.claimedDate = claimedDate;
    }

    public boolean isClaimed() {
        return claimed;
    }

    public void setClaimed(final boolean claimed) {
        this.claimed = claimed;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(final boolean seen) {
        this.seen = seen;
    }

    public boolean isInRange() {
        return inRange;
    }

    public void setInRange(final boolean inRange) {
        this.inRange = inRange;
    }

    /**
     * These accessors alias existing fields: getPromoLines and setPromoLines use promotionalLines,
     * getTerms returns the terms, and getName returns the title.
     */
    public String getPromoLines() {
        return promotionalLines;
    }

    public void setPromoLines(final String promoLines) {
        this.promotionalLines = promoLines;
    }

    public String getTerms() {
        return termsAndConditions;
    }

    public String getName() {
        return title;
    }

    /** The three-letter code in the original price text (e.g. "NZD $25.00"), else NZD. */
    public String getCurrency() {
        // The word boundaries reject three letters inside a longer word, so "USDX 5" gives no
        // match and falls back. The match is upper-cased with Locale.US, so "nzd" gives "NZD"
        // under any default locale.
        Matcher matcher = Pattern.compile("\\b[A-Za-z]{3}\\b").matcher(originalPrice == null ? "" : originalPrice);
        return matcher.find() ? matcher.group().toUpperCase(Locale.US) : "NZD";
    }

    /** The name of the venue once getPoi has loaded it; null before. */
    public String getVendorName() {
        return venue == null ? null : venue.getName();
    }

    /** A claimed (bought) deal has vouchers. */
    public boolean hasVouchers() {
        return claimed;
    }

    /** The product reserved when the deal is bought is the deal itself. */
    public long getProductId() {
        return id;
    }

    /**
     * How many units this person may buy now: the per-user limit where one is set, bounded by
     * what is left of the deal where that is limited; one when the deal sets neither limit.
     */
    public int getMaxQuantity() {
        // Redemptions past the cap clamp left to 0. With max 10, redeemed 8 and per-user 5, left
        // is 2 and the result is min(5, 2) = 2; with max 0 and per-user 3 the result is 3.
        int left = Math.max(0, maximumRedemptions - redemptions);
        if (maximumRedemptionsPerUser > 0) {
            return isUnlimited() ? maximumRedemptionsPerUser : Math.min(maximumRedemptionsPerUser, left);
        }
        return isUnlimited() ? 1 : left;
    }

    /** No redemption limit was set. */
    public boolean isUnlimited() {
        return maximumRedemptions <= 0;
    }

    /**
     * DealDao.syncDeals calls this on the deal fresh from the feed, with the stored copy as other:
     * this copy's server content stays and other's local state (notified, claimed, claim date and
     * seen) is kept.
     */
    public void updateFrom(final Deal other) {
        this.hasNotifiedUser = other.hasNotifiedUser;
        this.claimedDate = other.claimedDate;
        this.claimed = other.claimed;
        this.seen = other.seen;
    }

    public void setId(final long id) {
        this.id = id;
    }

    /**
     * Folds the 64-bit id into 32 bits by XOR of its halves. Id 5 hashes to 5, and id 4294967297
     * (2^32+1) hashes to 0.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }

    /**
     * Deals are equal when their ids match, whatever their other fields, which keeps equals
     * consistent with hashCode.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || Deal.class != o.getClass()) return false;

        final Deal deal = (Deal) o;

        return id == deal.id;
    }
}
