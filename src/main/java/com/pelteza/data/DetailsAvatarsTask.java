/*
 * Refreshes the avatar entry of each details request's user in CheckMateApp and saves the
 * refreshed entry into user_avatars, all in one transaction on a background thread;
 * UserAvatarsRepository.cacheDetailsAvatarsAsync starts it for a non-null list.
 */
package com.pelteza.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;

import com.pelteza.app.CheckMateApp;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.UserAvatarInfo;

import java.util.List;

final class DetailsAvatarsTask extends AsyncTask<Void, Void, Integer> {

	private final List<DetailsRequest> detailsRequests;

	DetailsAvatarsTask(List<DetailsRequest> detailsRequests) {
		this.detailsRequests = detailsRequests;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			// If this throws, no transaction is open yet; after beginTransaction the inner finally
			// closes the statement and ends the transaction, and the outer catch only prints the
			// error.
			SQLiteDatabase database = DataBaseManager.getInstance().getDatabase();
			database.beginTransaction();
			SQLiteStatement replaceStatement = null;
			try {
				String replaceSql = "INSERT OR REPLACE INTO user_avatars VALUES (?,?,?,?,?,?,?)";
				replaceStatement = database.compileStatement(replaceSql);
				for (DetailsRequest request : detailsRequests) {
					// Updating before the lookup makes the saved row carry this request's user
					// info.
					CheckMateApp.getInstance().updateAvatarFromUser(request.userInfo);
					UserAvatarInfo avatarInfo = CheckMateApp.getInstance().getAvatarInfo(request.userInfo.contactId);
					if (avatarInfo != null) {
						avatarInfo.save(replaceStatement);
					}
				}

				database.setTransactionSuccessful();
			} finally {
				if (replaceStatement != null) {
					replaceStatement.close();
				}
				database.endTransaction();
			}
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}

		return 1;
	}

	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
	}

}
