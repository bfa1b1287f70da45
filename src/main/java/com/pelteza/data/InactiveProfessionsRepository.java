/*
 * Stores SelectedProfession records in inactive_professions and reads them back. saveAll writes a
 * whole list in one transaction, getAll returns the rows keyed by id, and clear empties the table.
 * Each method takes an open database from the caller.
 */
package com.pelteza.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.v4.util.LongSparseArray;

import com.pelteza.models.SelectedProfession;

import java.util.List;

public class InactiveProfessionsRepository {

	public static LongSparseArray<SelectedProfession> getAll(SQLiteDatabase database) {

		LongSparseArray<SelectedProfession> result = new LongSparseArray<SelectedProfession>();
		Cursor c = null;
		try {
			c = database.rawQuery("SELECT * FROM inactive_professions", null);

			if (c == null) {
				return null;
			}

			// An empty table gives null rather than an empty map. An exception after reading
			// starts returns the entries collected so far.
			if (!c.moveToFirst()) { // no rows handling
				return null;
			}

			// Column indexes are resolved once by name, so reading does not depend on column
			// order.
			int id_ = c.getColumnIndex("id_");
			int imgId = c.getColumnIndex("imgId");
			int fieldId = c.getColumnIndex("fieldId");
			int title = c.getColumnIndex("title");
			int keyword = c.getColumnIndex("keyword");
			int contactName = c.getColumnIndex("contactName");
			int contactPhone = c.getColumnIndex("contactPhone");

			while (!c.isAfterLast()) {
				SelectedProfession item = new SelectedProfession();
				item.id = c.getLong(id_);
				item.imgId = c.getLong(imgId);
				item.fieldId = c.getLong(fieldId);
				item.title = c.getString(title);
				item.keyword = c.getString(keyword);
				item.contactName = c.getString(contactName);
				item.contactNumber = c.getString(contactPhone);

				// id_ is the table's primary key, so each row gets its own entry.
				result.put(item.id, item);
				c.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}

		return result;
	}

	public static void clear(SQLiteDatabase database) {
		try {
			database.delete("inactive_professions", null, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void saveAll(SQLiteDatabase database, List<SelectedProfession> categories) {

		if (categories == null) {
			return;
		}

		SQLiteStatement statement = null;
		try {
			database.beginTransaction();

			// Values bind by position in the table's order: id_, fieldId, contactName,
			// contactPhone, imgId, title, keyword. OR REPLACE overwrites a row with the same id_,
			// so saving one item twice leaves one row.
			String sql = "INSERT OR REPLACE INTO inactive_professions VALUES (?,?,?,?,?,?,?)";
			statement = database.compileStatement(sql);

			for (SelectedProfession item : categories) {

				statement.clearBindings();

				statement.bindLong(1, item.id);
				statement.bindLong(2, item.fieldId);
				if (item.contactName != null) {
					statement.bindString(3, item.contactName);
				} else {
					statement.bindNull(3);
				}
				if (item.contactNumber != null) {
					statement.bindString(4, item.contactNumber);
				} else {
					statement.bindNull(4);
				}
				statement.bindLong(5, item.imgId);

				if (item.title != null) {
					statement.bindString(6, item.title);
				} else {
					statement.bindNull(6);
				}

				if (item.keyword != null) {
					statement.bindString(7, item.keyword);
				} else {
					statement.bindNull(7);
				}

				statement.executeInsert();
			}

			// Reached only when every insert succeeded. Any exception skips it, and endTransaction
			// in finally then rolls back every row written by this call.
			database.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (statement != null) {
				statement.close();
			}
			database.endTransaction();
		}
	}
}
