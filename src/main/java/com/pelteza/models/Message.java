/*
 * Represents one chat message of a request and stores it in the SQLite table messages, keyed by
 * global id so that saving the same id again replaces the row. saveAll tags downloaded messages
 * with their request id and marks each one outgoing or incoming by comparing its sender with the
 * current user id. findAllByRequestId reads them back ordered by ts and fills each message's time
 * string and day header for display. The date helpers keep ts in seconds and convert it to
 * milliseconds only for formatting.
 */
package com.pelteza.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;
import android.util.Log;

import com.pelteza.R;
import com.pelteza.api.response.GetAllMessagesResponse;
import com.pelteza.app.AppSettings;
import com.pelteza.localization.TX;
import com.google.gson.Gson;

import java.net.URLDecoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class Message {

	public static final String TAG = "Message";

	/**
	 * setType sets only TYPE_IN or TYPE_OUT; the other types arrive through the constructor or
	 * from stored rows.
	 */
	public static final int TYPE_IN = 0;
	public static final int TYPE_OUT = 1;
	public static final int TYPE_SYSTEM = 2;
	public static final int TYPE_CONTACT = 3;
	public static final int TYPE_RATING = 4;

	/**
	 * A stored status of 0 is read back as STATUS_SENT by the cursor readers.
	 */
	public static final int STATUS_SENDING = 1;
	public static final int STATUS_SENT = 2;
	public static final int STATUS_ERROR = 3;

	public static final String TABLE_NAME = "messages";

	/**
	 * globalId is the primary key, which lets save replace an existing row through
	 * CONFLICT_REPLACE.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
			+ "ts INTEGER," + "requestId INTEGER," + "status INTEGER,"
			+ "lId INTEGER," + "fromId TEXT," + "type INTEGER,"
			+ "msg TEXT, globalId TEXT PRIMARY KEY, showHeader INTEGER)";

	/**
	 * Stored and sorted on as given; the date helpers treat it as seconds, multiplying by 1000
	 * before formatting.
	 */
	public long ts;
	public long requestId;
	public int lId;
	public long from;
	public int type;
	public String msg;
	public String gId;
	/**
	 * Defaults to true, so a new message shows its day header unless setShowheader turns it off.
	 */
	public boolean showHeader = true;

	private String timeString;
	private int status;
	private String header;

	public Message() {

	}

	public Message(int type, String msg) {
		this.msg = msg;
		this.type = type;
	}

	public void setRequestId(long requestId) {
		this.requestId = requestId;
	}

	/**
	 * A sender equal to myId gives TYPE_OUT; any other sender gives TYPE_IN.
	 */
	public void setType(long myId) {
		type = myId == from ? TYPE_OUT : TYPE_IN;
	}

	/**
	 * Replaces msg with its URL-decoded form in place; when decoding fails msg is left as it was
	 * and the error is only printed.
	 */
	public void decodeMessage() {
		try {
			msg = URLDecoder.decode(msg, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isSending() {
		return status == STATUS_SENDING;
	}

	public void setTimeString(String timeString) {
		this.timeString = timeString;
	}

	public String getTime() {
		return timeString;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return new Gson().toJson(this);
	}

	/**
	 * Takes a millisecond time, keeps whole seconds in ts (5999 ms becomes 5) and formats from the
	 * full millisecond value.
	 */
	public void prepareDateFromMillis(Context context, DateFormat formatter,
			long ts) {
		this.ts = ts / 1000;
		prepareDate(context, formatter, ts);
	}

	/**
	 * Formats from ts times 1000, so any sub-second part dropped earlier is gone and the shown
	 * time can differ by under a second from prepareDateFromMillis.
	 */
	public void prepareDate(Context context, DateFormat formatter) {
		prepareDate(context, formatter, ts * 1000);
	}

	private void prepareDate(Context context, DateFormat formatter, long ts) {
		timeString = DateUtils.formatDateTime(context, ts,
				DateUtils.FORMAT_SHOW_TIME);
		// Messages from today get the today_capitalized string as header; older ones get the date
		// from the caller's formatter, which groups messages by day.
		if (DateUtils.isToday(ts)) {
			header = TX.getString(R.string.today_capitalized);
		} else {
			header = formatter.format(ts);
		}
	}

	public String getHeader() {
		return header;
	}

	public String getTimeString() {
		return timeString;
	}

	public void setShowheader(boolean show) {
		showHeader = show;
	}

	public boolean doShowHeader() {
		return showHeader;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public boolean isOutgoing() {
		return type == TYPE_OUT;
	}

	public boolean isIncoming() {
		return type == TYPE_IN;
	}

	/**
	 * Builds a row from every field, storing msg URL-decoded when decoding succeeds and unchanged
	 * otherwise, then inserts with CONFLICT_REPLACE so a row with the same globalId is
	 * overwritten. Returns false when the insert reports -1 or throws.
	 */
	public boolean save(SQLiteDatabase db) {
		final ContentValues cv = new ContentValues();
		cv.put("globalId", gId);
		cv.put("ts", ts);
		cv.put("requestId", requestId);
		cv.put("status", status);
		cv.put("lId", lId);
		cv.put("fromId", from);
		cv.put("type", type);
		try {
			cv.put("msg", URLDecoder.decode(msg, "UTF-8"));
		} catch (Exception e) {
			cv.put("msg", msg);
		}
		// SQLite has no boolean column, so showHeader is stored as 1 or 0 and is read back as true
		// only for 1.
		cv.put("showHeader", showHeader ? 1 : 0);

		long res = -1;
		try {
			res = db.insertWithOnConflict(TABLE_NAME, null, cv,
					SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return (res == -1 ? false : true);
	}

	/**
	 * Stores the downloaded messages of request requestId, typed as sent or received by the user.
	 */
	public static void saveAll(Context context, SQLiteDatabase db, GetAllMessagesResponse response, long requestId) {
		// A response without a message list writes nothing.
		if (response.msg == null)
			return;
		// Read once before the loop so every message is compared against the same user id.
		long myId = new AppSettings(context).getUserIdAsLong();
		for (Message m : response.msg) {
			m.requestId = requestId;
			m.setType(myId);
			m.save(db);
		}
	}

	/**
	 * Returns the request's messages in ascending ts order with display strings prepared, or null
	 * when there are none or the query fails, so callers get null rather than an empty list.
	 */
	public static List<Message> findAllByRequestId(Context context,
			DateFormat formatter, SQLiteDatabase db, long rId) {
		Cursor c = null;
		try {
			c = db.query(TABLE_NAME, null, "requestId=?",
					new String[] { String.valueOf(rId) }, null, null, "ts");
			return cursorToList(context, formatter, c);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return null;
	}

	private static List<Message> cursorToList(Context context,
			DateFormat formatter, Cursor c) {
		if (c != null && c.moveToFirst()) {
			Log.v(TAG, "found messages by request id");
			// Column indexes are looked up once before the loop, since they are the same for every
			// row.
			final int lidInd = c.getColumnIndex("lId");
			final int gidInd = c.getColumnIndex("globalId");
			final int tsInd = c.getColumnIndex("ts");
			final int requestIdInd = c.getColumnIndex("requestId");
			final int statusInd = c.getColumnIndex("status");
			final int idInd = c.getColumnIndex("fromId");
			final int typeInd = c.getColumnIndex("type");
			final int msgInd = c.getColumnIndex("msg");
			final int showHeaderInd = c.getColumnIndex("showHeader");

			final List<Message> msgs = new ArrayList<>();

			while (!c.isAfterLast()) {
				final Message m = new Message();
				m.ts = c.getLong(tsInd);
				m.requestId = c.getLong(requestIdInd);
				m.lId = c.getInt(lidInd);
				m.from = c.getLong(idInd);
				m.type = c.getInt(typeInd);
				m.msg = c.getString(msgInd);
				m.gId = c.getString(gidInd);
				m.status = c.getInt(statusInd);
				// A row saved without a status set holds the int default 0 and is treated as sent.
				if (m.status == 0) {
					m.status = STATUS_SENT;
				}
				m.showHeader = c.getInt(showHeaderInd) == 1;
				// Needs ts already read, since the time string and header are derived from it.
				m.prepareDate(context, formatter);
				msgs.add(m);
				c.moveToNext();
			}

			c.close();

			return msgs;
		}
		return null;
	}

	private static List<Message> cursorToList(Cursor c) {
		if (c != null && c.moveToFirst()) {
			Log.v(TAG, "found messages by request id");
			final int lidInd = c.getColumnIndex("lId");
			final int gidInd = c.getColumnIndex("globalId");
			final int tsInd = c.getColumnIndex("ts");
			final int requestIdInd = c.getColumnIndex("requestId");
			final int statusInd = c.getColumnIndex("status");
			final int idInd = c.getColumnIndex("fromId");
			final int typeInd = c.getColumnIndex("type");
			final int msgInd = c.getColumnIndex("msg");
			final int showHeaderInd = c.getColumnIndex("showHeader");

			final List<Message> msgs = new ArrayList<>();

			while (!c.isAfterLast()) {
				final Message m = new Message();
				m.ts = c.getLong(tsInd);
				m.requestId = c.getLong(requestIdInd);
				m.lId = c.getInt(lidInd);
				m.from = c.getLong(idInd);
				m.type = c.getInt(typeInd);
				m.msg = c.getString(msgInd);
				m.gId = c.getString(gidInd);
				m.status = c.getInt(statusInd);
				if (m.status == 0) {
					m.status = STATUS_SENT;
				}
				m.showHeader = c.getInt(showHeaderInd) == 1;
				msgs.add(m);
				c.moveToNext();
			}

			c.close();

			return msgs;
		}
		return null;
	}

	/**
	 * True only when a row with this globalId exists and its lId is non-zero; a row stored with
	 * lId 0 counts as absent, as does any query error.
	 */
	public static boolean exists(SQLiteDatabase db, String gid) {
		Cursor c = null;
		try {
			c = db.query(TABLE_NAME, new String[] { "lId" },
					"globalId=?", new String[] { gid }, null, null, null);
			return c.moveToFirst() && c.getLong(c.getColumnIndex("lId")) != 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return false;
	}

	/**
	 * Removes every cached message of one request; errors are printed and swallowed.
	 */
	public static void deleteByRequestId(SQLiteDatabase db, long requestId) {
		try {
			db.delete(TABLE_NAME, "requestId=?",
					new String[] { String.valueOf(requestId) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up one message by globalId; unlike the list readers it leaves status, showHeader and
	 * the display strings at their defaults, so status reads 0 and showHeader true.
	 */
	public static Message findById(SQLiteDatabase db, String msgId) {
		final String sql = "SELECT * FROM messages WHERE globalId = ?";

		Cursor c = null;
		try {
			c = db.rawQuery(sql, new String[] { msgId });

			if (c != null && c.moveToFirst()) {
				final Message m = new Message();
				m.ts = c.getLong(c.getColumnIndex("ts"));
				m.requestId = c.getLong(c.getColumnIndex("requestId"));
				m.lId = c.getInt(c.getColumnIndex("lId"));
				m.from = c.getLong(c.getColumnIndex("fromId"));
				m.type = c.getInt(c.getColumnIndex("type"));
				m.msg = c.getString(c.getColumnIndex("msg"));
				m.gId = c.getString(c.getColumnIndex("globalId"));
				c.close();
				return m;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return null;
	}
}
