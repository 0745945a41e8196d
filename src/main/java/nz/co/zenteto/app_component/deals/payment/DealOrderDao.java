/*
 * Stores and loads DealOrder rows in the product_order table of the user-data database.
 * toContentValues and map are inverse mappings over the same six column names. findByDealId passes
 * map to CursorIterator to turn each matching row back into an order. saveOrder writes an order on
 * its own or, when asked, together with its vouchers inside one transaction.
 */
package nz.co.zenteto.app_component.deals.payment;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.List;

import nz.co.zenteto.dao.base.BaseDao;
import nz.co.zenteto.dao.base.CursorIterator;
import nz.co.zenteto.dao.base.RowMapper;
import nz.co.zenteto.database.UserDataHelper;

public class DealOrderDao extends BaseDao implements RowMapper<DealOrder> {

	/**
	 * These are the columns findByDealId reads; each must match a name used in toContentValues and
	 * in map.
	 */
	private String[] columns = {
			"dealId",
			"order_id",
			"total_price",
			"receipt_url",
			"email_sent",
			"order_date"
	};

	public DealOrderDao(Context context) {
		super(context, UserDataHelper.getInstance(context));
	}

	public ContentValues toContentValues(DealOrder order) {
		ContentValues cv = new ContentValues();
		cv.put("dealId", order.getDealId());
		cv.put("order_id", order.getOrderId());
		cv.put("total_price", order.getTotalPrice());
		cv.put("receipt_url", order.getReceiptUrl());
		cv.put("email_sent", order.isEmailSent());
		// The date is written through BaseDao's formatDate, and map reads it back with getDate.
		cv.put("order_date", formatDate(order.getOrderDate()));
		return cv;
	}

	public List<DealOrder> findByDealId(long dealId) {
		QueryBuilder builder = new QueryBuilder();
		builder.setTable("product_order");
		builder.setColumns(columns);
		builder.setSelection("dealId=?");
		// The id is bound as a string argument to the ? placeholder rather than joined into the
		// SQL; for deal 42 the argument is "42".
		builder.setSelectionArgs(String.valueOf(dealId));
		return new CursorIterator<>(query(builder), this).readAll();
	}

	@Override
	public DealOrder map(Cursor cursor) {
		DealOrder order = new DealOrder();
		order.setDealId(getLong(cursor, "dealId"));
		order.setOrderId(getLong(cursor, "order_id"));
		order.setTotalPrice(getString(cursor, "total_price"));
		order.setReceiptUrl(getString(cursor, "receipt_url"));
		order.setEmailSent(getBoolean(cursor, "email_sent"));
		order.setOrderDate(getDate(cursor, "order_date"));
		return order;
	}

	// With related data, the order and its vouchers are written in one transaction
	public void saveOrder(DealOrder order, boolean insertRelatedData) {
		// The order is written on its own when related data is not wanted or the order has no
		// voucher list; a null list would throw in the for-each loop below.
		if (!insertRelatedData || order.getVouchers() == null) {
			insertOrReplace("product_order", toContentValues(order));
		} else {
			beginTransaction();
			insertOrReplace("product_order", toContentValues(order));
			for (Voucher voucher : order.getVouchers()) {
				new VoucherTable(getContext()).insert(voucher);
			}
			setTransactionSuccessful();
			endTransaction();
		}
	}

}
