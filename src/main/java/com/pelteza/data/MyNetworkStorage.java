/*
 * Persists network categories and the professions grouped under them in two SQLite tables,
 * my_network_categories and my_network_professions, and reads them back. Category saves and reads
 * run on AsyncTasks and report through listeners on the main thread, while the profession methods
 * and the count helpers run on the calling thread against DataBaseManager's shared database.
 * Category rows hold two counters: count, recomputed by updateCategoryCounts as the sum of count
 * over professions whose fieldId equals the category _id, and total_recommendations, which
 * SaveProfessionsTask raises by the counts of the professions it stores.
 */
package com.pelteza.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.pelteza.models.Category;
import com.pelteza.models.MyNetworkCategory;
import com.pelteza.models.MyNetworkProfession;
import com.pelteza.models.Profession;

import java.util.ArrayList;
import java.util.List;
import com.pelteza.events.NetworkProfessionsSavedEvent;
import de.greenrobot.event.EventBus;

public class MyNetworkStorage {

    /**
     * Replaces the whole category table with the given list on a worker thread, then hands the
     * same list to the listener on the main thread; the listener may be null.
     */
    public static void saveCategories(List<Category> categories, OnCategoriesSavedListener listener) {
        AsyncTask<List<Category>, Void, Integer> saveTask = new AsyncTask<List<Category>, Void, Integer>() {

            @Override
            protected Integer doInBackground(List<Category>... params) {
                return saveCategoriesInBackground(params);
            }

            @Override
            protected void onPostExecute(Integer result) {
                notifySaved(result);
            }

            protected Integer saveCategoriesInBackground(List<Category>...crs) {
                final List<Category> categories = crs[0];
                final SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
                // The delete and the inserts share one transaction; insertCategory swallows its
                // own errors, so a failing row is skipped and the rest still commit.
                db.beginTransaction();
                db.delete("my_network_categories", null, null);
                for (Category category : categories) {
                    insertCategory(category, db);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                return 1;
            }

            protected void notifySaved(Integer result) {
                // The listener gets the list that was passed in, not what was read back, so it can
                // include rows that insertCategory skipped.
                if (listener != null) listener.onCategoriesSaved(categories);
            }
        };
        // From API 11 a plain execute runs tasks one at a time, so the thread pool lets this save
        // run alongside other AsyncTasks; before 11 execute already used a pool.
        if (Build.VERSION.SDK_INT >= 11) saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, categories);
        else saveTask.execute(categories);
    }

    private static void insertCategory(Category category, SQLiteDatabase db) {
        try {
            final ContentValues cv = category.toContentValues();
            // A null ContentValues from the model means the category is not stored;
            // CONFLICT_REPLACE deletes any row with the same key before inserting.
            if (cv != null) db.insertWithOnConflict("my_network_categories", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds or replaces the given professions in one transaction on the calling thread and keeps
     * every other row, unlike replaceProfessions, which empties the table first.
     */
    public static void saveProfessions(final List<Profession> professions) {
        final SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
        db.beginTransaction();
        for (Profession profession: professions) {
            insertProfession(profession, db);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    static void insertProfession(Profession profession, SQLiteDatabase db) {
        try {
            final ContentValues cv = profession.toValues();
            if (cv != null) db.insertWithOnConflict("my_network_professions", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void replaceProfessions(final List<Profession> professions) {
        final SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
        try {
            // The delete runs before beginTransaction, so it commits by itself and is not undone
            // if the inserts below are rolled back.
            clearProfessions(db);
            db.beginTransaction();
            for (Profession profession: professions) {
                insertProfession(profession, db);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    private static void clearProfessions(SQLiteDatabase db) {
        try {
            db.delete("my_network_professions", null, null);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * Reads every category on a worker thread and passes them, with the category images from
     * ResourcesStorage, to the listener on the main thread. The listener must not be null.
     * Categories arrive as null, not as an empty list, when the table is empty or unreadable; if
     * the query throws, both arguments are null.
     */
    public static void loadCategories(SQLiteDatabase db, OnCategoriesReadListener listener) {
        AsyncTask<Void, Void, CategoriesResult> task = new AsyncTask<Void, Void, CategoriesResult>() {

            @Override
            protected CategoriesResult doInBackground(Void... params) {
                return queryCategories(params);
            }

            @Override
            protected void onPostExecute(CategoriesResult result) {
                deliverResult(result);
            }

            protected CategoriesResult queryCategories(Void... params) {
                CategoriesResult out = null;
                try {
                    final String sql = new SQLBuilder().select(new String[]{"*"}).from("my_network_categories").build();
                    final Cursor cursor = db.rawQuery(sql, null);
                    // Each branch that finds no rows still supplies the images, so the listener
                    // can show them even without categories.
                    if (cursor == null) {
                        out = new CategoriesResult(null,  ResourcesStorage.getCategoryImages());
                    } else if (cursor.getCount() == 0) {
                        cursor.close();
                        out = new CategoriesResult(null,  ResourcesStorage.getCategoryImages());
                    } else if (cursor.moveToFirst()) {
                        final List<MyNetworkCategory> categories = new ArrayList<>();
                        final int idCol = cursor.getColumnIndex("_id");
                        final int titleCol = cursor.getColumnIndex("title");
                        final int langCol = cursor.getColumnIndex("lang");
                        final int countCol = cursor.getColumnIndex("count");
                        final int totalCintCol = cursor.getColumnIndex("total_recommendations");

                        while (!cursor.isAfterLast()) {
                            final MyNetworkCategory category = new MyNetworkCategory();

                            category.id = cursor.getLong(idCol);
                            category.title = cursor.getString(titleCol);
                            category.lang = cursor.getString(langCol);
                            category.count = cursor.getInt(countCol);
                            category.totalCount = cursor.getInt(totalCintCol);

                            categories.add(category);
                            cursor.moveToNext();
                        }
                        cursor.close();

                        out = new CategoriesResult(categories, ResourcesStorage.getCategoryImages());
                    } else {
                        out = new CategoriesResult(null,  ResourcesStorage.getCategoryImages());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return out;
            }

            protected void deliverResult(CategoriesResult result) {
                // A null result comes only from a caught exception and becomes a result with
                // neither categories nor images.
                if (result == null) result = new CategoriesResult(null, null);
                listener.onCategoriesRead(result.categories, result.images);
            }
        };
        if (Build.VERSION.SDK_INT >= 11) task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        else task.execute();
    }

    /**
     * Returns the professions whose fieldId matches, sorted by title and then keyword, or null
     * when none match or the query fails; it never returns an empty list.
     */
    public static List<MyNetworkProfession> loadProfessionsByField(long fieldId) {
        try {
            final Cursor cursor = DataBaseManager.getInstance().getDatabase().query("my_network_professions", new String[]{"*"}, "fieldId=?", new String[]{String.valueOf(fieldId)}, null, null, "title ASC, keyword ASC");
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        //read column indexes
                        final int id = cursor.getColumnIndex("_id");
                        final int title = cursor.getColumnIndex("title");
                        final int keyword = cursor.getColumnIndex("keyword");
                        final int count = cursor.getColumnIndex("count");
                        final int imgId = cursor.getColumnIndex("imgId");
                        final int fieldIdCol = cursor.getColumnIndex("fieldId");

                        final List<MyNetworkProfession> professions = new ArrayList<>();

                        while (!cursor.isAfterLast()) {
                            final MyNetworkProfession profession = new MyNetworkProfession();

                            profession.title = cursor.getString(title);
                            profession.id = cursor.getLong(id);
                            profession.keyword = cursor.getString(keyword);
                            profession.count = cursor.getInt(count);
                            profession.imgId = cursor.getLong(imgId);
                            profession.fieldId = cursor.getLong(fieldIdCol);

                            professions.add(profession);
                            cursor.moveToNext();
                        }
                        cursor.close();
                        return professions;
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Recomputes each category's count column from its professions and writes them all in one
     * transaction. For example, if two professions have fieldId 7 and counts 3 and 4, category 7
     * gets count 7. Categories whose sum could not be read are absent from the map and keep their
     * stored count. Returns the map, or null when there are no categories.
     */
    public static LongSparseArray<Integer> updateCategoryCounts() {
        final LongSparseArray<Integer> counts = getCategoryCounts();
        final SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
        try {
            final int size = counts != null ? counts.size() : 0;
            db.beginTransaction();
            final SQLiteStatement updateCount = db.compileStatement("UPDATE my_network_categories SET count=? WHERE _id=?");
            for (int i = 0; i < size; i++) {
                long id = counts.keyAt(i);
                Integer count = counts.get(id);
                if (count != null) {
                    updateCount.clearBindings();
                    updateCount.bindLong(1, count);
                    updateCount.bindLong(2, id);
                    updateCount.execute();
                }
            }
            updateCount.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return counts;
    }

    /**
     * professionIds is placed verbatim between the parentheses, so it must already be a
     * comma-separated list of ids; for "4,9" the statement becomes DELETE FROM
     * my_network_professions WHERE _id IN (4,9 ).
     */
    public static void deleteProfessionsByIds(String professionIds) {
        try {
            DataBaseManager.getInstance().getDatabase().execSQL("DELETE FROM my_network_professions WHERE _id IN (" + professionIds + " )");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same delete as clearProfessions but on a database supplied by the caller; errors are
     * printed, not thrown.
     */
    public static void deleteAllProfessions(SQLiteDatabase db) {
        try {
            db.delete("my_network_professions", null, null);
        } catch (Exception e) {
           e.printStackTrace();
        }
    }

    /**
     * Carries the categories and their images from the worker thread to onPostExecute as one
     * value.
     */
    static class CategoriesResult {
        public List<MyNetworkCategory> categories;
        public LongSparseArray<Uri> images;

        public CategoriesResult(List<MyNetworkCategory> categories, final LongSparseArray<Uri> images) {
            this.images = images;
            this.categories = categories;
        }
    }

    public interface OnCategoriesReadListener {
        void onCategoriesRead(List<MyNetworkCategory> categories, LongSparseArray<Uri> images);
    }

    public interface OnProfessionsSavedListener {
        void onProfessionsSaved(List<Profession> professions);
    }

    public interface OnCategoriesSavedListener {
        void onCategoriesSaved(List<Category> categories);
    }

    /**
     * Builds a map from each category _id to the summed count of its professions, or returns null
     * when the table is empty or the query throws. A category whose sum query fails, signalled by
     * -1, is left out rather than stored as -1.
     */
    public static LongSparseArray<Integer> getCategoryCounts() {
        Cursor categoryIds = null;
        try {
            final SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
            categoryIds = db.rawQuery("SELECT _id FROM my_network_categories", null);
            if (categoryIds != null && categoryIds.moveToFirst()) {
                LongSparseArray<Integer> counts = new LongSparseArray<>();
                while (!categoryIds.isAfterLast()) {
                    long categoryId = categoryIds.getLong(0);
                    int categoryCount = sumCountForCategory(db, categoryId);
                    if (categoryCount != -1) counts.put(categoryId, categoryCount);

                    categoryIds.moveToNext();
                }
                categoryIds.close();
                return counts;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (categoryIds != null) categoryIds.close();
        }
        return null;
    }

    /**
     * Returns SUM(count) over professions with fieldId equal to categoryId, or -1 when the cursor
     * has no row or the query throws. With no matching professions SQLite's SUM yields NULL rather
     * than 0, and that value is read here through getInt.
     */
    private static int sumCountForCategory(SQLiteDatabase db, long categoryId) {
        try {
            final String sumCount = new SQLBuilder()
                    .select(new String[]{"SUM(count) AS totalCount"})
                    .from("my_network_professions")
                    .and("fieldId=" + categoryId)
                    .build();
            final Cursor cursor = db.rawQuery(sumCount, null);
            if (cursor != null && cursor.moveToFirst()) {
                int sum = cursor.getInt(0);
                cursor.close();
                return sum;
            } else {
                Log.e("MyNetworkStorage", "read count for category " + categoryId + " : cursor is not ready");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Adds a category's professions and raises its total_recommendations by their counts. The
     * caller sets categoryId, listener and professions before executing and also passes a list to
     * execute: the stored rows come from the execute argument, while the listener receives the
     * professions field.
     */
    static final class SaveProfessionsTask extends AsyncTask<List<Profession>, Void, Integer> {
        long categoryId;
        MyNetworkStorage.OnProfessionsSavedListener listener;
        List<Profession> professions;

        @Override
        protected Integer doInBackground(List<Profession>... crs) {
            return applyProfessions(crs);
        }

        @Override
        protected void onPostExecute(Integer result) {
            notifySaved(result);
        }

        protected Integer applyProfessions(List<Profession>... crs) {
            final List<Profession> professions = crs[0];
            final SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();

            // Stays 0 when the category row is missing or the read fails, so the new total is then
            // just the sum of the inserted counts.
            int initCount = 0;

            try {                                                                                                                                                              //FIXME: replace "total_recommendations" to constant
                final Cursor cursor = db.query("my_network_categories", new String[]{"total_recommendations"}, "_id=?", new String[]{String.valueOf(categoryId)}, null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        initCount = cursor.getInt(cursor.getColumnIndex("total_recommendations")); //FIXME: replace "total_recommendations" to constant
                    }
                } finally {
                    if (cursor != null) cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            int count = 0;
            db.beginTransaction();
            for (Profession profession: professions) {

                // Skipped entries add neither a row nor their count to the total.
                if (profession.id == profession.commonId) { //the common entry is not stored
                    continue;
                }
                MyNetworkStorage.insertProfession(profession, db);
                count += profession.count;
            }
            db.setTransactionSuccessful();
            db.endTransaction();

            final ContentValues countsCV = new ContentValues();
            // Example: a stored total of 10 and inserted professions with counts 2 and 3, plus a
            // skipped common entry with count 5, give 10 + 5 = 15.
            countsCV.put("total_recommendations", initCount + count);                                                                                                                          //FIXME: replace "total_recommendations" to constant

            // Runs after the transaction has ended, so it commits separately from the inserts.
            db.updateWithOnConflict("my_network_categories", countsCV, "_id=?", new String[]{String.valueOf(categoryId)}, SQLiteDatabase.CONFLICT_REPLACE);
            // Only this batch's sum is returned and later posted, not the new total.
            return count;
        }

        protected void notifySaved(Integer result) {
            if (listener != null) listener.onProfessionsSaved(professions);
            // Posted on every run, whether or not a listener is set.
            EventBus.getDefault().post(new NetworkProfessionsSavedEvent(result, null));

        }
    }
}
