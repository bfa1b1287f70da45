/*
 * Keeps profession and category data in the local SQLite database that DataBaseManager hands out.
 * The three save methods write their lists on an AsyncTask and then call the optional listener on
 * the main thread. The lookup methods run synchronously on the caller's thread. Each lookup builds
 * model objects from the cursor rows and returns null, not an empty list, when nothing matches or
 * an exception is caught. The lookups close their cursors before returning.
 */
package com.pelteza.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.pelteza.models.AllProfessionsItem;
import com.pelteza.models.Category;
import com.pelteza.models.Profession;

import java.util.ArrayList;
import java.util.List;

public class ProfessionsStorage {

    /**
     * Calls Category.save once per category on a background thread, with no shared transaction, so
     * categories saved before a failure stay written. The listener, if given, is called from
     * onPostExecute on the main thread.
     */
    public static void saveCategories(List<Category> categories, OnCategoriesSavedListener listener) {
        final List<Category> cats = categories;
        final OnCategoriesSavedListener saveListener = listener;
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                for (Category category : cats)
                    category.save(DataBaseManager.getInstance().getDatabase());
                return 1;
            }

            @Override
            protected void onPostExecute(Integer res) {
                if (saveListener != null) saveListener.onCategoriesSaved();
            }
        };
        // From Honeycomb on, plain execute() runs AsyncTasks one at a time on a shared serial
        // queue. The thread pool lets this save run alongside other tasks; older releases use
        // execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Writes every item inside one transaction through a single compiled INSERT OR REPLACE
     * statement with eight placeholders. Either the whole list is stored or none of it is, and a
     * row whose key already exists is replaced instead of failing.
     */
    public static void saveAllProfessions(List<AllProfessionsItem> professions, OnProfessionsSavedListener listener) {
        final List<AllProfessionsItem> professionsList = professions;
        final OnProfessionsSavedListener saveListener = listener;
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
                db.beginTransaction();
                SQLiteStatement statement = null;
                try {
                    // Compiling once and handing the same statement to each item's saveFast avoids
                    // parsing the SQL again for every row.
                    statement =
                            db.compileStatement("INSERT OR REPLACE INTO professions VALUES (?,?,?,?,?,?,?,?)");

                    for (AllProfessionsItem item : professionsList) {
                        item.saveFast(statement);
                    }
                    // Reached only when every item saved. If an exception is thrown,
                    // endTransaction in the finally block rolls back all rows.
                    db.setTransactionSuccessful();
                } finally {
                    if (statement != null) statement.close();
                    db.endTransaction();
                }
                return 1;
            }

            @Override
            protected void onPostExecute(Integer res) {
                if (saveListener != null) saveListener.onProfessionsSaved();
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Searches title and keyword for words that begin with q. For q "eng", the patterns "% eng%"
     * and "eng%" match "Civil engineer" and "Engineer", but not "Stengel". Rows whose commonId
     * equals their own _id, or whose keyword is null, are left out. Results are sorted by title
     * with the device's localized collation.
     */
    public static List<Profession> findProfessions(String q) {
        List<Profession> professions = null;
        try {
            String query = "SELECT * FROM professions WHERE (title LIKE ? OR title LIKE ?" +
                    " OR keyword LIKE ? OR keyword LIKE ? ) AND (commonId!=_id AND keyword IS NOT NULL) ORDER BY " +
                    "title" + " COLLATE LOCALIZED";
            // Match the term at the start of the text or at the start of any word
            String[] args = {"% " + q + "%", q + "%", "% " + q + "%", q + "%"};

            Log.v("ProfessionsStorage", "Find professions: " + query);

            SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
            Cursor cursor = db.rawQuery(query, args);
            // moveToFirst returns false on an empty result, so no list is created and professions
            // stays null.
            if (cursor != null && cursor.moveToFirst()) {
                List<Profession> report = new ArrayList<>();
                while (!cursor.isAfterLast()) {
                    Profession profession = new Profession();
                    profession.title = cursor.getString(cursor.getColumnIndex("title"));
                    profession.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    profession.fieldId = cursor.getInt(cursor.getColumnIndex("fieldId"));
                    profession.commonId = cursor.getInt(cursor.getColumnIndex("commonId"));
                    profession.keyword = cursor.getString(cursor.getColumnIndex("keyword"));
                    profession.imgId = cursor.getLong(cursor.getColumnIndex("imgId"));
                    report.add(profession);
                    cursor.moveToNext();
                }
                // Always true here, because the loop runs at least once after moveToFirst
                // succeeded. The method still returns null only when nothing is found.
                if (report.size() != 0) {
                    professions = report;
                }
            }
            if (cursor != null) cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return professions;
    }

    /**
     * Returns the title of the first category row with this id, or null when there is no row or
     * the query throws.
     */
    public static String getCategoryTitle(long categoryId) {
        try {
            String query = "SELECT title FROM categories WHERE _id=" + String.valueOf(categoryId);
            SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The cursor is closed before returning, because the close on the fall-through
                // path is skipped.
                String title = cursor.getString(0);
                cursor.close();
                return title;
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same pattern as getCategoryTitle, but the id is passed as a bound argument instead of being
     * joined into the SQL.
     */
    public static String getProfessionName(long professionId) {
        try {
            SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
            Cursor cursor = db.rawQuery("SELECT title FROM professions WHERE _id=?", new String[]{String.valueOf(professionId)});
            if (cursor != null && cursor.moveToFirst()) {
                String title = cursor.getString(0);
                cursor.close();
                return title;
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lists every profession in one field, sorted by title and then by keyword. Returns null when
     * the field has none.
     */
    public static List<Profession> getProfessionsByField(long fieldId) {
        List<Profession> professions = null;
        try {
            String query = new SQLBuilder().select("*").from("professions").and("fieldId=" + fieldId).build();
            // ORDER BY is appended after build(), so it follows whatever WHERE clause the builder
            // produced.
            query += " ORDER BY title ASC, keyword ASC";
            SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
            Cursor cursor = db.rawQuery(query, null);
            if (cursor != null && cursor.moveToFirst()) {
                List<Profession> report = new ArrayList<>();
                while (!cursor.isAfterLast()) {
                    Profession profession = new Profession();
                    profession.title = cursor.getString(cursor.getColumnIndex("title"));
                    profession.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    profession.fieldId = cursor.getInt(cursor.getColumnIndex("fieldId"));
                    profession.commonId = cursor.getInt(cursor.getColumnIndex("commonId"));
                    profession.keyword = cursor.getString(cursor.getColumnIndex("keyword"));
                    profession.imgId = cursor.getLong(cursor.getColumnIndex("imgId"));
                    report.add(profession);
                    cursor.moveToNext();
                }
                if (report.size() != 0) {
                    professions = report;
                }
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return professions;
    }

    /**
     * Profession.removeSelectedFromCache runs before any profession is saved. Each profession is
     * then saved separately, outside a transaction.
     */
    public static void saveProfessions(List<Profession> professions, OnProfessionsSavedListener listener) {
        final List<Profession> professionsList = professions;
        final OnProfessionsSavedListener saveListener = listener;
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                Profession.removeSelectedFromCache();
                SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
                for (Profession profession : professionsList) {
                    profession.save(db);
                }
                return 1;
            }

            @Override
            protected void onPostExecute(Integer res) {
                if (saveListener != null) saveListener.onProfessionsSaved();
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Called on the main thread once a background profession save has finished.
     */
    public interface OnProfessionsSavedListener {
        void onProfessionsSaved();
    }

    /**
     * Called on the main thread once saveCategories has finished.
     */
    public interface OnCategoriesSavedListener {
        void onCategoriesSaved();
    }

    /**
     * Reads every row of categories in the database's natural order, with no filter or sort.
     * Returns null when the table is empty.
     */
    public static List<Category> getCategories() {
        List<Category> categories = null;
        try {
            SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
            Cursor cursor = db.query("categories", null, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                List<Category> out = new ArrayList<>();
                while (!cursor.isAfterLast()) {
                    Category category = new Category();
                    category.title = cursor.getString(cursor.getColumnIndex("title"));
                    category.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    category.lang = cursor.getString(cursor.getColumnIndex("lang"));
                    out.add(category);
                    cursor.moveToNext();
                }
                if (out.size() > 0) categories = out;
            }
            if (cursor != null) cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return categories;
    }
}
