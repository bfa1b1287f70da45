/*
 * Caches the most popular professions and the top people searches from a MostPopularResponse in
 * two SQLite tables, most_popular and people_searches, and rebuilds a response from them.
 * saveAsync runs saveToDatabase on an AsyncTask worker thread and then calls the listener on the
 * main thread, while loadFromDatabase runs on whatever thread calls it. Each table is wiped and
 * refilled in its own transaction, so one table can be updated while the other keeps its old rows.
 */
package com.pelteza.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;

import com.pelteza.api.response.MostPopularResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.models.MostPopularItem;

import java.util.ArrayList;

public class MostPopularStorage {

    /**
     * Called on the main thread once a saveAsync run finishes, including a run where
     * saveToDatabase caught an error and rolled back.
     */
    public interface OnSaveListener {
        void onSaved();
    }

    public static void saveAsync(final CheckMateApp app, final MostPopularResponse response, final OnSaveListener listener) {
        new AsyncTask<Void, Void, Integer>() {

            @Override protected Integer doInBackground(Void... params) {
                DataBaseManager dbm = DataBaseManager.getOrCreate(app);
                SQLiteDatabase db = dbm.getDatabase();
                // saveToDatabase catches its own exceptions, so the task always returns 1 and the
                // listener cannot tell whether the save succeeded.
                MostPopularStorage.saveToDatabase(db, response);
                return 1;
            }

            @Override protected void onPostExecute(Integer result) {
                notifySaved(result);
            }

            protected void notifySaved(Integer result) {
                if (listener != null) listener.onSaved();
            }
        }.execute();
    }

    /**
     * Clear previous most popular items and searches and save the response entities to db
     */
    public static void saveToDatabase(SQLiteDatabase db, final MostPopularResponse response) {
        // A response without results leaves the existing most_popular rows in place rather than
        // clearing them; the searches block below is decided on its own.
        if (response.hasResults()) {
            try {
                db.beginTransaction();
                // The delete is inside the transaction, so if any insert throws, the catch skips
                // setTransactionSuccessful, endTransaction rolls everything back, and the previous
                // rows survive.
                db.delete("most_popular", null, null);

                // Compiled once and rebound for each item; the five placeholders fill the table's
                // columns in their declared order, not by name.
                final SQLiteStatement insert = db.compileStatement("INSERT OR REPLACE INTO most_popular VALUES (?,?,?,?,?)");

                for (MostPopularItem item : response.items) {
                    insert.clearBindings();
                    insert.bindLong(1, item.professionId);
                    insert.bindString(2, item.keyword);
                    insert.bindLong(3, item.imgId);
                    // bindString rejects null, so missing category names are bound as SQL NULL;
                    // loadFromDatabase reads them back as null.
                    if (item.categoryName == null) insert.bindNull(4); else insert.bindString(4, item.categoryName);
                    if (item.subCategoryName == null) insert.bindNull(5); else insert.bindString(5, item.subCategoryName);
                    insert.execute();
                }
                insert.close();

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
        if (response.hasSearches()) { //save top searches
            try {
                db.beginTransaction();
                db.delete("people_searches", null, null);

                final SQLiteStatement insertSearched = db.compileStatement("INSERT OR REPLACE INTO people_searches VALUES (?)");

                for (String searchTerm : response.searches) {
                    insertSearched.clearBindings();
                    insertSearched.bindString(1, searchTerm);
                    insertSearched.execute();
                }
                insertSearched.close();

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Always returns a response with non-null, possibly empty, items and searches lists, each
     * filled in the table's row order because no ORDER BY is given.
     */
    public static MostPopularResponse loadFromDatabase(SQLiteDatabase db) {
        MostPopularResponse out = new MostPopularResponse();
        out.searches = new ArrayList<>();
        out.items = new ArrayList<>();
        Cursor cursor = db.query("people_searches", null, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                // people_searches is read by position, taking its first column as the search term.
                out.searches.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();
        cursor = db.query("most_popular", null, null, null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            // Column indexes are looked up once before the loop because every row of the cursor
            // shares them.
            final int professionIdcol = cursor.getColumnIndex("professionId");
            final int keywordCol = cursor.getColumnIndex("keyword");
            final int imgIdCol = cursor.getColumnIndex("imgId");
            final int categoryNameCol = cursor.getColumnIndex("categoryName");
            final int subCategoryNameCol = cursor.getColumnIndex("subCategoryName");

            while (!cursor.isAfterLast()) {
                MostPopularItem item = new MostPopularItem(3, "");

                item.professionId = cursor.getLong(professionIdcol);
                item.keyword = cursor.getString(keywordCol);
                item.imgId = cursor.getLong(imgIdCol);
                item.categoryName = cursor.getString(categoryNameCol);
                item.subCategoryName = cursor.getString(subCategoryNameCol);
                out.items.add(item);

                cursor.moveToNext();
            }
        }
        if (cursor != null) cursor.close();

        return out;
    }

}
