/*
 * Runs on a background thread to replace the home_cards rows with the given items, then notifies a
 * listener on the main thread. The caller sets items and listener before execute. DataBaseManager
 * must already be initialized, because saveItems calls getInstance.
 */
package com.pelteza.data;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import com.pelteza.models.HomeContentItem;
import java.util.List;

public class HomeDBUtils {

	public interface OnHomeSavedListener {
		void onSaved();
	}

	static final class SaveHomeCardsTask extends AsyncTask<Void, Void, Integer> {
		List items;
		HomeDBUtils.OnHomeSavedListener listener;

		@Override
		protected Integer doInBackground(Void... params) {
			return saveItems(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			notifySaved(result);
		}

		protected Integer saveItems(Void... arg0) {
			Integer result = 0;
			SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
			// The table is emptied first, so afterwards it holds exactly the non-null items of
			// this list.
			db.delete("home_cards", null, null);

			HomeContentItem object;
			for (Object item : items) {
				object = (HomeContentItem) item;

				if (object != null) {
					db.insert("home_cards", null, object.toContentValues());
				}
			}

			result = 1;

			return result;
		}

		/**
		 * The result is ignored; the listener is only told that saving finished.
		 */
		protected void notifySaved(Integer result) {
			if (listener != null) {
				listener.onSaved();
			}
		}
	}
}
