/*
 * Carries a deal reservation's ids, quantity and payment URL between components as a Parcelable.
 * Two reservations are equal when their order ids match, whatever their other fields hold.
 */
package nz.co.zenteto.app_component.deals.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Reservation implements Parcelable {

	private long id;
	private long dealId;
	private long orderId;
	private String paymentUrl;
	private int quantity;




	public Reservation() {

	}

	public long getId() {
		return id;
	}


	public long getOrderId() {
		return orderId;
	}

	public String getPaymentUrl() {
		return paymentUrl;
	}



	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setTotal(long total) {

	}

	public void setDate(Date date)
	{

	}


	public void setId(long id)
	{
		this.id = id;
	}

	public void setActive(boolean active)
	{

	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		Reservation that = (Reservation) o;
		// Only orderId decides equality, and hashCode uses the same field, so equal reservations
		// always hash alike.
		return orderId == that.orderId;
	}

	public void setOrderId(long orderId)
	{
		this.orderId = orderId;
	}

	@Override
	public int hashCode() {

		// Folds the high 32 bits into the low 32 bits, as Long.hashCode does; an orderId of 5
		// gives 5.
		return (int) (orderId ^ (orderId >>> 32));
	}

	public void setNote(String note)
	{

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeLong(this.dealId);
		dest.writeLong(this.orderId);
		dest.writeInt(this.quantity);
		dest.writeString(this.paymentUrl);
	}

	public static final Creator<Reservation> CREATOR = new Creator<Reservation>() {
		public Reservation createFromParcel(Parcel source) {
			return new Reservation(source);
		}

		public Reservation[] newArray(int size) {
			return new Reservation[size];
		}
	};

	/**
	 * Reads id, dealId, orderId, quantity and paymentUrl in the same order that writeToParcel
	 * writes them.
	 */
	public Reservation(Parcel in) {
		this.id = in.readLong();
		this.dealId = in.readLong();
		this.orderId = in.readLong();
		this.quantity = in.readInt();
		this.paymentUrl = in.readString();
	}


	public void setPaymentUrl(String paymentUrl) {
		this.paymentUrl = paymentUrl;
	}
}
