/*
 * Stores people stories as id and url rows in the people_stories table, reads them back and clears
 * them, all on the caller's thread against the database passed in.
 */
package com.pelteza.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelteza.models.PeopleStory;

import java.util.ArrayList;
import java.util.List;

public class PeopleStoriesRepository {

    public static void saveStories(SQLiteDatabase db, List<PeopleStory> stories) {
        // A null list is ignored. Each row is replaced by _id outside any transaction, so it
        // commits on its own; if one insert throws, the loop stops and the earlier stories stay
        // saved.
        if (stories == null) return;
        try {
            for (PeopleStory story: stories) {
                final ContentValues cv = new ContentValues();
                cv.put("_id", story.id);
                cv.put("url", story.url);
                db.insertWithOnConflict("people_stories", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns all stories in table order, or null when the table is empty or the query throws; it
     * never returns an empty list.
     */
    public static List<PeopleStory> loadStories(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(new SQLBuilder()
                    .select(new String[]{"*"})
                    .from("people_stories")
                    .build(), null);

            if (cursor != null && cursor.moveToFirst()) {
                final List<PeopleStory> stories = new ArrayList<>();
                final int idCol = cursor.getColumnIndex("_id");
                final int urlCol = cursor.getColumnIndex("url");

                while (!cursor.isAfterLast()) {
                    final PeopleStory story = new PeopleStory();

                    story.id = cursor.getLong(idCol);
                    story.url = cursor.getString(urlCol);

                    stories.add(story);
                    cursor.moveToNext();
                }
                cursor.close();
                return stories;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Removes every story; errors are printed, not thrown.
     */
    public static void clearStories(SQLiteDatabase db) {
        try {
            db.delete("people_stories", null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
