/*
 * Holds one day of driveway availability: a date, the number of free places and a Price.
 * DrivewayAvailabilityTask builds it from a JSON object. It implements Parcelable so days can be
 * passed between Android components. The view uses the day and month labels, which are formatted
 * in the default locale. writeToParcel and the Parcel constructor must handle the fields in the
 * same order: date, count, rate.
 */
package nz.co.zenteto.app_component.profile.driveway;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Date;

import nz.co.zenteto.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AvailabilityDay implements Parcelable{

    private Date date;
    private int availableCount;
    private Price rate;

    public AvailabilityDay(JSONObject jsonObject) throws JSONException {
        // Uses plain parseDate, unlike SpotAvailability, which parses the date with its offset.
        setDate(JsonUtil.parseDate(jsonObject, "date"));
        setAvailableCount(JsonUtil.optInt(jsonObject, "available"));
        // A Price is created even when the rate object is absent, so the view can call getRate
        // without a null check for JSON-built days.
        setRate(new Price(JsonUtil.optJsonObject(jsonObject, "rate")));
    }

    public Date getDate() {
        return date;
    }

    /**
     * Weekday abbreviation plus two-digit day of month; in an English locale a date on the fifth,
     * a Tuesday, gives "Tue 05".
     */
    public String getDayLabel() {
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EE dd"); // abbreviated weekday and day of month
        return simpleDateformat.format(getDate());
    }

    public String getMonthName() {
        // Full month name in the default locale, for example "March".
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("MMMM");
        return simpleDateformat.format(getDate());
    }

    public Price getRate() {
        return rate;
    }

    public int getAvailableCount() {
        return availableCount;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setRate(Price rate) {
        this.rate = rate;
    }

    public void setAvailableCount(int availableCount) {
        this.availableCount = availableCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null date is written as -1 and read back as null; a real date exactly one millisecond
        // before the epoch would also come back as null.
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
        dest.writeInt(this.availableCount);
        dest.writeParcelable(this.rate, flags);
    }

    public AvailabilityDay() {
    }

    protected AvailabilityDay(Parcel in) {
        long tmpDate = in.readLong();
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
        this.availableCount = in.readInt();
        // Passing Price's class loader lets readParcelable find Price.CREATOR when it rebuilds the
        // rate.
        this.rate = in.readParcelable(Price.class.getClassLoader());
    }

    public static final Parcelable.Creator<AvailabilityDay> CREATOR = new Parcelable.Creator<AvailabilityDay>() {
        @Override
        public AvailabilityDay createFromParcel(Parcel source) {
            return new AvailabilityDay(source);
        }

        @Override
        public AvailabilityDay[] newArray(int size) {
            return new AvailabilityDay[size];
        }
    };
}
