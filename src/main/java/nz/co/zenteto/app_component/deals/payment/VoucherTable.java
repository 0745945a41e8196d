/*
 * Stores and loads vouchers in the local "voucher" table through BaseDao, using the database from
 * UserDataHelper. toContentValues and map translate between a Voucher and the dealId, order_id and
 * voucher_code columns. findByDealId runs a query whose rows are each turned into a Voucher by
 * map.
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

public class VoucherTable extends BaseDao implements RowMapper<Voucher> {

  /**
   * Columns read by findByDealId; each must match a name that map reads.
   */
  private String[] columns= new String[]{"dealId","order_id","voucher_code"};

  public VoucherTable(Context context) {
    super(context, UserDataHelper.getInstance(context));
  }

  public ContentValues toContentValues(Voucher voucher) {
    ContentValues values = new ContentValues();

    values.put("dealId", voucher.getDealId());
    values.put("order_id", voucher.getOrderId());
    values.put("voucher_code", voucher.getVoucherCode());

    return values;
  }

  @Override
  public Voucher map(Cursor cursor) {
    Voucher voucher = new Voucher();
    voucher.setDealId(getLong(cursor, "dealId"));
    voucher.setOrderId(getLong(cursor, "order_id"));
    voucher.setVoucherCode(getString(cursor, "voucher_code"));
    return voucher;
  }

  public List<Voucher> findByDealId(long dealId) {
    final QueryBuilder qb = new QueryBuilder();
    qb.setTable("voucher");
    qb.setColumns(columns);
    // The id is bound as a selection argument rather than joined into the SQL text.
    qb.setSelection("dealId" + "=?");
    qb.setSelectionArgs(String.valueOf(dealId));

    // Every matching row is mapped through map and collected into a list.
    return new CursorIterator<Voucher>(query(qb), this).readAll();
  }

  /**
   * Adds the voucher as one new row.
   */
  public void insert(final Voucher vc) {
    insert("voucher", toContentValues(vc));
  }
}
