/*
 * Writes every avatar in a map into the user_avatars table on a background thread, as one
 * transaction that reuses a single compiled INSERT OR REPLACE statement for each value;
 * UserAvatarsRepository.cacheAvatarMapAsync starts it.
 */
package com.pelteza.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;

import com.pelteza.models.UserAvatarInfo;

import java.util.Collection;
import java.util.HashMap;

final class AvatarMapTask extends AsyncTask<Void, Void, Integer> {

		private final HashMap<Long, UserAvatarInfo> avatarMap;

		AvatarMapTask(final HashMap<Long, UserAvatarInfo> avatarMap) {
			this.avatarMap = avatarMap;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			SQLiteDatabase database = DataBaseManager.getInstance().getDatabase();
			try {
				Collection<UserAvatarInfo> avatars = avatarMap.values();
				database.beginTransaction();
				String replaceSql = "INSERT OR REPLACE INTO user_avatars VALUES (?,?,?,?,?,?,?)";
				SQLiteStatement replaceStatement = database.compileStatement(replaceSql);
				try {
					for (UserAvatarInfo avatar : avatars) {
						avatar.save(replaceStatement);
					}
				} finally {
					replaceStatement.close();
				}
				// Reached only if every save returned normally; an exception skips it, so
				// endTransaction rolls all rows back.
				database.setTransactionSuccessful();
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				database.endTransaction();
			}

			// Always 1; onPostExecute is empty, so nothing reads it.
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
		}

	}
