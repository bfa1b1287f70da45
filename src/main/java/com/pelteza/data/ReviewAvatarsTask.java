/*
 * Refreshes the avatar entry of each review's poster from the review's postedBy fields and writes
 * those entries into user_avatars in one transaction on a background thread, logging the elapsed
 * time. UserAvatarsRepository.cacheReviewAvatars starts it for a non-null list.
 */
package com.pelteza.data;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;

import com.pelteza.app.CheckMateApp;
import com.pelteza.models.Review;
import com.pelteza.models.UserAvatarInfo;

import java.util.List;

final class ReviewAvatarsTask extends AsyncTask<Void, Void, Integer> {

	private final List<Review> reviews;

	ReviewAvatarsTask(List<Review> reviews) {
		this.reviews = reviews;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		long timestamp = System.currentTimeMillis();
		SQLiteDatabase database = DataBaseManager.getInstance().getDatabase();
		database.beginTransaction();
		String replaceSql = "INSERT OR REPLACE INTO user_avatars VALUES (?,?,?,?,?,?,?)";
		SQLiteStatement replaceStatement = database.compileStatement(replaceSql);
		for (Review review : reviews) {
			// Updates the app-wide entry for the poster first, so the lookup below returns the
			// refreshed values.
			CheckMateApp.getInstance().updateAvatarInfo(review.postedBy.contactId,
					review.postedBy.profileImageCrc32,
					review.postedBy.contact,
					review.postedBy.isAvatar());
			UserAvatarInfo avatarInfo = CheckMateApp.getInstance().getAvatarInfo(review.postedBy.contactId);
			if (avatarInfo != null) {
				avatarInfo.save(replaceStatement);
			}
		}
		// The statement is closed before the transaction is marked successful and ended, which
		// commits all rows at once.
		replaceStatement.close();
		database.setTransactionSuccessful();
		database.endTransaction();
		timestamp = System.currentTimeMillis() - timestamp;
		Log.v("UserAvatarsRepository", "saveAvatarsToCache took " + timestamp + " ms");

		return 1;
	}

	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
	}

}
