/*
 * Holds one voucher code together with the ids of its order and deal, and can travel in a Parcel
 * between Android components. writeToParcel and the Parcel constructor must use the same field
 * order: dealId, orderId, then voucherCode.
 */
package nz.co.zenteto.app_component.deals.payment;

import android.os.Parcel;
import android.os.Parcelable;

public class Voucher implements Parcelable{

  private long orderId;
  private long dealId;
  private String voucherCode;

  /**
   * Reads the fields in the order writeToParcel writes them; reordering either side would swap the
   * two ids.
   */
  public Voucher(Parcel in) {
    this.dealId = in.readLong();
    this.orderId = in.readLong();
    this.voucherCode = in.readString();
  }

  /**
   * Empty constructor used by VoucherTable.map, which fills the fields through the setters.
   */
  public Voucher() {}

  public long getDealId() {
    return dealId;
  }

  public long getOrderId() {
    return orderId;
  }

  public String getVoucherCode() {
    return voucherCode;
  }

  public void setDealId(long dealId) {
    this.dealId = dealId;
  }

  public void setOrderId(long orderId) {
    this.orderId = orderId;
  }

  public void setVoucherCode(String voucherCode) {
    this.voucherCode = voucherCode;
  }



  /**
   * Required by Parcelable to rebuild single vouchers and arrays of them from a Parcel.
   */
  public static final Parcelable.Creator<Voucher> CREATOR = new Parcelable.Creator<Voucher>() {
    @Override
    public Voucher createFromParcel(Parcel in) {
      return new Voucher(in);
    }

    @Override
    public Voucher[] newArray(int size) {
      return new Voucher[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeLong(dealId);
    out.writeLong(orderId);
    out.writeString(voucherCode);
  }
}
