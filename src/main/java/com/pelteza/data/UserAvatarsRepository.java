/*
 * Reads and writes cached avatar rows in the user_avatars SQLite table, mapping each row to a
 * UserAvatarInfo keyed by userId. Reads use raw SELECT queries with per-column index lookups.
 * Writes reuse one compiled INSERT OR REPLACE statement per transaction, so a row with an existing
 * key is overwritten. The cache methods either hand the work to one of the AsyncTask classes, on
 * the thread pool where the API allows, or, for cacheCloudAvatars, write on the calling thread.
 */
package com.pelteza.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;

import com.pelteza.app.CheckMateApp;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.Review;
import com.pelteza.models.UserAvatarInfo;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class UserAvatarsRepository {

	/**
	 * Returns the cached avatar for one contact, or null when no row has that userId or reading
	 * fails. The id is a long, so for example 42 gives WHERE userId=42.
	 */
	public static UserAvatarInfo loadAvatar(long contactId) {
		UserAvatarInfo avatar = null;

		try {
			SQLiteDatabase database = DataBaseManager.getInstance().getDatabase();
			String query = "SELECT * FROM user_avatars WHERE userId=" + contactId;
			Cursor cursor = database.rawQuery(query, null);
			
			if (cursor != null && cursor.moveToFirst()) {
				cursor.getColumnIndex("userId");
				// Only localPhotoUri is checked for -1, the value getColumnIndex returns for an
				// absent column, so a table without that column still loads.
				int localPhotoUriIndex = cursor.getColumnIndex("localPhotoUri");
				int largePhotoUriIndex = cursor.getColumnIndex("largePhotoUri");
				int smallPhotoUriIndex = cursor.getColumnIndex("smallPhotoUri");
				int hasPhotoIndex = cursor.getColumnIndex("hasPhoto");
				int currentCrc32Index = cursor.getColumnIndex("currentCrc32");
				int isAvatarIndex = cursor.getColumnIndex("isAvatar");

				avatar = new UserAvatarInfo();

				avatar.setUserId(contactId);
				// Only a stored 1 counts as true; 0 or 2 give false.
				avatar.setHasPhoto(cursor.getInt(hasPhotoIndex) == 1 ? true : false);
				avatar.setCurrentCrc32(cursor.getString(currentCrc32Index));
				avatar.setIsAvatar(cursor.getInt(isAvatarIndex) == 1 ? true : false);
				
				String largePhotoUriStr = cursor.getString(largePhotoUriIndex);
				String smallPhotoUriStr = cursor.getString(smallPhotoUriIndex);
				String localPhotoUri = localPhotoUriIndex != -1 ?
						cursor.getString(localPhotoUriIndex) : null;

				if (largePhotoUriStr != null) {
					avatar.setLargePhotoUri(Uri.parse(largePhotoUriStr));
				}
				if (smallPhotoUriStr != null) {
					avatar.setSmallPhotoUri(Uri.parse(smallPhotoUriStr));
				}
				if (localPhotoUri != null) {
					avatar.setLocalPhotoUri(Uri.parse(localPhotoUri));
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// a partially read avatar is not returned
			avatar = null;
		}

		return avatar;
	}

	/**
	 * Writes or overwrites a single avatar row synchronously. It is the only method here that gets
	 * the database manager through getOrCreate with a context rather than through getInstance.
	 */
	public static void saveAvatar(Context context, UserAvatarInfo avatar) {
		DataBaseManager databaseManager = DataBaseManager.getOrCreate(context);
		SQLiteDatabase database = databaseManager.getDatabase();
		database.beginTransaction();
		try {
			String replaceSql = "INSERT OR REPLACE INTO user_avatars VALUES (?,?,?,?,?,?,?)";
			SQLiteStatement replaceStatement = database.compileStatement(replaceSql);
			avatar.save(replaceStatement);
			replaceStatement.close();

			// Skipped on any exception, so endTransaction rolls the row back.
			database.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Hands the map to AvatarMapTask. On API 11 and later the task runs on the shared thread pool
	 * instead of the default serial executor; executeOnExecutor does not exist on earlier
	 * versions.
	 */
	public static void cacheAvatarMapAsync(HashMap<Long, UserAvatarInfo> avatars) {
		AsyncTask<Void, Void, Integer> cacheTask = new AvatarMapTask(avatars);
		if (Build.VERSION.SDK_INT >= 11) {
			cacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			cacheTask.execute();
		}
	}

	/**
	 * avatarIds is pasted verbatim into the IN list, so it must already be comma-separated ids;
	 * for example "3,7" gives DELETE ... WHERE userId IN (3,7 ). A null string returns without
	 * touching the database.
	 */
	public static void deleteAvatarsByIds(String avatarIds) {
		SQLiteDatabase database;
		try {
			if (avatarIds == null) {
				return;
			}
			database = DataBaseManager.getInstance().getDatabase();
			String deleteQuery = "DELETE FROM user_avatars WHERE userId IN (" + avatarIds + " )";
			database.execSQL(deleteQuery);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * A null list starts no task; an empty list starts a task that commits an empty transaction.
	 */
	public static void cacheReviewAvatars(List<Review> reviews) {
		if (reviews != null) {
			AsyncTask<Void, Void, Integer> cacheTask = new ReviewAvatarsTask(reviews);
			if (Build.VERSION.SDK_INT >= 11) {
				cacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				cacheTask.execute();
			}
		}
	}

	public static void cacheDetailsAvatarsAsync(List<DetailsRequest> detailsRequests) {
		if (detailsRequests != null) {
			DetailsAvatarsTask cacheTask = new DetailsAvatarsTask(detailsRequests);
			if (Build.VERSION.SDK_INT >= 11) {
				cacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				cacheTask.execute();
			}
		}
	}

	public static void cacheCloudAvatarsAsync(List<CloudPeopleItem> cloudPeople) {
		AsyncTask<Void, Void, Integer> cacheTask = new CloudAvatarsTask(cloudPeople);
		if (Build.VERSION.SDK_INT >= 11) {
			cacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			cacheTask.execute();
		}
	}

	/**
	 * Synchronous counterpart of cacheCloudAvatarsAsync that also refreshes each entry from its
	 * CloudPeopleItem before saving. Contacts without an existing entry in app are skipped
	 * entirely, so none is created or updated for them.
	 */
	public static void cacheCloudAvatars(CheckMateApp app, List<CloudPeopleItem> cloudPeople) {
		SQLiteDatabase database = DataBaseManager.getInstance().getDatabase();
		try {
			database.beginTransaction();
			String insertSql = "INSERT OR REPLACE INTO user_avatars VALUES (?,?,?,?,?,?,?)";
			SQLiteStatement insertStatement = database.compileStatement(insertSql);
			for (CloudPeopleItem people : cloudPeople) {
				UserAvatarInfo avatarInfo = app.getAvatarInfo(people.contactId);
				if (avatarInfo != null) {
					// The entry was fetched before this update; the save writes whatever state
					// that object holds afterwards.
					app.updateAvatarFromPeople(people);
					avatarInfo.save(insertStatement);
				}
			}
			insertStatement.close();
			database.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Loads every cached avatar into a map keyed by userId. A local photo URI is kept only if the
	 * contacts provider can still open a photo stream for it. The stream is closed at once and
	 * serves only as that check.
	 */
	public static HashMap<Long, UserAvatarInfo> loadAllAvatars(Context context) {
		HashMap<Long, UserAvatarInfo> avatars = null;

		try {
			SQLiteDatabase database = DataBaseManager.getInstance().getDatabase();
			String query = "SELECT * FROM user_avatars";
			Cursor cursor = database.rawQuery(query, null);
			
			if (cursor != null && cursor.moveToFirst()) {
				int userIdIndex = cursor.getColumnIndex("userId");
				int largePhotoUriIndex = cursor.getColumnIndex("largePhotoUri");
				int smallPhotoUriIndex = cursor.getColumnIndex("smallPhotoUri");
				int localPhotoUriIndex = cursor.getColumnIndex("localPhotoUri");
				int hasPhotoIndex = cursor.getColumnIndex("hasPhoto");
				int currentCrc32Index = cursor.getColumnIndex("currentCrc32");
				int isAvatarIndex = cursor.getColumnIndex("isAvatar");

				avatars = new HashMap<Long, UserAvatarInfo>();

				while (!cursor.isAfterLast()) {
					long contactId = cursor.getLong(userIdIndex);
					UserAvatarInfo avatar = new UserAvatarInfo();
					avatar.setUserId(contactId);
					avatar.setHasPhoto(cursor.getLong(hasPhotoIndex) == 1 ? true : false);
					avatar.setCurrentCrc32(cursor.getString(currentCrc32Index));
					avatar.setIsAvatar(cursor.getInt(isAvatarIndex) == 1 ? true : false);

					String largePhotoUri = cursor.getString(largePhotoUriIndex);
					String smallPhotoUri = cursor.getString(smallPhotoUriIndex);
					String localPhotoUri = localPhotoUriIndex != -1 ?
							cursor.getString(localPhotoUriIndex) : null;
					
					if (largePhotoUri != null) {
						avatar.setLargePhotoUri(Uri.parse(largePhotoUri));
					}
					if (smallPhotoUri != null) {
						avatar.setSmallPhotoUri(Uri.parse(smallPhotoUri));
					}
					if (localPhotoUri != null) {
						try {
							Uri photoUri = Uri.parse(localPhotoUri);
							InputStream photoInputStream = ContactsContract.Contacts.openContactPhotoInputStream(
									context.getContentResolver(), photoUri);
							if (photoInputStream != null) {
								photoInputStream.close();
								avatar.setLocalPhotoUri(photoUri);
							}
						} catch (Exception ex) {
							// ignore
						}
					}
					avatars.put(contactId, avatar);
					cursor.moveToNext();
				}
			}

			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception ex) {
			// After an exception, rows already added stay in the map, so a partly filled map is
			// returned rather than an empty one.
			ex.printStackTrace();
		}
		// always returns a valid avatars map
		if (avatars == null) {
			avatars = new HashMap<Long, UserAvatarInfo>();
		}
		return avatars;
	}

}
