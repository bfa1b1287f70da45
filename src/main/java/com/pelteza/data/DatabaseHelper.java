/*
 * Opens the SQLite file "BoostDB" at schema version 2 and holds static helpers that work on an
 * already opened SQLiteDatabase. The platform calls onCreate to build every table on a new file,
 * and onUpgrade when the stored version is lower. The search helpers keep a keyword history, and
 * the phones helpers read a phone-to-name table. clearTables, called by DataBaseManager.clearAll,
 * empties the listed tables and keeps the schema.
 */
package com.pelteza.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		// SQLiteOpenHelper compares this version with the one stored in the file. Raising it makes
		// the platform call onUpgrade with the old number, so a new table needs a CREATE in
		// onCreate and a guarded CREATE in onUpgrade.
		super(context, "BoostDB", null, 2);
	}

	/**
	 * The timestamp column has TEXT affinity, so the millisecond value is stored as its decimal
	 * string. ORDER BY timestamp therefore compares strings, which matches numeric order while all
	 * stamps have the same number of digits.
	 */
	public static void insertSearch(SQLiteDatabase database, String term) {
		ContentValues cv = new ContentValues();
		cv.put("keyword", term);
		cv.put("timestamp", System.currentTimeMillis());

		try {
			// keyword is UNIQUE COLLATE NOCASE, so inserting "Plumber" when "plumber" is stored
			// violates the constraint. insertOrThrow raises that error and the catch only logs it,
			// so the table stays unchanged.
			database.insertOrThrow("search", null, cv);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void saveHistory(SQLiteDatabase db, String keyword) {
		// a keyword already in the history is left as it is
		Cursor cursor1 = db.rawQuery("SELECT _id FROM search WHERE keyword = ?",
				new String[] { String.valueOf(keyword) });

		// The WHERE clause uses the column's NOCASE collation, so any casing of a stored keyword
		// counts as a match. String.valueOf turns a null keyword into the text "null" for this
		// lookup.
		if (cursor1 != null && cursor1.moveToFirst()) {
			Integer oldId = cursor1.getInt(cursor1.getColumnIndex("_id"));
			cursor1.close();

			// Rows added by insertSearch get AUTOINCREMENT ids starting at 1, so any match found
			// here returns early.
			if (oldId > 0) {
				return;
			}
		}
		if (cursor1 != null) {
			cursor1.close();
		}

		// get the oldest _id:
		Cursor cursor2 = db.rawQuery("SELECT _id FROM search ORDER BY timestamp ASC LIMIT 1", null);

		if (cursor2 != null && cursor2.moveToFirst()) {
			Integer firstId = cursor2.getInt(cursor2.getColumnIndex("_id"));
			cursor2.close();

			Log.v("HISTORY", "First history item id: " + firstId);

			// firstId comes from an integer column, so concatenating it yields a plain numeric
			// comparison. delete returns how many rows it removed.
			long result = db.delete("search", "_id=" + firstId, null);

			Log.v("HISTORY", "Deleting result: " + result);
		}
		if (cursor2 != null) {
			cursor2.close();
		}

		// When the table held rows, one was deleted above, so this insert leaves the row count
		// unchanged. On an empty table it adds the first row.
		insertSearch(db, keyword);
	}

	/**
	 * Returns the name for an exact valid_phone match, or null when no row matches or the query
	 * fails. valid_phone is the primary key, so at most one row can match.
	 */
	public static String findNameByPhone(SQLiteDatabase db, String phone) {
		try {

			Cursor c = db.rawQuery("SELECT name FROM phones WHERE valid_phone = ?",
					new String[] { String.valueOf(phone) });

			if (c != null && c.moveToFirst()) {
				String name = c.getString(0);
				c.close();

				return name;
			}
			if (c != null) {
				c.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	public static List<String> listValidPhones(SQLiteDatabase db) {
		return listColumn(db, "valid_phone");
	}

	public static List<String> listNames(SQLiteDatabase db) {
		return listColumn(db, "name");
	}

	/**
	 * Reads one column of every phones row into a list. The column name is concatenated into the
	 * SQL, so an unknown name makes rawQuery throw and the method returns null. An empty table
	 * gives an empty list.
	 */
	public static List<String> listColumn(SQLiteDatabase db, String column) {
		List<String> phones = new ArrayList<String>();

		try {
			Cursor c = db.rawQuery("SELECT " + column + " FROM phones", null);

			if (c != null) {
				if (c.moveToFirst()) {
					while (!c.isAfterLast()) {
						int columnIndex = c.getColumnIndex(column);
						phones.add(c.getString(columnIndex));

						c.moveToNext();
					}
				}

				c.close();

				return phones;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Builds the whole current schema in one pass. The platform runs this only for a new file,
		// so existing installs get added tables only through onUpgrade.
		db.execSQL("CREATE TABLE push_messages" + "(" + "id TEXT PRIMARY KEY, "
				+ "request_id INTEGER, " + "time_stamp TEXT," + "user_id INTEGER, "
				+ "from_user TEXT, " + "from_name TEXT, " + "update_gcm INTEGER, "
				+ "text TEXT, " + "command INTEGER, "
				+ "local_id INTEGER, " + "category_id INTEGER, " + "title TEXT, "
				+ "keyword TEXT, " + "show_after INTEGER, "
				+ "rating INTEGER, " + "review TEXT, "
				+ "contact_name TEXT, " + "contact_number TEXT, "
				+ "contact_refer_to TEXT, " + "optional_message TEXT, "
				+ "toId INTEGER" + ")");

		// Case-insensitive uniqueness on keyword is what the duplicate lookup in saveHistory and
		// the insert in insertSearch both depend on.
		db.execSQL("CREATE TABLE search" + "("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT , "
				+ "keyword TEXT UNIQUE COLLATE NOCASE," + "timestamp TEXT" + ")");

		db.execSQL("CREATE TABLE requests"
				+ "("
				+ "_id INTEGER PRIMARY KEY,"
				+ "contactNumber TEXT,"
				+ "lastUpdate INTEGER,"
				+ "inbox INTEGER,"
				+ "professionKeyword TEXT,"
				+ "gContactNumber TEXT,"
				+ "gContactProvided INTEGER, "
				+ "tsContact INTEGER,"
				+ "title TEXT,"
				+ "created INTEGER,"
				+ "optionalMessage TEXT,"
				+ "lastMessage TEXT,"
				+ "blocked INTEGER,"
				+ "closed INTEGER,"
				+ "msgCount INTEGER,"
				+ "tsRating INTEGER,"
				+ "closedBy INTEGER,"
				+ "connId INTEGER,"
				+ "tsServer INTEGER,"
				+ "contactNotifiedBySMS INTEGER,"
				+ "userBlocked INTEGER,"
				+ "showRatingAfter INTEGER,"
				+ "requestType TEXT,"
				+ "contactMsg TEXT,"
				+ "showContactAfter INTEGER, "
				+ "fieldId INTEGER,"
				+ "fromUserId INTEGER,"
				+ "professionTitle TEXT,"
				+ "msgNew INTEGER,"
				+ "expiredOn INTEGER,"
				+ "gContactName TEXT, "
				+ "imgId INTEGER, "
				+ "toUserId INTEGER,"
				+ "_contactName TEXT,"
				+ "responseTime DOUBLE,"
				+ "friendContactId INTEGER,"
				+ "foundInContacts INTEGER," + "contact TEXT," + "country TEXT,"
				+ "city TEXT," + "contactId INTEGER," + "friendOf TEXT,"
				+ "responseRate DOUBLE,"
				+ "profileImageCrc32 TEXT,"
				+ "contactName TEXT, "
				+ "isAvatar INTEGER, "
				+ "showNotifyBySMS INTEGER,"
				+ "rating INTEGER,"
				+ "review TEXT,"
				+ "circleName TEXT, "
				+ "name2 TEXT, "
				+ "messageOut INTEGER, "
				+ "lastMessageSent INTEGER, "
				+ "fromUserCountry TEXT, "
				+ "fromUserCity TEXT, "
				+ "notifyContactChange INTEGER"
				+ ")");

		db.execSQL("CREATE INDEX order_by_index ON requests(lastUpdate)");
		db.execSQL("CREATE INDEX \"1\" ON requests (professionKeyword)");
		db.execSQL("CREATE INDEX \"2\" ON requests (professionTitle)");
		db.execSQL("CREATE INDEX \"3\" ON requests (title)");

		db.execSQL("CREATE TABLE messages"
				+ "("
				+ "ts INTEGER,"
				+ "requestId INTEGER,"
				+ "status INTEGER," + "lId INTEGER," + "fromId TEXT," + "type INTEGER,"
				+ "msg TEXT, " + "globalId TEXT PRIMARY KEY, "
				+ "showHeader INTEGER" + ")");

		// valid_phone is the primary key, so each number maps to at most one name in
		// findNameByPhone.
		db.execSQL("CREATE TABLE phones" + "(" + "valid_phone TEXT PRIMARY KEY ,"
				+ "name TEXT," + "phone TEXT," + "  _id INTEGER, "
				+ "times_contacted INTEGER" + ")");
		db.execSQL("CREATE INDEX phones_valid_phone_idx ON phones(valid_phone)");

		db.execSQL("CREATE TABLE cloud_connections"
				+ "("
				+ "_id INTEGER PRIMARY KEY,"
				+ "reviews INTEGER,"
				+ "title TEXT,"
				+ "keyword TEXT,"
				+ " alreadyRequested INTEGER,"
				+ "localId INTEGER,"
				+ " votesCount INTEGER,"
				+ "profId INTEGER,"
				+ "personId INTEGER,"
				+ "rating DOUBLE,"
				+ " imgId INTEGER, categoryId INTEGER )");
		// Here the primary key is contactId rather than _id, so uniqueness is enforced on
		// contactId while _id may repeat.
		db.execSQL("CREATE TABLE cloud_people"
				+ "("
				+ "_id INTEGER, lastSeen INTEGER, friendContactId INTEGER,foundInContacts INTEGER,contact TEXT,lang TEXT,country TEXT,city TEXT,contactId INTEGER PRIMARY KEY,"
				+ "friendOf TEXT,responseRate DOUBLE,"
				+ "profileImageCrc32 TEXT,contactName TEXT,active INTEGER,"
				+ "connectionCount INTEGER,isAvatar INTEGER, responseTime DOUBLE,title TEXT)");
		db.execSQL("CREATE INDEX sort_ndx ON cloud_people(title)");

		db.execSQL("CREATE TABLE cloud_people_top"
				+ "("
				+ "_id INTEGER PRIMARY KEY, lastSeen INTEGER, friendContactId INTEGER,conn TEXT,foundInContacts INTEGER,contact TEXT,lang TEXT,country TEXT,city TEXT,contactId INTEGER,"
				+ "friendOf TEXT,responseRate DOUBLE,"
				+ "profileImageCrc32 TEXT,contactName TEXT,active INTEGER,"
				+ "connectionCount INTEGER, isAvatar INTEGER, responseTime DOUBLE)");

		db.execSQL("CREATE TABLE categories" + "( _id INTEGER PRIMARY KEY, title TEXT, lang TEXT)");
		db.execSQL("CREATE TABLE professions"
				+ " (_id INTEGER PRIMARY KEY,commonId INTEGER, fieldId INTEGER, title TEXT, keyword TEXT, language TEXT, regEx TEXT, imgId INTEGER )");

		db.execSQL("CREATE TABLE selected_professions" + "("
				+ "_id INTEGER PRIMARY KEY, commonId INTEGER, fieldId INTEGER,"
				+ "title TEXT, keyword TEXT, language TEXT, imgId INTEGER" + " )");

		db.execSQL("CREATE TABLE my_network_categories ("
				+ " _id INTEGER PRIMARY KEY, title TEXT, lang TEXT, image TEXT, selectedImage TEXT, count INTEGER, total_recommendations INTEGER )");
		db.execSQL("CREATE TABLE my_network_professions"
				+ "(_id INTEGER PRIMARY KEY, commonId INTEGER, fieldId INTEGER,"
				+ "title TEXT,keyword TEXT,language TEXT, count INTEGER, imgId INTEGER  )");

		db.execSQL("CREATE TABLE categories_resources (id INTEGER PRIMARY KEY, color TEXT, url TEXT, crc TEXT, url2 TEXT )");
		db.execSQL("CREATE TABLE professions_resources (id INTEGER PRIMARY KEY, url TEXT, crc TEXT )");
		db.execSQL("CREATE TABLE user_avatars ("
				+ " userId INTEGER PRIMARY KEY, largePhotoUri TEXT, smallPhotoUri TEXT, localPhotoUri TEXT, hasPhoto INTEGER, currentCrc32 TEXT,isAvatar INTEGER )");

		// home_cards declares no primary key, so rows are not deduplicated. HomeDBUtils replaces
		// the whole table on each save.
		db.execSQL("CREATE TABLE home_cards (_id INTEGER,type TEXT, id INTEGER, ts TEXT, title TEXT, text TEXT, requestId INTEGER, "
				+ "imgId INTEGER, refId INTEGER, profession TEXT, userId INTEGER, rating INTEGER, addedUsersCount INTEGER, addedSpecialistsCount INTEGER, header TEXT, bottom TEXT, imgUrl TEXT, redirUrl TEXT"
				+ ", foundInContacts INTEGER, "
				+ "contactId INTEGER,contact TEXT, "
				+ "country TEXT,city TEXT, "
				+ "contactName TEXT, "
				+ "friendOf TEXT, friendContactId INTEGER,active INTEGER, lastSeen TEXT, responseRate DOUBLE, responseTime DOUBLE, "
				+ "profileImageCrc32 TEXT,isAvatar INTEGER, imageHeight INTEGER,imageWidth INTEGER)");

		db.execSQL("CREATE TABLE contacts_profession(id_ INTEGER PRIMARY KEY, fieldId INTEGER, contactName TEXT, contactPhone TEXT, imgId INTEGER, title TEXT, keyword TEXT)");

		db.execSQL("CREATE TABLE most_popular ( professionId INTEGER, keyword TEXT, imgId INTEGER, "
				+ "categoryName TEXT, subCategoryName TEXT )");

		db.execSQL("CREATE TABLE people_searches (keyword TEXT)");

		db.execSQL("CREATE TABLE suggested_profession (id INTEGER PRIMARY KEY, contactNumber TEXT)");

		// InactiveProfessionsRepository inserts by position, so its seven bound values follow this
		// column order.
		db.execSQL("CREATE TABLE inactive_professions(id_ INTEGER PRIMARY KEY, fieldId INTEGER, contactName TEXT, contactPhone TEXT, imgId INTEGER, title TEXT, keyword TEXT)");

		db.execSQL("CREATE TABLE provided_numbers (requestId INTEGER, phone TEXT, name TEXT )");

		// onUpgrade creates the same table for version 1 files, so the two statements must stay
		// identical.
		db.execSQL("CREATE TABLE people_stories ( _id INTEGER PRIMARY KEY, url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Brings a version 1 file to version 2 by adding people_stories without touching existing
		// rows.
		if (oldVersion < 2) {
			db.execSQL("CREATE TABLE people_stories ( _id INTEGER PRIMARY KEY, url TEXT)");
		}
	}

	/**
	 * Deletes all rows from each listed table without dropping any, so the schema and version stay
	 * the same. Checking tableExists first lets the list include names onCreate never creates,
	 * such as home_reviews, without raising an error.
	 */
	public static void clearTables(SQLiteDatabase db) {

		if (tableExists(db, "push_messages")) {
			db.delete("push_messages", null, null);
		}

		if (tableExists(db, "search")) {
			db.delete("search", null, null);

		}

		if (tableExists(db, "messages")) {
			db.delete("messages", null, null);
		}

		if (tableExists(db, "phones")) {
			db.delete("phones", null, null);
		}

		if (tableExists(db, "home_cards")) {
			db.delete("home_cards", null, null);
		}

		if (tableExists(db, "home_reviews")) {
			db.delete("home_reviews", null, null);
		}

		if (tableExists(db, "requests")) {
			db.delete("requests", null, null);
		}

		if (tableExists(db, "cloud_connections")) {
			db.delete("cloud_connections", null, null);
		}

		if (tableExists(db, "cloud_people")) {
			db.delete("cloud_people", null, null);
		}
		if (tableExists(db, "cloud_people_top")) {
			db.delete("cloud_people_top", null, null);
		}

		if (tableExists(db, "categories")) {
			db.delete("categories", null, null);
		}
		if (tableExists(db, "professions")) {
			db.delete("professions", null, null);
		}
		if (tableExists(db, "selected_professions")) {
			db.delete("selected_professions", null, null);
		}
		if (tableExists(db, "my_network_categories")) {
			db.delete("my_network_categories", null, null);
		}
		if (tableExists(db, "my_network_professions")) {
			db.delete("my_network_professions", null, null);
		}
		if (tableExists(db, "categories_resources")) {
			db.delete("categories_resources", null, null);
		}
		if (tableExists(db, "professions_resources")) {
			db.delete("professions_resources", null, null);
		}
		if (tableExists(db, "user_avatars")) {
			db.delete("user_avatars", null, null);
		}
		if (tableExists(db, "contacts_profession")) {
			db.delete("contacts_profession", null, null);
		}
		if (tableExists(db, "most_popular")) {
			db.delete("most_popular", null, null);
		}
		if (tableExists(db, "people_searches")) {
			db.delete("people_searches", null, null);
		}
		if (tableExists(db, "suggested_profession")) {
			db.delete("suggested_profession", null, null);
		}
		if (tableExists(db, "inactive_professions")) {
			db.delete("inactive_professions", null, null);
		}
		if (tableExists(db, "provided_numbers")) {
			db.delete("provided_numbers", null, null);
		}
		if (tableExists(db, "people_stories")) {
			db.delete("people_stories", null, null);
		}

		// VACUUM rebuilds the file to release the space freed by the deletes. SQLite refuses it
		// inside an open transaction, and that failure is only logged.
		try {
			db.execSQL("VACUUM");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compiling SELECT 1 against a missing table makes rawQuery throw SQLiteException, a subclass
	 * of android.database.SQLException, so the result stays false. The table name is concatenated,
	 * so it must be a bare identifier.
	 */
	private static boolean tableExists(SQLiteDatabase db, String table) {
		boolean result = false;
		Cursor mCursor = null;
		try {
			mCursor = db.rawQuery("SELECT 1 FROM " + table, null);
			if (mCursor != null) {
				mCursor.close();
				result = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}
}
