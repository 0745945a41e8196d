/*
 * Reads and writes the sync poll state kept in the status table: poll version, last update id and
 * last poll time. getStatus maps the first row through map, and saveStatus and saveUpdateId
 * rewrite those fields with updateAll.
 */
package nz.co.zenteto.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import nz.co.zenteto.dao.base.BaseDao;
import nz.co.zenteto.dao.base.CursorIterator;
import nz.co.zenteto.dao.base.RowMapper;
import nz.co.zenteto.data_and_sync.entity.PollState;
import nz.co.zenteto.database.PoiDatabaseHelper;

public class StatusDao extends BaseDao implements RowMapper<PollState> {
	private String[] columns = new String[]{"poll_version", "update_id",
	                                        "update_timestamp"};

	public StatusDao(Context context) {
		super(context, PoiDatabaseHelper.getInstance(context));
	}

	private ContentValues statusValues(PollState status) {
		ContentValues values = new ContentValues();
		values.put("update_id", status.getUpdateId());
		// Stored in whole seconds, so 12,345,678 ms becomes 12,345; map reads it back through
		// getUnixDate.
		values.put("update_timestamp", status.getLastPollDate().getTime()/1000);
		return values;
	}

	public PollState getStatus() {
		QueryBuilder query = new QueryBuilder();
		query.setTable("status");
		query.setColumns(columns);
		Cursor cursor = query(query);
		// Returns null when the status table has no row.
		return new CursorIterator<>(cursor, this).nextOrNull();
	}

	@Override
	public PollState map(Cursor cursor) {
		PollState poll = new PollState();
		poll.setPollVersion(getInt(cursor, "poll_version"));
		poll.setUpdateId(getInt(cursor, "update_id"));
		poll.setLastPollDate(getUnixDate(cursor, "update_timestamp"));
		return poll;
	}

	public void saveStatus(PollState info) {
		// Only update_id and update_timestamp are written; poll_version keeps its stored value.
		updateAll("status", statusValues(info));
	}

	public void saveUpdateId(long updateId) {
		ContentValues values = new ContentValues();
		values.put("update_id", updateId);
		updateAll("status", values);
	}
}
