/*
 * Copies the in-memory avatar entries of a list of cloud contacts into user_avatars on a
 * background thread, in one transaction, and logs how long the write took. Entries come from
 * CheckMateApp.getAvatarInfo by contact id, and contacts with no entry are skipped.
 */
package com.pelteza.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;

import com.pelteza.app.CheckMateApp;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.UserAvatarInfo;

import java.util.List;

final class CloudAvatarsTask extends AsyncTask<Void, Void, Integer> {

	private final List<CloudPeopleItem> cloudPeople;

	CloudAvatarsTask(List<CloudPeopleItem> cloudPeople) {
		this.cloudPeople = cloudPeople;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// Start time; reused below to hold the elapsed milliseconds.
		long timestamp = System.currentTimeMillis();
		SQLiteDatabase database = DataBaseManager.getInstance().getDatabase();
		SQLiteStatement replaceStatement = null;
		try {
			database.beginTransaction();
			String replaceSql = "INSERT OR REPLACE INTO user_avatars VALUES (?,?,?,?,?,?,?)";
			replaceStatement = database.compileStatement(replaceSql);
			for (CloudPeopleItem people : cloudPeople) {
				UserAvatarInfo avatarInfo = CheckMateApp.getInstance().getAvatarInfo(people.contactId);
				if (avatarInfo != null) {
					avatarInfo.save(replaceStatement);
				}
			}
			// An exception jumps past this line to an empty catch, so endTransaction discards
			// every row written so far and nothing is logged about the failure.
			database.setTransactionSuccessful();
		} catch (Exception ex) {
		} finally {
			if (replaceStatement != null) {
				replaceStatement.close();
			}
			database.endTransaction();
		}
		timestamp = System.currentTimeMillis() - timestamp;
		Log.v("UserAvatarsRepository", "saveAvatarsToCache took " + timestamp + " ms");

		return 1;
	}

	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
	}

}
