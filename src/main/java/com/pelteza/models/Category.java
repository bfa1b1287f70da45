/*
 * Category model stored in the "categories" table with _id, title and lang; count is not a table
 * column. save writes with replace on conflict, and findById reads a single row back; both log
 * failures rather than throwing.
 */
package com.pelteza.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Category {

    public static final String TABLE_NAME="categories";
    public static final String CREATE_TABLE="CREATE TABLE "+TABLE_NAME
            +"(" +
            " _id INTEGER PRIMARY KEY," +
            " title TEXT," +
            " lang TEXT)";

    public long id;
    public String title;
    public int count;
    public String lang;

    @Override
    public String toString() {
        return "{id=" + id + " title=" + title + " language="+this.lang+ "}";
    }
    public void save(SQLiteDatabase db){
        ContentValues cv = null;
        try{
            cv = new ContentValues();
            cv.put("_id", this.id);
            cv.put("title", this.title);
            cv.put("lang", this.lang);

        }
        catch(Exception e){
            e.printStackTrace();
            return;
        }

        try {

            // An existing row with the same _id is replaced.
            db.insertWithOnConflict(Category.TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when no row has this _id or a read throws; on both normal paths the cursor is
     * closed before returning.
     */
    public static Category findById(SQLiteDatabase db, long id) {
        try{
            Cursor cursor=null;
            cursor = db.rawQuery("SELECT * FROM "+TABLE_NAME+" WHERE _id="+id,null);

            if (cursor != null && cursor.moveToFirst()) {
                Category cat = new Category();
                cat.title=cursor.getString(cursor.getColumnIndex("title"));
                cat.id=cursor.getInt(cursor.getColumnIndex("_id"));
                cat.lang=cursor.getString(cursor.getColumnIndex("lang"));
                cursor.close();
                return cat;
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike save, this also puts count.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("_id", this.id);
        cv.put("title", this.title);
        cv.put("lang", this.lang);
        cv.put("count", this.count);

        return cv;
    }
}
