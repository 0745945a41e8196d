/*
 * Monetary rate read from a JSON object's amount, currency and description fields and formatted
 * for display through CurrencyUtils. It is Parcelable so it can travel inside AvailabilityDay. The
 * Parcel constructor must read the fields in the order writeToParcel writes them: amount,
 * currency, description.
 */
package nz.co.zenteto.app_component.profile.driveway;

import android.os.Parcel;
import android.os.Parcelable;

import nz.co.zenteto.util.CurrencyUtils;
import nz.co.zenteto.util.JsonUtil;

import org.json.JSONObject;

public class Price implements Parcelable {

    private float amount;
    private String currency;
    private String description;

    public Price(JSONObject json)
    {
        // Values come from JsonUtil's optional getters, so what a missing key yields depends on
        // those helpers.
        setAmount(JsonUtil.optFloat(json, "amount"));
        setCurrency(JsonUtil.optString(json, "currency"));
        setDescription(JsonUtil.optString(json, "description"));
    }

    public float getAmount() {
        return amount;
    }

    /**
     * Combines only amount and currency code; the description never appears in the formatted text.
     */
    public String getFormattedPrice() {
        return CurrencyUtils.formatCurrency(getAmount(), getCurrency());
    }

    public String getCurrency() {
        return currency;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here must match Price(Parcel), which reads float, then currency, then description.
        dest.writeFloat(this.amount);
        dest.writeString(this.currency);
        dest.writeString(this.description);
    }

    public Price() {
    }

    protected Price(Parcel in) {
        this.amount = in.readFloat();
        this.currency = in.readString();
        this.description = in.readString();
    }

    /**
     * Android finds this CREATOR when AvailabilityDay's Parcel constructor reads its rate, and
     * uses it to rebuild Price instances.
     */
    public static final Parcelable.Creator<Price> CREATOR = new Parcelable.Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel source) {
            return new Price(source);
        }

        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };
}
