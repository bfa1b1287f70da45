/*
 * Holds one connection entry that arrives as JSON with one-letter keys through Gson and is cached
 * in the SQLite table defined by CREATE_TABLE. save writes every column as a replace keyed on _id,
 * and load rebuilds an object from that row. Both methods swallow errors, so callers see either a
 * silent no-op or null. personId links the row to its owning person and is set locally rather than
 * from JSON.
 */
package com.pelteza.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;

public class CloudConnection {
	@SerializedName(value="i")
	public long id;
	@SerializedName(value="t")
	public String title;
	@SerializedName(value="v")
	public int votesCount;
	@SerializedName(value="w")
	public int reviews;
	@SerializedName(value="k")
	public String keyword;
	@SerializedName(value="c")
	public long categoryId;
	/**
	 * Boxed, so a missing JSON key leaves it null.
	 */
	@SerializedName(value="a")
	public Boolean alreadyRequested;
	@SerializedName(value="p")
	public long profId;
	@SerializedName(value="r")
	public double rating;
	@SerializedName(value="z")
	public long localId;
	@SerializedName(value="g")
	public long imgId;
	
	/**
	 * Has no short JSON key; CloudPeopleItem.saveConnections fills it with the owner's contactId
	 * before saving and deletes rows by it.
	 */
	public long personId;
	
	public void save(SQLiteDatabase db) {
		ContentValues cv = new ContentValues();
		
		cv.put("_id", id);
		cv.put("reviews", reviews);
		cv.put("title", title);
		cv.put("keyword", keyword);
		// Only TRUE is stored as 1, so null and false both come back from load as false.
		cv.put("alreadyRequested", Boolean.TRUE.equals(alreadyRequested) ? 1 : 0);
		cv.put("votesCount", votesCount);
		cv.put("profId", profId);
		cv.put("rating", rating);
		cv.put("localId", localId);
		cv.put("personId", personId);
		cv.put("imgId", imgId);
		cv.put("categoryId", categoryId);
		
		try {
			// _id is the primary key, so saving an existing id replaces the whole row rather than
			// failing; any error is dropped.
			db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Returns null when no row has this _id or when reading fails, for example because a column is
	 * missing.
	 */
	public static CloudConnection load(SQLiteDatabase db, long id) {
		CloudConnection c = null;
		
		try {
			// id is a long, so the concatenation can only add digits and a sign.
			Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE _id="+ id, null);
			if (!cursor.moveToFirst()) {
				cursor.close();
				return null;
			}
			
			c = new CloudConnection();
			
			c.id = cursor.getLong(cursor.getColumnIndex("_id"));
			c.reviews = cursor.getInt(cursor.getColumnIndex("reviews"));
			c.title = cursor.getString(cursor.getColumnIndex("title"));
			c.keyword = cursor.getString(cursor.getColumnIndex("keyword"));
			c.alreadyRequested = (cursor.getInt(cursor.getColumnIndex("alreadyRequested")) == 1);
			c.votesCount = cursor.getInt(cursor.getColumnIndex("votesCount"));
			c.profId = cursor.getLong(cursor.getColumnIndex("profId"));
			c.localId = cursor.getLong(cursor.getColumnIndex("localId"));
			c.rating = cursor.getDouble(cursor.getColumnIndex("rating"));
			c.personId = cursor.getLong(cursor.getColumnIndex("personId"));
			c.imgId = cursor.getLong(cursor.getColumnIndex("imgId"));
			c.categoryId = cursor.getLong(cursor.getColumnIndex("categoryId"));
			cursor.close();
			
		} catch (Exception e) {
			c = null;
		}
		return c;
	}
	
	public static final String TABLE_NAME = "cloud_connections";
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
			"_id INTEGER PRIMARY KEY," +
			"reviews INTEGER," +
			"title TEXT," +
			"keyword TEXT, " +
			"alreadyRequested INTEGER," +
			"localId INTEGER, " +
			"votesCount INTEGER," +
			"profId INTEGER," +
			"personId INTEGER," +
			"rating DOUBLE, " +
			"imgId INTEGER, " +
			"categoryId INTEGER "
			+ ")";
}
