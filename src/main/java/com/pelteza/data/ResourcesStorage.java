/*
 * Caches resource icon addresses in memory, filled from SQLite tables and shared preferences.
 * saveResources writes a server response on a background thread: the URL prefixes go to the
 * preferences, the rows replace the tables' contents inside one transaction, refresh rebuilds the
 * maps, and the listener is told on the main thread. The getters are synchronized and load the
 * maps on first use. refresh swaps in freshly built maps, so a map returned earlier keeps its old
 * contents.
 */
package com.pelteza.data;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LongSparseArray;

import com.pelteza.api.response.GetResourcesResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.models.CategoryResources;
import com.pelteza.models.SubCategoryResources;

/**
 * Keeps the icons of /app/resources: category images and colours (table categories_resources, keyed by
 * category id) and profession icons (table professions_resources, keyed by the professions' imgId), and the
 * URL prefixes of the icon variants (preferences resources_*_url). A category's url is absolute (ResourcesLoader
 * prefetches it as it is); a profession icon's url is the file name that follows a variant's prefix.
 * The maps are read once and rebuilt by refresh().
 */
public class ResourcesStorage {

    public interface OnResourcesSavedListener {
        void onResourcesSaved();
    }

    /**
     * Null until the first refresh; ensureLoaded uses it as the loaded marker for all seven maps.
     */
    private static LongSparseArray<Uri> categoryImages;
    private static LongSparseArray<String> categoryColors;
    private static LongSparseArray<Uri> imageUris;
    private static LongSparseArray<Uri> circleLowIcons;
    private static LongSparseArray<Uri> circleHighIcons;
    private static LongSparseArray<Uri> noCircleLowIcons;
    private static LongSparseArray<Uri> noCircleHighIcons;

    public static void saveResources(final SharedPreferences preferences, final GetResourcesResponse response, final OnResourcesSavedListener listener) {
        AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // commit writes before returning, and here it runs on the background thread before
                // the tables are touched.
                preferences.edit()
                        .putString("resources_base_url", response.baseUrl)
                        .putString("resources_categories_url", response.catImgUrl)
                        .putString("resources_circle_low_url", response.profImgCLUrl)
                        .putString("resources_circle_high_url", response.profImgCHUrl)
                        .putString("resources_no_circle_low_url", response.profImgNcLUrl)
                        .putString("resources_no_circle_high_url", response.profImgNcHUrl)
                        .commit();

                SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
                db.beginTransaction();
                try {
                    // A null list leaves the table and its rows as they were; a list, even an
                    // empty one, replaces all the rows.
                    if (response.catImg != null) {
                        db.delete("categories_resources", null, null);
                        // The column list fixes the order of the five placeholders that each item
                        // fills when it is saved.
                        SQLiteStatement insert = db.compileStatement("INSERT OR REPLACE INTO categories_resources (id, color, url, crc, url2) VALUES (?,?,?,?,?)");
                        for (CategoryResources item : response.catImg) {
                            item.save(insert);
                        }
                        insert.close();
                    }
                    if (response.profImg != null) {
                        db.delete("professions_resources", null, null);
                        SQLiteStatement insert = db.compileStatement("INSERT OR REPLACE INTO professions_resources (id, url, crc) VALUES (?,?,?)");
                        for (SubCategoryResources item : response.profImg) {
                            item.save(insert);
                        }
                        insert.close();
                    }
                    // Without this mark endTransaction rolls back, so a failing insert also undoes
                    // the deletes and the old rows stay.
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Rebuilt on this background thread after the transaction ends and before the
                // listener is told.
                refresh();
                return 1;
            }

            @Override
            protected void onPostExecute(Integer res) {
                // onPostExecute runs on the main thread after doInBackground has returned.
                if (listener != null) listener.onResourcesSaved();
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From Honeycomb on, execute runs tasks one by one on a serial executor; the thread
            // pool lets this task run alongside others.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Rebuilds the maps from the tables and the URL prefixes in the preferences.
     */
    public static synchronized void refresh() {
        SharedPreferences preferences = CheckMateApp.getInstance().getSettings().getPreferences();
        String baseUrl = preferences.getString("resources_base_url", null);
        String circleLowUrl = preferences.getString("resources_circle_low_url", null);
        String circleHighUrl = preferences.getString("resources_circle_high_url", null);
        String noCircleLowUrl = preferences.getString("resources_no_circle_low_url", null);
        String noCircleHighUrl = preferences.getString("resources_no_circle_high_url", null);

        // New maps are filled locally and assigned only at the end, so the fields never hold a
        // half-built map.
        LongSparseArray<Uri> images = new LongSparseArray<>();
        LongSparseArray<String> colors = new LongSparseArray<>();
        LongSparseArray<Uri> plain = new LongSparseArray<>();
        LongSparseArray<Uri> circleLow = new LongSparseArray<>();
        LongSparseArray<Uri> circleHigh = new LongSparseArray<>();
        LongSparseArray<Uri> noCircleLow = new LongSparseArray<>();
        LongSparseArray<Uri> noCircleHigh = new LongSparseArray<>();

        SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
        Cursor cursor = db.rawQuery(new SQLBuilder().select("id", "color", "url").from("categories_resources").build(), null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // The colour is kept even when the url is null, so a category can have a colour
                // but no image.
                colors.put(id, cursor.getString(1));
                String url = cursor.getString(2);
                if (url != null) images.put(id, Uri.parse(url));
            }
            cursor.close();
        }

        cursor = db.rawQuery(new SQLBuilder().select("id", "url").from("professions_resources").build(), null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String name = cursor.getString(1);
                // Each profession row yields five addresses, made by appending the stored file
                // name to each variant's prefix: with prefix P and name N, the entry is P followed
                // by N.
                plain.put(id, Uri.parse(baseUrl + name));
                circleLow.put(id, Uri.parse(circleLowUrl + name));
                circleHigh.put(id, Uri.parse(circleHighUrl + name));
                noCircleLow.put(id, Uri.parse(noCircleLowUrl + name));
                noCircleHigh.put(id, Uri.parse(noCircleHighUrl + name));
            }
            cursor.close();
        }

        categoryImages = images;
        categoryColors = colors;
        imageUris = plain;
        circleLowIcons = circleLow;
        circleHighIcons = circleHigh;
        noCircleLowIcons = noCircleLow;
        noCircleHighIcons = noCircleHigh;
    }

    private static void ensureLoaded() {
        // Only called from synchronized methods, so the check and the load happen under the class
        // lock; refresh re-enters the same lock.
        if (categoryImages == null) refresh();
    }

    public static synchronized LongSparseArray<Uri> getCategoryImages() {
        ensureLoaded();
        return categoryImages;
    }

    /**
     * @return the category's colour as hex digits without '#' (callers prepend it), or null
     */
    public static synchronized String getCategoryColor(long categoryId) {
        ensureLoaded();
        // Null when the id has no row or its colour column is null.
        return categoryColors.get(categoryId);
    }

    public static synchronized LongSparseArray<Uri> getImageUris() {
        ensureLoaded();
        return imageUris;
    }

    public static synchronized LongSparseArray<Uri> getCircleLowIcons() {
        ensureLoaded();
        return circleLowIcons;
    }

    public static synchronized LongSparseArray<Uri> getNoCircleLowIcons() {
        ensureLoaded();
        return noCircleLowIcons;
    }

    public static synchronized LongSparseArray<Uri> getNoCircleHighIcons() {
        ensureLoaded();
        return noCircleHighIcons;
    }

    /**
     * @return the large round icon of the profession image imgId, or null
     */
    public static synchronized Uri getPhotoUri(long imgId) {
        ensureLoaded();
        // Reads the circle-high map, so the id must be a profession imgId, not a category id.
        return circleHighIcons.get(imgId);
    }
}
