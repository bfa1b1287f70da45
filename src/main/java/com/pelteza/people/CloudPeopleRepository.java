/*
 * Stores cloud-sourced people and their connections in local SQLite tables, and reads them back,
 * through the shared database from DataBaseManager. The save paths call prepareTitle on each item,
 * let the item write itself and its connections, and then hand the list to UserAvatarsRepository
 * for avatar caching. Some save paths clear a person's existing connection rows before writing new
 * ones. The read paths map cursor rows onto CloudPeopleItem or CloudConnection objects, and they
 * print errors and return null or empty results instead of throwing. Background work runs in
 * AsyncTasks that report to listener callbacks on the UI thread in onPostExecute, and a separate
 * top-people table is written and read by list position.
 */
package com.pelteza.people;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.pelteza.app.CheckMateApp;
import com.pelteza.data.DataBaseManager;
import com.pelteza.data.RequestsRepository;
import com.pelteza.data.SQLBuilder;
import com.pelteza.data.UserAvatarsRepository;
import com.pelteza.models.CloudConnection;
import com.pelteza.models.CloudPeopleItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CloudPeopleRepository {
	
	/**
	 * Saves each person, replaces its connection rows, then caches avatars with the app context.
	 * One try wraps the whole loop, so the first item that throws stops the remaining items and
	 * skips avatar caching; the error is only printed.
	 */
	public static void savePeopleAndAvatars(final CheckMateApp app, final List<CloudPeopleItem> cloudPeople) {
		try {
			final SQLiteDatabase database = DataBaseManager.getInstance().getDatabase();
			
			for (CloudPeopleItem item : cloudPeople) {
				// The list queries below sort on the title column, so every save path calls
				// prepareTitle before save.
				item.prepareTitle();
				item.save(database);
				// Clearing this person's connection rows first means the rows left afterwards are
				// the ones saveConnections writes now.
				deleteConnections(database, item.contactId);
				item.saveConnections(database);
			}
			
			UserAvatarsRepository.cacheCloudAvatars(app, cloudPeople);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when at least one row with this personId was removed. It returns false
	 * when nothing matched or on an error, which is printed and not rethrown.
	 */
	static boolean deleteConnections(SQLiteDatabase database, long contactId) {
		try {
			return database.delete("cloud_connections", "personId=?", new String[]{String.valueOf(contactId)}) > 0;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Unlike savePeopleAndAvatars, this writes connections without first clearing the person's
	 * existing rows. It caches avatars with the asynchronous variant, which takes no app context.
	 */
	public static void savePeople(List<CloudPeopleItem> cloudPeople) {
		try {
			SQLiteDatabase database = DataBaseManager.getInstance().getDatabase();
			
			for (CloudPeopleItem item : cloudPeople) {
				item.prepareTitle();
				item.save(database);
				item.saveConnections(database);
			}
			
			UserAvatarsRepository.cacheCloudAvatarsAsync(cloudPeople);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public interface OnPeopleSavedListener {
		public void onPeopleSaved();
	}
	
	/**
	 * Empties the whole cloud_people table on a worker thread, then saves the given list; a null
	 * list leaves the table empty. The listener, if not null, is called on the UI thread once the
	 * work is done, even when the list was null.
	 */
	public static void savePeopleAsync(final int mode, final List<CloudPeopleItem> peopleItemList, final OnPeopleSavedListener listener) {
		
		AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
			
			@Override
			protected Integer doInBackground(Void... params) {
				SQLiteDatabase database = DataBaseManager.getInstance().getDatabase();
				
				// Only cloud_people is wiped in one go; cloud_connections rows are removed per
				// saved person inside the loop.
				database.delete("cloud_people", null, null);
				
				if (peopleItemList != null) {
					for (CloudPeopleItem item : peopleItemList) {
						item.prepareTitle();
						item.save(database);
						deleteConnections(database, item.contactId);
						item.saveConnections(database);
					}
					
				}
				
				return 1;
			}
			
			protected void onPostExecute(Integer result) {
				notifySaved(result);
			}
			
			protected void notifySaved(Integer result) {
				
				if (listener != null) {
					listener.onPeopleSaved();
				}
			}
		};
		// executeOnExecutor exists from API 11. The thread pool lets this task run alongside other
		// AsyncTasks instead of waiting in the serial queue that execute uses on those versions.
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
	
	/**
	 * Writes the top-people list into cloud_people_top using the caller's database. Each item gets
	 * its list position as _id, so with CONFLICT_REPLACE a save of three items overwrites the rows
	 * with _id 0, 1 and 2.
	 */
	public static void saveTopPeople(SQLiteDatabase database, List<CloudPeopleItem> topPeopleItems) {
		
		
		int counter=0;
		for (CloudPeopleItem topPeopleItem : topPeopleItems) {
			// The try is per item, so a row that throws is printed and the loop goes on with the
			// next one.
			try {
				ContentValues values = new ContentValues();
				
				values.put("lastSeen", topPeopleItem.lastSeen);
				values.put("friendContactId", topPeopleItem.friendContactId);
				values.put("foundInContacts", topPeopleItem.foundInContacts);
				values.put("contact", topPeopleItem.contact);
				values.put("lang", topPeopleItem.lang);
				values.put("country", topPeopleItem.country);
				values.put("city", topPeopleItem.city);
				values.put("_id", counter);
				values.put("contactId", topPeopleItem.contactId);
				values.put("friendOf", topPeopleItem.friendOf);
				values.put("responseRate", topPeopleItem.responseRate);
				values.put("profileImageCrc32", topPeopleItem.profileImageCrc32);
				values.put("contactName", topPeopleItem.contactName);
				values.put("connectionCount", topPeopleItem.connectionCount);
				values.put("responseTime", topPeopleItem.responseTime);
				// isAvatar is stored as 1 or 0, and getTopPeople decodes it with getInt(...)==1.
				values.put("isAvatar", topPeopleItem.isAvatar() ? 1 : 0);
				
				database.insertWithOnConflict("cloud_people_top", null, values, SQLiteDatabase.CONFLICT_REPLACE);
				// counter advances only after the insert call returns without throwing. An item
				// that throws does not use up a position, and the next item takes its _id.
				counter++;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Reads every cloud_people_top row back into items, decoding foundInContacts and isAvatar from
	 * 1/0. Returns an empty list, never null, when there are no rows or the query fails.
	 */
	public static List<CloudPeopleItem> getTopPeople(SQLiteDatabase database) {
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(new SQLBuilder().select(new String[]{"*"}).from("cloud_people_top").build(), null);
			if (cursor != null && cursor.moveToFirst()) {
				
				List<CloudPeopleItem> list = new ArrayList<CloudPeopleItem>();
				
				while (!cursor.isAfterLast()) {
					CloudPeopleItem item = new CloudPeopleItem();
					item.lastSeen = cursor.getLong(cursor.getColumnIndex("lastSeen"));
					item.friendContactId = cursor.getLong(cursor.getColumnIndex("friendContactId"));
					item.foundInContacts = cursor.getInt(cursor.getColumnIndex("foundInContacts")) == 1;
					item.contact = cursor.getString(cursor.getColumnIndex("contact"));
					item.lang = cursor.getString(cursor.getColumnIndex("lang"));
					item.country = cursor.getString(cursor.getColumnIndex("country"));
					item.city = cursor.getString(cursor.getColumnIndex("city"));
					item.id = cursor.getLong(cursor.getColumnIndex("_id"));
					item.contactId = cursor.getLong(cursor.getColumnIndex("contactId"));
					item.friendOf = cursor.getString(cursor.getColumnIndex("friendOf"));
					item.responseRate = cursor.getDouble(cursor.getColumnIndex("responseRate"));
					item.responseTime = cursor.getDouble(cursor.getColumnIndex("responseTime"));
					item.profileImageCrc32 = cursor.getString(cursor.getColumnIndex("profileImageCrc32"));
					item.contactName = cursor.getString(cursor.getColumnIndex("contactName"));
					item.connectionCount = cursor.getInt(cursor.getColumnIndex("connectionCount"));
					boolean x = cursor.getInt(cursor.getColumnIndex("isAvatar"))==1;
					item.isAvatar = new Boolean(x);
					
					list.add(item);
					cursor.moveToNext();
				}
				// The finally block also closes the cursor, which covers the empty and exception
				// paths that skip this line.
				cursor.close();
				return list;
				
			}
		}catch (Exception e){
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		
		return new ArrayList<CloudPeopleItem>();
	}
	
	/**
	 * Deletes the people whose contactIds appear in a comma-separated string, along with their
	 * connections and avatars. A non-numeric id throws in parseIds before any delete runs, and the
	 * error is only printed.
	 */
	public static void deletePeopleByIds(String ids) {
		try {
			SQLiteDatabase database = DataBaseManager.getInstance().getDatabase();
			
			Object[] idValues = parseIds(ids);
			// One bound array fills both statements; ids "12, 7" give placeholders "?,?" and
			// values [12, 7].
			String placeholders = buildPlaceholders(idValues.length);
			
			// Connections are deleted before the people who own them. The avatar call then gets
			// the raw ids string, not the parsed values.
			database.execSQL("DELETE FROM cloud_connections WHERE personId IN (" + placeholders + " )", idValues);
			
			database.execSQL("DELETE FROM cloud_people WHERE contactId IN (" + placeholders + " )", idValues);
			
			UserAvatarsRepository.deleteAvatarsByIds(ids);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Splits on commas, trims each part and skips blanks, so "12, 7,,3 " yields [12L, 7L, 3L].
	 * Long.valueOf throws NumberFormatException on any other non-numeric part.
	 */
	private static Object[] parseIds(String ids) {
		List<Object> values = new ArrayList<Object>();
		for (String part : ids.split(",")) {
			String trimmed = part.trim();
			if (trimmed.length() > 0) {
				values.add(Long.valueOf(trimmed));
			}
		}
		return values.toArray();
	}
	
	/**
	 * Joins count question marks with commas: 3 gives "?,?,?" and 0 gives an empty string.
	 */
	private static String buildPlaceholders(int count) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				builder.append(',');
			}
			builder.append('?');
		}
		return builder.toString();
	}
	
	/**
	 * Empties the people and connection tables of the given database; cloud_people_top and avatars
	 * are not touched. Errors are printed, not thrown.
	 */
	public static void clearAll(SQLiteDatabase database) {
		try {
			database.delete("cloud_people", null, null);
			database.delete("cloud_connections", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Loads all stored people sorted by title with LOCALIZED collation. Only the listed columns
	 * are selected, so id, country, lang, lastSeen and friendContactId keep their defaults on the
	 * returned items. Returns null, not an empty list, when the table is empty, the cursor is null
	 * or the query fails.
	 */
	public static List<CloudPeopleItem> getPeople() {
		Cursor cursor = null;
		try {
			String[] columns = {
					"contact",
					"foundInContacts",
					"city",
					"friendOf",
					"profileImageCrc32",
					"contactName",
					"contactId",
					"connectionCount",
					"isAvatar",
					"responseRate",
					"responseTime",};
			SQLiteDatabase database = DataBaseManager.getInstance().getDatabase();
			long now=System.currentTimeMillis();
			cursor = database.query("cloud_people", columns, null, null, null, null, "title COLLATE LOCALIZED");
			// The logged time covers only the query call, not reading the rows below.
			Log.v("CloudPeopleRepository", "People list query: " + (System.currentTimeMillis() - now) + " ms");
			if (cursor == null) { return null; }
			
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				
				// Column indexes are looked up once, before the loop, rather than for every row.
				int contactColumn = cursor.getColumnIndex("contact");
				int foundInContactsColumn = cursor.getColumnIndex("foundInContacts");
				int cityColumn = cursor.getColumnIndex("city");
				int friendOfColumn = cursor.getColumnIndex("friendOf");
				int profileImageCrc32Index = cursor.getColumnIndex("profileImageCrc32");
				int contactNameIndex = cursor.getColumnIndex("contactName");
				int contactIdIndex = cursor.getColumnIndex("contactId");
				int connectionCountIndex = cursor.getColumnIndex("connectionCount");
				int isAvatarIndex = cursor.getColumnIndex("isAvatar");
				int responseRateIndex = cursor.getColumnIndex("responseRate");
				int responseTimeIndex = cursor.getColumnIndex("responseTime");
				
				List<CloudPeopleItem> list = new ArrayList<CloudPeopleItem>();
				while (!cursor.isAfterLast()) {
					CloudPeopleItem item = new CloudPeopleItem();
					
					item.foundInContacts = cursor.getInt(foundInContactsColumn) == 1;
					item.contact = cursor.getString(contactColumn);
					item.city = cursor.getString(cityColumn);
					item.contactId = cursor.getLong(contactIdIndex);
					item.friendOf = cursor.getString(friendOfColumn);
					item.profileImageCrc32 = cursor.getString(profileImageCrc32Index);
					item.contactName = cursor.getString(contactNameIndex);
					item.connectionCount = cursor.getInt(connectionCountIndex);
					item.responseRate = cursor.getDouble(responseRateIndex);
					item.responseTime = cursor.getDouble(responseTimeIndex);
					item.isAvatar = cursor.getInt(isAvatarIndex)==1;
					list.add(item);
					cursor.moveToNext();
				}
				cursor.close();
				return list;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		
		return null;
	}
	
	/**
	 * Maps rows the same way as getPeople, but only for rows with foundInContacts=0. All columns
	 * are selected, yet the same subset of fields is copied to each item. Returns null when no
	 * such row exists or the read fails.
	 */
	public static List<CloudPeopleItem> getPeopleNotInContacts() {
		Cursor cursor = null;
		try {
			// The sort clause is added as raw text after the built query.
			String query = new SQLBuilder().select(new String[]{"*"}).from("cloud_people").and("foundInContacts=0").build() + " ORDER BY title COLLATE LOCALIZED";
			SQLiteDatabase database = DataBaseManager.getInstance().getDatabase();
			cursor = database.rawQuery(query, null);
			if (cursor == null) { return null; }
			
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				
				int contactColumn = cursor.getColumnIndex("contact");
				int foundInContactsColumn = cursor.getColumnIndex("foundInContacts");
				int cityColumn = cursor.getColumnIndex("city");
				int friendOfColumn = cursor.getColumnIndex("friendOf");
				int profileImageCrc32Index = cursor.getColumnIndex("profileImageCrc32");
				int contactNameIndex = cursor.getColumnIndex("contactName");
				int contactIdIndex = cursor.getColumnIndex("contactId");
				int connectionCountIndex = cursor.getColumnIndex("connectionCount");
				int isAvatarIndex = cursor.getColumnIndex("isAvatar");
				int responseRateIndex = cursor.getColumnIndex("responseRate");
				int responseTimeIndex = cursor.getColumnIndex("responseTime");
				
				List<CloudPeopleItem> list = new ArrayList<CloudPeopleItem>();
				while (!cursor.isAfterLast()) {
					CloudPeopleItem item = new CloudPeopleItem();
					
					item.foundInContacts = cursor.getInt(foundInContactsColumn) == 1;
					item.contact = cursor.getString(contactColumn);
					item.city = cursor.getString(cityColumn);
					item.contactId = cursor.getLong(contactIdIndex);
					item.friendOf = cursor.getString(friendOfColumn);
					item.profileImageCrc32 = cursor.getString(profileImageCrc32Index);
					item.contactName = cursor.getString(contactNameIndex);
					item.connectionCount = cursor.getInt(connectionCountIndex);
					item.isAvatar = cursor.getInt(isAvatarIndex)==1;
					item.responseRate = cursor.getDouble(responseRateIndex);
					item.responseTime = cursor.getDouble(responseTimeIndex);
					list.add(item);
					cursor.moveToNext();
				}
				cursor.close();
				return list;
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		
		return null;
	}
	
	/**
	 * Returns an open cursor over people found in contacts, sorted by title, or null when there
	 * are none or the query fails. A non-null cursor belongs to the caller, who must close it; an
	 * empty cursor is closed here before null is returned.
	 */
	public static Cursor getPeopleInContactsCursor() {
		try {
			String query = new SQLBuilder().select(new String[]{"*"}).from("cloud_people").and("foundInContacts=1").build() + " ORDER BY title COLLATE LOCALIZED ";
			SQLiteDatabase database = DataBaseManager.getInstance().getDatabase();
			Cursor cursor = database.rawQuery(query, null);
			if (cursor == null || cursor.getCount() <= 0) { if (cursor != null) cursor.close(); return null; }
			
			return cursor;
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Loads one person's connections in ascending localId order. Returns null, not an empty list,
	 * when the person has none or the read fails.
	 */
	public static List<CloudConnection> getConnections(long contactId) {
		try {String query = "SELECT * FROM cloud_connections WHERE personId=" + contactId + " ORDER BY localId ASC";
			SQLiteDatabase database = DataBaseManager.getInstance().getDatabase();
			Cursor cursor = database.rawQuery(query, null);
			if (cursor == null) {return null;}
			if (cursor.getCount()==0){ cursor.close(); return null;}
			
			if (!cursor.moveToFirst()) {cursor.close(); return null;}
			
			List<CloudConnection> list = new ArrayList<CloudConnection>();
			
			int idColumn = cursor.getColumnIndex("_id");
			int reviewsColumn = cursor.getColumnIndex("reviews");
			int titleColumn = cursor.getColumnIndex("title");
			int keywordColumn = cursor.getColumnIndex("keyword");
			int alreadyRequestedColumn = cursor.getColumnIndex("alreadyRequested");
			int localIdColumn = cursor.getColumnIndex("localId");
			int votesCountColumn = cursor.getColumnIndex("votesCount");
			int profIdColumn = cursor.getColumnIndex("profId");
			int personIdColumn = cursor.getColumnIndex("personId");
			int ratingColumn = cursor.getColumnIndex("rating");
			int imgIdColumn = cursor.getColumnIndex("imgId");
			int categoryIdColumn = cursor.getColumnIndex("categoryId");
			
			while (!cursor.isAfterLast()) {
				CloudConnection item = new CloudConnection();
				item.id = cursor.getLong(idColumn);
				item.title = cursor.getString(titleColumn);
				item.reviews = cursor.getInt(reviewsColumn);
				item.votesCount = cursor.getInt(votesCountColumn);
				item.keyword = cursor.getString(keywordColumn);
				// Only the stored value 1 reads as true, which is the value markRequested writes.
				item.alreadyRequested = cursor.getInt(alreadyRequestedColumn)==1;
				item.localId = cursor.getLong(localIdColumn);
				item.profId = cursor.getLong(profIdColumn);
				item.personId = cursor.getLong(personIdColumn);
				item.rating = cursor.getDouble(ratingColumn);
				item.imgId = cursor.getLong(imgIdColumn);
				item.categoryId = cursor.getLong(categoryIdColumn);
				list.add(item);
				
				cursor.moveToNext();
			}
			cursor.close();
			
			
			return list;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Marks one connection, found by its _id, as already requested on a worker thread, then calls
	 * the listener on the UI thread.
	 */
	public static void markRequested(long id, OnUpdateListener listener) {
		AsyncTask<Void,Void,Integer> task = new UpdateListAlreadyAskedAsyncTask(id, listener);
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
	
	public static void loadPeople(OnPeopleReadListener listener) {
		AsyncTask<Void, Void, PeopleResults> task = new CloudPeopleLoadingAsyncTask(listener);
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}
	
	/**
	 * Replaces the whole cloud_people table with the given list. For each item it updates the
	 * app's avatar info, saves the person and its connections, and passes the item to
	 * RequestsRepository.updateContactInfo. Connection rows are not cleared first here. Avatars
	 * are cached asynchronously at the end, and the first exception stops the loop and skips the
	 * caching.
	 */
	public static void replacePeople(List<CloudPeopleItem> cloudPeople) {
		try {
			SQLiteDatabase database = DataBaseManager.getInstance().getDatabase();
			database.delete("cloud_people", null, null);
			
			
			for (CloudPeopleItem item : cloudPeople) {
				CheckMateApp.getInstance().updateAvatarInfo(item.contactId, item.profileImageCrc32, item.contact, item.isAvatar());
				item.prepareTitle();
				item.save(database);
				item.saveConnections(database);
				RequestsRepository.updateContactInfo(database,item);
			}
			
			UserAvatarsRepository.cacheCloudAvatarsAsync(cloudPeople);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The background loader behind loadPeople. A non-null result goes to onPeopleLoaded on the UI
	 * thread, and a null result goes to onPeopleLoadFailed.
	 */
	private static class CloudPeopleLoadingAsyncTask extends AsyncTask<Void,Void,PeopleResults>{
		
		final OnPeopleReadListener listener;
		
		private CloudPeopleLoadingAsyncTask(OnPeopleReadListener listener) {
			this.listener = listener;
		}
		
		@Override
		protected PeopleResults doInBackground(Void... params) {
			return readPeopleInBackground();
		}
		
		/**
		 * Every row the query returns is read, but the loop keeps only rows with a non-null
		 * profileImageCrc32 and sorts them into three groups. Returns two empty lists when no row
		 * matches, and null when the cursor is null or an exception occurs.
		 */
		protected PeopleResults readPeopleInBackground() {
			Cursor cursor = null;
			try {
				long now=System.currentTimeMillis();
				String query = new SQLBuilder()
						.select(new String[]{"*"}).from("cloud_people")
						.and("foundInContacts=1").where("profileImageCrc32 IS NOT NULL","OR").build()
						+ " ORDER BY foundInContacts DESC, friendOf DESC";
				SQLiteDatabase database = DataBaseManager.getInstance().getDatabase();
				cursor = database.rawQuery(query, null);
				if (cursor == null) { return null; }
				
				if (cursor.moveToFirst()) {
					List<CloudPeopleItem> peopleInContacts = new ArrayList<CloudPeopleItem>();
					List<CloudPeopleItem> peopleNotInContacts = new ArrayList<CloudPeopleItem>();
					List<CloudPeopleItem> peopleFiendsOfMine = new ArrayList<CloudPeopleItem>();
					
					int friendContactIdIndex = cursor.getColumnIndex("friendContactId");
					int foundInContactsColumn = cursor.getColumnIndex("foundInContacts");
					int contactColumn = cursor.getColumnIndex("contact");
					int countryColumn = cursor.getColumnIndex("country");
					int cityColumn = cursor.getColumnIndex("city");
					int idIndex = cursor.getColumnIndex("_id");
					int contactIdIndex = cursor.getColumnIndex("contactId");
					int frienOfIndex = cursor.getColumnIndex("friendOf");
					int responseRateIndex = cursor.getColumnIndex("responseRate");
					int profileImageCrc32Index = cursor.getColumnIndex("profileImageCrc32");
					int contactNameIndex = cursor.getColumnIndex("contactName");
					int connectionCountIndex = cursor.getColumnIndex("connectionCount");
					int responseTimeIndex = cursor.getColumnIndex("responseTime");
					int isAvatarIndex = cursor.getColumnIndex("isAvatar");
					int titleIndex = cursor.getColumnIndex("title");
					
					long now1=System.currentTimeMillis();
					while (!cursor.isAfterLast()) {
						
						CloudPeopleItem item = new CloudPeopleItem();
						
						item.friendContactId = cursor.getLong(friendContactIdIndex);
						item.foundInContacts = cursor.getInt(foundInContactsColumn) == 1;
						item.contact = cursor.getString(contactColumn);
						item.country = cursor.getString(countryColumn);
						item.city = cursor.getString(cityColumn);
						item.id = cursor.getLong(idIndex);
						item.contactId = cursor.getLong(contactIdIndex);
						item.friendOf = cursor.getString(frienOfIndex);
						item.responseRate = cursor.getDouble(responseRateIndex);
						item.profileImageCrc32 = cursor.getString(profileImageCrc32Index);
						item.contactName = cursor.getString(contactNameIndex);
						item.connectionCount = cursor.getInt(connectionCountIndex);
						item.responseTime = cursor.getDouble(responseTimeIndex);
						item.isAvatar = cursor.getInt(isAvatarIndex)==1;
						
						// For example, a row with foundInContacts=0, a crc and friendOf set joins
						// the friends group; the same row with friendOf null joins
						// not-in-contacts. A row with foundInContacts=1 and a crc joins
						// in-contacts, and any row with a null crc is dropped.
						if (!item.foundInContacts && item.profileImageCrc32 != null) {
							if (item.friendOf != null) {
								peopleFiendsOfMine.add(item);
							}
							else {
								peopleNotInContacts.add(item);
							}
							
							
						}
						else if (item.foundInContacts && item.profileImageCrc32 != null) {
							peopleInContacts.add(item);
						}
						
						cursor.moveToNext();
					}
					if (!cursor.isClosed())
						cursor.close();
					
					
					// Each group is shuffled on its own, so the listener gets a new random order
					// within each group on every load.
					Collections.shuffle(peopleInContacts);
					Collections.shuffle(peopleFiendsOfMine);
					Collections.shuffle(peopleNotInContacts);
					// friends of contacts are listed before the other people not in contacts
					peopleNotInContacts.addAll(0, peopleFiendsOfMine);
					// If the friends are shuffled to [F2, F1] and the others are [O1],
					// notInContacts becomes [F2, F1, O1].
					PeopleResults results=new PeopleResults(peopleInContacts, peopleNotInContacts);
					return results;
					
					
				}
				// A query that returns no rows counts as success with two empty lists, not as a
				// failure.
				return new PeopleResults(new ArrayList<CloudPeopleItem>(), new ArrayList<CloudPeopleItem>());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) cursor.close();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(PeopleResults results) {
			deliverResults(results);
		}
		
		/**
		 * A null result comes from an exception or a null cursor and is reported as a load
		 * failure.
		 */
		protected void deliverResults(PeopleResults results) {
			
			if (results != null) {
				listener.onPeopleLoaded(results.inContacts, results.notInContacts);
			}
			else {
				listener.onPeopleLoadFailed();
			}
		}
	}
	
	/**
	 * Sets alreadyRequested to 1 on the one cloud_connections row whose _id matches.
	 */
	private static class UpdateListAlreadyAskedAsyncTask extends AsyncTask<Void, Void, Integer> {
		final long connectionId;
		
		private UpdateListAlreadyAskedAsyncTask(long id, OnUpdateListener listener) {
			this.connectionId = id;
			this.listener = listener;
		}
		
		final OnUpdateListener listener;
		
		@Override
		protected Integer doInBackground(Void... params) {
			return updateInBackground();
		}
		
		/**
		 * Returns 1 even when the update threw or matched no row, so the listener is notified on
		 * every outcome.
		 */
		protected Integer updateInBackground() {
			try {
				
				ContentValues values = new ContentValues();
				
				values.put("alreadyRequested", 1);
				
				SQLiteDatabase database = DataBaseManager.getInstance().getDatabase();
				database.update("cloud_connections", values, "_id=?", new String[]{String.valueOf(connectionId)});
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 1;
			
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			notifyUpdated(result);
		}
		
		protected void notifyUpdated(Integer result) {
			
			if (listener != null) {
				listener.onUpdated();
			}
		}
	}
	
	/**
	 * Callback for markRequested, run on the UI thread after the update attempt.
	 */
	public interface OnUpdateListener {
		public void onUpdated();
	}
	
	/**
	 * Callback for loadPeople. Both lists passed to onPeopleLoaded are non-null, though they may
	 * be empty.
	 */
	public interface OnPeopleReadListener {
		public void onPeopleLoaded(List<CloudPeopleItem> peopleInContacts, List<CloudPeopleItem> peopleNotInContacts);
		
		public void onPeopleLoadFailed();
	}
	
	/**
	 * Carries the two lists from the background thread to onPostExecute.
	 */
	static class PeopleResults {
		
		public List<CloudPeopleItem> inContacts;
		public List<CloudPeopleItem> notInContacts;
		
		public PeopleResults(List<CloudPeopleItem> inContacts, List<CloudPeopleItem> notInContacts) {
			this.inContacts = inContacts;
			this.notInContacts = notInContacts;
		}
	}
	
}
