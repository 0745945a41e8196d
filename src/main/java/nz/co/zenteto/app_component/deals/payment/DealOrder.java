/*
 * Holds one purchased deal order, with its ids, date, receipt link, email flag, total, reference
 * and vouchers, and lets Android carry it between components as a Parcelable. The Parcel
 * constructor and CREATOR rebuild an order from the fields that writeToParcel writes. The
 * no-argument constructor and the setters build an order from a database row or from a payment
 * response.
 */
package nz.co.zenteto.app_component.deals.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

public class DealOrder implements Parcelable {

	private long orderId;
	private long dealId;
	private Date orderDate;
	private String receiptUrl;
	private boolean emailSent;
	private String totalPrice;
	private List<Voucher> vouchers;
	private String reference;


	/**
	 * Android's Parcelable contract looks up this static CREATOR field by name to rebuild single
	 * orders and arrays of them.
	 */
	public static final Creator<DealOrder> CREATOR = new Creator<DealOrder>() {

		public DealOrder createFromParcel(Parcel in) {
			return new DealOrder(in);
		}

		public DealOrder[] newArray(int size) {
			return new DealOrder[size];
		}
	};

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; changing one order without
	 * the other shifts every later read. Only these six fields travel through the parcel, so
	 * vouchers and reference stay null on an order rebuilt here.
	 */
	public DealOrder(Parcel in) {

		this.orderId = in.readLong();
		this.dealId = in.readLong();
		this.receiptUrl = in.readString();
		// The flag travels as an int: true is written as 1, and 1 > 0 reads back as true; false is
		// written as 0.
		this.emailSent = in.readInt() > 0;
		this.orderDate = (Date) in.readSerializable();
		this.totalPrice = in.readString();
	}

	public DealOrder() {

	}

	public long getDealId() {
		return dealId;
	}

	public String getReference() {
		return reference;
	}

	public Date getOrderDate() {
		return orderDate;
	}

	public long getOrderId() {
		return orderId;
	}

	public String getReceiptUrl() {
		return receiptUrl;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public List<Voucher> getVouchers() {
		return vouchers;
	}

	public boolean isEmailSent() {
		return emailSent;
	}

	public void setDealId(long dealId) {
		this.dealId = dealId;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setEmailSentFlag(boolean emailSentFlag) {

	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public void setEmailSent(boolean emailSent) {
		this.emailSent = emailSent;
	}

	public void setReceiptUrl(String receiptUrl) {
		this.receiptUrl = receiptUrl;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public void setVouchers(List<Voucher> vouchers) {
		this.vouchers = vouchers;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeLong(this.orderId);
		dest.writeLong(this.dealId);
		dest.writeString(this.receiptUrl);
		dest.writeInt(this.emailSent ? 1 : 0);
		// Date is Serializable, so it round-trips through writeSerializable and readSerializable,
		// and a null date comes back as null.
		dest.writeSerializable(this.orderDate);
		dest.writeString(this.totalPrice);
	}
}
