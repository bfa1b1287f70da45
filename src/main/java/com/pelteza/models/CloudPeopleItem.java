/*
 * Represents one person from a server response, filled by Gson through one-letter keys. It is
 * stored in the cloud_people table, keyed by contactId, and the person's connections are stored in
 * cloud_connections. prepareTitle and prepareCircleInfo derive display values from the phone book,
 * the stored name or the friend's name; the title is stored and indexed. Readers rebuild items
 * with fromCursor or findById, and findById also recomputes the circle data.
 */
package com.pelteza.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelteza.R;
import com.pelteza.api.response.ServerResponse;
import com.pelteza.app.PhoneResolver;
import com.pelteza.localization.TX;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CloudPeopleItem extends ServerResponse {
	
	/**
	 * Derived by prepareCircleInfo; not stored in the table.
	 */
	public String circleName;
	/**
	 * Not stored; set by findById and prepareCircleInfo.
	 */
	public boolean isFriend;
	public List<CloudConnection> conn;
	@SerializedName(value="z")
	public long id;
	@SerializedName(value="n")
	public long lastSeen;
	@SerializedName(value="j")
	public long friendContactId;
	@SerializedName(value="a")
	public Boolean foundInContacts;
	@SerializedName(value="c")
	public String contact;
	@SerializedName(value="g")
	public String lang;
	@SerializedName(value="d")
	public String country;
	@SerializedName(value="e")
	public String city;
	@SerializedName(value="b")
	public long contactId;
	@SerializedName(value="i")
	public String friendOf;
	@SerializedName(value="k")
	public double responseRate;
	@SerializedName(value="h")
	public String profileImageCrc32;
	@SerializedName(value="f")
	public String contactName;
	@SerializedName(value="o")
	public int connectionCount;
	@SerializedName(value="l")
	public double responseTime;
	public String title;
	@SerializedName(value="p")
	public Boolean isAvatar;
	/**
	 * Deletes every stored connection for this contactId, then inserts the current list, so a null
	 * or empty conn clears them. The transaction is marked successful only after the loop, so an
	 * exception skips that step and endTransaction rolls back. CloudConnection.save catches its
	 * own errors, so a failed single insert does not stop the commit.
	 */
	public void saveConnections(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			db.delete(CloudConnection.TABLE_NAME, "personId=?", new String[] {String.valueOf(contactId)});
			if (conn != null && conn.size() > 0) {
				for (CloudConnection cloudConnection : conn) {
					cloudConnection.personId = contactId;
					cloudConnection.save(db);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * Prefixes the title with one letter naming the branch taken, so ordering by title (see
	 * CREATE_SORT_INDEX) groups rows by branch before name, with phone-book contacts ("a") first.
	 * foundInContacts is unboxed and must be set. When the person is found in contacts but contact
	 * is null, title keeps its previous value.
	 */
	public void prepareTitle() {
		if (foundInContacts.booleanValue()) {
			if (contact != null) {
				String contactName = PhoneResolver.lookupName(contact);
				// Falls back to the raw number when the phone book has no name.
				title = "a" + (contactName != null ? contactName : contact);
			}
		} else {
			if (friendOf != null) {
				String friendName = PhoneResolver.lookupName(friendOf);
				if (friendName != null) {
					// With the friend's name known, shows the own name and a "friend of" line
					// below it, or only the "friend of" line.
					if (!TextUtils.isEmpty(contactName)) { 
						title = "b" + contactName +  "\n" + TX.getString(R.string.txt_friend_of) + " " + friendName;
					} else 
						title = "c" + TX.getString(R.string.txt_friend_of) + " " + friendName;
				} else {
					if (!TextUtils.isEmpty(contactName))
						title = "d" + contactName;
					else
						title = "e" + TX.getString(R.string.txt_unknown_user);

				}
			} else {
				if (!TextUtils.isEmpty(contactName))
					title = "e" + contactName;
				else
					title = "z" + TX.getString(R.string.txt_unknown_user);
			}
		}
	}
	public void save(SQLiteDatabase db) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("lastSeen", lastSeen);
			cv.put("friendContactId", friendContactId);
			cv.put("foundInContacts", foundInContacts);
			cv.put("contact", contact);
			cv.put("lang", lang);
			cv.put("country", country);
			cv.put("city", city);
			cv.put("_id", id);
			cv.put("contactId", contactId);
			cv.put("friendOf", friendOf);
			cv.put("responseRate", responseRate);
			cv.put("responseTime", responseTime);
			// Values of length 0 or 1 are stored as null, so readers see either a real checksum or
			// null.
			cv.put("profileImageCrc32", profileImageCrc32 != null && profileImageCrc32.length() > 1 ? profileImageCrc32 : null);
			cv.put("contactName", contactName);
			cv.put("connectionCount", connectionCount);
			cv.put("title", title);
			// isAvatar() also turns a null flag into false before it is stored.
			cv.put("isAvatar", isAvatar() ? 1 : 0);
			
			// contactId, not _id, is the primary key, so this replaces any row with the same
			// contactId.
			db.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns -1 when no row has this contact value or the query fails; with several matches, the
	 * first row's _id is returned.
	 */
	public static long getUserIdByPhone(SQLiteDatabase db, String phone) {
		long id = -1;
		try {
			Cursor c = db.rawQuery("SELECT _id FROM " + TABLE_NAME + " WHERE contact=?", new String[] {phone});
			if (c != null && c.moveToFirst()) {
				id = c.getLong(0);
			}
			if (c != null)
				c.close();
		} catch (Exception e) {e.printStackTrace();}
		return id;
	}
	/**
	 * Every listed column except title must exist in the cursor; title is read only when present,
	 * so narrower projections still work. The cursor must already be on a row and is neither moved
	 * nor closed. circleName and isFriend are left unset.
	 */
	public static CloudPeopleItem fromCursor(Cursor c) {
		CloudPeopleItem cp = new CloudPeopleItem();
		cp.lastSeen = c.getLong(c.getColumnIndex("lastSeen"));
		cp.friendContactId = c.getLong(c.getColumnIndex("friendContactId"));
		cp.foundInContacts = (c.getInt(c.getColumnIndex("foundInContacts")) == 1);
		cp.contact = c.getString(c.getColumnIndex("contact"));
		cp.lang = c.getString(c.getColumnIndex("lang"));
		cp.country = c.getString(c.getColumnIndex("country"));
		cp.city = c.getString(c.getColumnIndex("city"));
		cp.id = c.getLong(c.getColumnIndex("_id"));
		cp.contactId = c.getLong(c.getColumnIndex("contactId"));
		cp.friendOf = c.getString(c.getColumnIndex("friendOf"));
		cp.responseRate = c.getDouble(c.getColumnIndex("responseRate"));
		cp.profileImageCrc32 = c.getString(c.getColumnIndex("profileImageCrc32"));
		cp.contactName = c.getString(c.getColumnIndex("contactName"));
		cp.connectionCount = c.getInt(c.getColumnIndex("connectionCount"));
		cp.responseTime = c.getDouble(c.getColumnIndex("responseTime"));
		cp.isAvatar = (c.getInt(c.getColumnIndex("isAvatar")) == 1);
		
		int index = c.getColumnIndex("title");
		if (index != -1)
			cp.title = c.getString(index);
		return cp;
	}
	
	public static CloudPeopleItem findByContactId(SQLiteDatabase db, long contactId) {
		CloudPeopleItem cp = null;
		try {
			// Returns null when no row matches or the query fails.
			Cursor c = db.rawQuery("SELECT * FROM cloud_people WHERE contactId=" + contactId, null);
			boolean exists = c != null && c.moveToFirst();
			if (exists) {
				cp = fromCursor(c);
			}
			if (c != null)
				c.close();
		} catch (Exception e) {e.printStackTrace();}
		return cp;
	}
	
	/**
	 * Matches the value against contactId, as findByContactId does, but also sets isFriend and the
	 * circle name. isFriend starts true when the person is not in contacts but has a positive
	 * friendContactId.
	 */
	public static CloudPeopleItem findById(SQLiteDatabase db, long id) {
		CloudPeopleItem cp = null;
		try {
			Cursor c = db.rawQuery("SELECT * FROM cloud_people WHERE contactId=" + id, null);
			if (c != null) {
				if (c.moveToFirst()) {
					cp = new CloudPeopleItem();
					cp.lastSeen = c.getLong(c.getColumnIndex("lastSeen"));
					cp.friendContactId = c.getLong(c.getColumnIndex("friendContactId"));
					cp.foundInContacts = (c.getInt(c.getColumnIndex("foundInContacts")) == 1);
					if(!cp.foundInContacts && cp.friendContactId > 0)
						cp.isFriend = true;
					cp.contact = c.getString(c.getColumnIndex("contact"));
					cp.lang = c.getString(c.getColumnIndex("lang"));
					cp.country = c.getString(c.getColumnIndex("country"));
					cp.city = c.getString(c.getColumnIndex("city"));
					cp.id = c.getLong(c.getColumnIndex("_id"));
					cp.contactId = c.getLong(c.getColumnIndex("contactId"));
					cp.friendOf = c.getString(c.getColumnIndex("friendOf"));
					cp.responseRate = c.getDouble(c.getColumnIndex("responseRate"));
					cp.profileImageCrc32 = c.getString(c.getColumnIndex("profileImageCrc32"));
					cp.contactName = c.getString(c.getColumnIndex("contactName"));
					cp.connectionCount = c.getInt(c.getColumnIndex("connectionCount"));
					cp.responseTime = c.getDouble(c.getColumnIndex("responseTime"));
					cp.title = c.getString(c.getColumnIndex("title"));
					cp.isAvatar = (c.getInt(c.getColumnIndex("isAvatar")) == 1);
					cp.prepareCircleInfo();
					c.close();
				} else {
					c.close();
				}
			}
		} catch (Exception e) {e.printStackTrace();}
		return cp;
	}
	/**
	 * Uses the phone-book name when foundInContacts is set (null if the lookup finds nothing),
	 * else the stored contactName, else the friend's phone-book name with isFriend set.
	 * foundInContacts is unboxed and must not be null.
	 */
	public void prepareCircleInfo() {
		boolean hasContactName = !TextUtils.isEmpty(contactName);
		if(foundInContacts) {
			circleName = PhoneResolver.lookupName(contact);
		} else if(hasContactName) {
			circleName = contactName;
		} else {
			if (friendOf != null) {
				String friendName = PhoneResolver.lookupName(friendOf);
				circleName = friendName;
				isFriend = true;
			} else 
				circleName = null;
		}
	}
	
	public String getCircleName() {
		return circleName;
	}
	
	/**
	 * Replaces a null flag, for example from JSON without key "p", with false, so the return never
	 * unboxes null.
	 */
	public boolean isAvatar() {
		if(isAvatar == null)
			isAvatar = false;
		return isAvatar;
	}
	
	public static final String TABLE_NAME = "cloud_people";
	public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
													"_id INTEGER, " +
													"lastSeen INTEGER, " +
													"friendContactId INTEGER," +
													"foundInContacts INTEGER," +
													"contact TEXT," +
													"lang TEXT," +
													"country TEXT," +
													"city TEXT," + 
													"contactId INTEGER PRIMARY KEY," +
													"friendOf TEXT," +
													"responseRate DOUBLE," +
													"profileImageCrc32 TEXT," + 
													"contactName TEXT," +
													"active INTEGER," +
													"connectionCount INTEGER," + 
													"isAvatar INTEGER, " +
													"responseTime DOUBLE," +
													"title TEXT"
					+ ")";
	public static final String CREATE_SORT_INDEX = "CREATE INDEX sort_ndx ON cloud_people(title)";
}
