/*
 * Holds the details of one finished booking, filled through setters and passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in
 * the same order, and they store each date as epoch milliseconds with -1 marking null. getPoi
 * loads the point of interest through PoiDao2 on its first call and keeps it in memory, but that
 * cached object is not written to the parcel. getReceiptUrl builds an absolute address by putting
 * the ApiUrls base URL in front of the stored receipt.
 */
package nz.co.zenteto.app_component.profile.booking.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import nz.co.zenteto.api.ApiUrls;
import nz.co.zenteto.dao.PoiDao2;
import nz.co.zenteto.data_and_sync.entity.poi.PointOfInterest;

public class BookingDetails implements Parcelable {

    private long orderId;
    private String photoUrl;
    private long poiId;
    /**
     * Filled by getPoi on demand and never parcelled, so an instance rebuilt from a Parcel starts
     * with it null and loads it again.
     */
    private PointOfInterest cachedEntity;
    private String totalPriceFormatted;
    private String receipt;
    private BookingType type;
    private String accommodationTypeId;
    private String roomTypeName;
    private Date arrivalDate;
    private Date leaveDate;



    public BookingDetails() {
    }

    public Date getArrivalDate() {
        return arrivalDate;
    }

    public String getAccommodationTypeId() {
        return accommodationTypeId;
    }

    public String getRoomTypeName() {
        return roomTypeName;
    }

    public Date getLeaveDate() {
        return leaveDate;
    }

    public String getReceiptUrl() {
        // The receipt is joined straight onto the base URL with no separator, and the added
        // parameter starts with '&', so receipt is expected to hold a path that already carries a
        // query string.
        return ApiUrls.getBaseUrl() + receipt + "&standalone=true";
    }

    public long getOrderId() {
        return orderId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public long getPoiId() {
        return poiId;
    }

    public PointOfInterest getPoi(Context context) {
        // The DAO is queried only while the cache is null, so later calls return the same object
        // whatever context they pass; if the lookup gives null, the next call queries again.
        if (cachedEntity == null)
            cachedEntity = new PoiDao2(context).getPoiDetails(getPoiId());
        return cachedEntity;
    }

    public String getTotalPriceFormatted() {
        return totalPriceFormatted;
    }

    public String getReceipt() {
        return receipt;
    }

    public BookingType getType() {
        return type;
    }

    public void setArrivalDate(Date arrivalDate) {
        this.arrivalDate = arrivalDate;
    }

    public void setAccommodationTypeId(String accommodationTypeId) {
        this.accommodationTypeId = accommodationTypeId;
    }

    public void setRoomTypeName(String roomTypeName) {
        this.roomTypeName = roomTypeName;
    }

    public void setLeaveDate(Date leaveDate) {
        this.leaveDate = leaveDate;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setPoiId(long poiId) {
        this.poiId = poiId;
    }

    public void setTotalPriceFormatted(String totalPriceFormatted) {
        this.totalPriceFormatted = totalPriceFormatted;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public void setType(BookingType type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the wire format; the Parcel constructor reads the values back in
        // exactly this sequence.
        dest.writeLong(this.orderId);
        dest.writeLong(this.poiId);
        dest.writeString(this.accommodationTypeId);
        dest.writeString(this.totalPriceFormatted);
        dest.writeString(this.receipt);
        dest.writeString(this.roomTypeName);
        // A null date is written as -1 and the constructor turns -1 back into null, so a date of
        // exactly -1 ms would also come back as null.
        dest.writeLong(this.arrivalDate != null ? this.arrivalDate.getTime() : -1);
        dest.writeLong(this.leaveDate != null ? this.leaveDate.getTime() : -1);
        // The enum travels by its constant name and is rebuilt with valueOf, so type must be set
        // before parcelling, and renaming a BookingType constant changes what can be read back.
        dest.writeString(this.type.name());
        dest.writeString(this.photoUrl);
    }

    /**
     * Must mirror writeToParcel step for step; adding or reordering a field in only one of the two
     * shifts every later read.
     */
    protected BookingDetails(Parcel in) {
        this.orderId = in.readLong();
        this.poiId = in.readLong();
        this.accommodationTypeId = in.readString();
        this.totalPriceFormatted = in.readString();
        this.receipt = in.readString();
        this.roomTypeName = in.readString();
        long tmpArrivalDate = in.readLong();
        this.arrivalDate = tmpArrivalDate == -1 ? null : new Date(tmpArrivalDate);
        long tmpLeaveDate = in.readLong();
        this.leaveDate = tmpLeaveDate == -1 ? null : new Date(tmpLeaveDate);
        this.type = BookingType.valueOf(in.readString());
        this.photoUrl = in.readString();
    }

    /**
     * Android uses this creator to rebuild instances and arrays of them from a Parcel.
     */
    public static final Parcelable.Creator<BookingDetails> CREATOR = new Parcelable.Creator<BookingDetails>() {
        @Override
        public BookingDetails createFromParcel(Parcel source) {
            return new BookingDetails(source);
        }

        @Override
        public BookingDetails[] newArray(int size) {
            return new BookingDetails[size];
        }
    };
}
