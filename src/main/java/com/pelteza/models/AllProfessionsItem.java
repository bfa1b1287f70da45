/*
 * Profession row model held in the "professions" SQLite table and read from JSON through
 * single-letter Gson keys. Writes go through a prepared INSERT OR REPLACE statement (saveFast),
 * through ContentValues with replace on conflict (save), or through insert-then-update for a
 * Profession (saveProfession). Reads map cursor rows back to this type or to Profession, either
 * one row at a time or for an id list keyed in a LongSparseArray. getProfession converts to
 * Profession without regEx, which no method in this file sets on a Profession.
 */
package com.pelteza.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.v4.util.LongSparseArray;

import com.pelteza.data.DataBaseManager;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AllProfessionsItem {
    public static final String TABLE_NAME="professions";
    public static final String CREATE_TABLE="CREATE TABLE "+TABLE_NAME
            +" (_id INTEGER PRIMARY KEY," +
            "commonId INTEGER, " +
            "fieldId INTEGER, " +
            "title TEXT, " +
            "keyword TEXT, " +
            "language TEXT, " +
            "regEx TEXT, " +
            "imgId INTEGER )";
    /**
     * Eight placeholders, filled by position in CREATE_TABLE's column order: _id, commonId,
     * fieldId, title, keyword, language, regEx, imgId.
     */
    public static final String INSERT_STATEMENT_STRING="INSERT OR REPLACE INTO "+TABLE_NAME +" VALUES (?,?,?,?,?,?,?,?)";

    /**
     * JSON keys are single letters, each mapped to the field below it.
     */
    @SerializedName("i")
    public long id;
    @SerializedName("c")
    public int commonId;
    @SerializedName("f")
    public long fieldId;
    @SerializedName("t")
    public String title;
    @SerializedName("k")
    public String keyword;
    @SerializedName("l")
    public String language;
    @SerializedName("r")
    public String regEx;
    @SerializedName("g")
    public long imgId;

    @Override
    public String toString() {
        // imgId is not part of this string.
        return "{i="+id
                +" c="+commonId
                +" f="+fieldId
                +" t="+title
                +" k="+keyword
                +" l="+language
                +" r="+regEx
                +"}";
    }
    /**
     * Binds this item to a statement compiled from INSERT_STATEMENT_STRING and executes it, so one
     * statement can be reused across many items. title and language must be non-null, since
     * bindString rejects null and the catch then returns false; keyword and regEx bind NULL
     * instead.
     */
    public boolean saveFast(SQLiteStatement stmt){
        boolean result = true;
        try {
            // Clears values left from the previous item.
            stmt.clearBindings();
            stmt.bindLong(1,id);
            stmt.bindLong(2,commonId);
            stmt.bindLong(3,fieldId);
            stmt.bindString(4,title);
            if(keyword!=null){
                stmt.bindString(5,keyword);
            } else{
                stmt.bindNull(5);
            }
            stmt.bindString(6, language);
            if(regEx!=null){
                stmt.bindString(7, regEx);
            }
            else {
                stmt.bindNull(7);
            }
            stmt.bindLong(8, this.imgId);
            long inserted = stmt.executeInsert();
            // executeInsert returns the row id, or -1 when the insert fails, so only a positive id
            // counts as success.
            result = inserted > 0;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }
    /**
     * Same columns as saveFast but through ContentValues; an existing row with the same _id is
     * replaced, and insert exceptions are caught without a result.
     */
    public void save(SQLiteDatabase db) {
        ContentValues cv;
        try {
            cv = new ContentValues();
            cv.put("_id", this.id);
            cv.put("commonId", this.commonId);
            cv.put("fieldId", this.fieldId);
            cv.put("title", this.title);
            cv.put("keyword", keyword);
            cv.put("language", language);
            cv.put("regEx", regEx);
            cv.put("imgId", imgId);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            db.insertWithOnConflict(AllProfessionsItem.TABLE_NAME, null, cv,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
        }
    }
    /**
     * Tries a plain insert and, if it throws (e.g. the _id already exists), updates the row with
     * that _id instead. regEx is not written, so an insert leaves it NULL and an update keeps the
     * stored value.
     */
    public static void saveProfession(Profession prof, SQLiteDatabase db){
        try {
            ContentValues cv = new ContentValues();

            cv.put("_id", prof.id);
            cv.put("commonId", prof.commonId);
            cv.put("fieldId", prof.fieldId);
            cv.put("title", prof.title);
            cv.put("keyword", prof.keyword);
            cv.put("language", prof.language);
            cv.put("imgId", prof.imgId);
            try {
                db.insertOrThrow(TABLE_NAME, null, cv);
            } catch (Exception e) {
                db.update(TABLE_NAME, cv, "_id=?", new String[]{String.valueOf(prof.id)}) ;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads the row the cursor is on; the caller positions and closes the cursor. Returns null if
     * any column read throws.
     */
    public static AllProfessionsItem fromCursor(Cursor cursor){
        AllProfessionsItem item = null;
        try{
            item = new AllProfessionsItem();
            item.title = cursor.getString(cursor.getColumnIndex("title"));
            item.id = cursor.getInt(cursor.getColumnIndex("_id")+0);
            item.fieldId = cursor.getInt(cursor.getColumnIndex("fieldId"));
            item.commonId = cursor.getInt(cursor.getColumnIndex("commonId"));
            item.keyword = cursor.getString(cursor.getColumnIndex("keyword"));
            item.language = cursor.getString(cursor.getColumnIndex("language"));
            item.regEx = cursor.getString(cursor.getColumnIndex("regEx"));
            item.imgId = cursor.getLong(cursor.getColumnIndex("imgId"));
        }
        catch (Exception e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }
    /**
     * Same as fromCursor but builds a Profession and skips regEx.
     */
    public static Profession professionFromCursor(Cursor cursor){
        Profession item = null;
        try{
            item = new Profession();
            item.title = cursor.getString(cursor.getColumnIndex("title"));
            item.id = cursor.getLong(cursor.getColumnIndex("_id"));
            item.fieldId = cursor.getInt(cursor.getColumnIndex("fieldId"));
            item.commonId = cursor.getInt(cursor.getColumnIndex("commonId"));
            item.keyword = cursor.getString(cursor.getColumnIndex("keyword"));
            item.language = cursor.getString(cursor.getColumnIndex("language"));
            item.imgId = cursor.getLong(cursor.getColumnIndex("imgId"));
        }
        catch (Exception e) {
            e.printStackTrace();
            item = null;
        }
        return item;
    }
    /**
     * Joins the ids into an IN list, e.g. [3, 7, 12] becomes "3,7,12". Returns null for a null or
     * empty list or when no row matches; otherwise a map from _id to item, with ids missing from
     * the table simply absent.
     */
    public static LongSparseArray<AllProfessionsItem> findByIds(SQLiteDatabase db, List<Long> profIds){
        if(profIds==null||profIds.size()==0)
            return null;
        int length=profIds.size();
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<length;i++){
            sb.append(profIds.get(i));
            if(i<length-1){
                sb.append(",");
            }
        }
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE _id IN ("+
                sb.toString()+" )", null);
        LongSparseArray<AllProfessionsItem> result = null;
        if (cursor!=null && cursor.moveToFirst()) {
            // Column indexes are looked up once and reused for every row.
            int column_title = cursor.getColumnIndex("title");
            int column_id = cursor.getColumnIndex("_id");
            int column_fieldId = cursor.getColumnIndex("fieldId");
            int column_commonId = cursor.getColumnIndex("commonId");
            int column_keyword = cursor.getColumnIndex("keyword");
            int column_regEx = cursor.getColumnIndex("regEx");
            int column_language = cursor.getColumnIndex("language");
            int column_imgId = cursor.getColumnIndex("imgId");
            result = new LongSparseArray<AllProfessionsItem>();
            while(!cursor.isAfterLast()){
                AllProfessionsItem item = new AllProfessionsItem();
                item.title = cursor.getString(column_title);
                item.id = cursor.getLong(column_id);
                item.fieldId = cursor.getInt(column_fieldId);
                item.commonId = cursor.getInt(column_commonId);
                item.keyword = cursor.getString(column_keyword);
                item.regEx = cursor.getString(column_regEx);
                item.language = cursor.getString(column_language);
                item.imgId = cursor.getLong(column_imgId);
                result.put(item.id, item);
                cursor.moveToNext();
            }
        }
        // Closed on both the empty and the populated path.
        if (cursor != null) {
            cursor.close();
        }
        return result;
    }
    /**
     * Returns the item with this _id, or null when there is none or a read throws; the finally
     * block closes the cursor on every path, including the early return.
     */
    public static AllProfessionsItem findById(SQLiteDatabase db, long id) {
        Cursor cursor = null;
        try{
            cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE _id=" + id, null);
            if (cursor!=null && cursor.moveToFirst()) {
                AllProfessionsItem item = new AllProfessionsItem();
                item.title = cursor.getString(cursor.getColumnIndex("title"));
                item.id = cursor.getInt(cursor.getColumnIndex("_id"));
                item.fieldId = cursor.getInt(cursor.getColumnIndex("fieldId"));
                item.commonId = cursor.getInt(cursor.getColumnIndex("commonId"));
                item.keyword = cursor.getString(cursor.getColumnIndex("keyword"));
                item.language = cursor.getString(cursor.getColumnIndex("language"));
                item.regEx = cursor.getString(cursor.getColumnIndex("regEx"));
                item.imgId = cursor.getLong(cursor.getColumnIndex("imgId"));
                return item;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    /**
     * Copies the shared fields; regEx is not carried over.
     */
    public static Profession getProfession(AllProfessionsItem allProfessionsItem) {
        Profession profession = new Profession();
        profession.id = allProfessionsItem.id;
        profession.commonId = allProfessionsItem.commonId;
        profession.fieldId = allProfessionsItem.fieldId;
        profession.title = allProfessionsItem.title;
        profession.keyword = allProfessionsItem.keyword;
        profession.language = allProfessionsItem.language;
        profession.imgId = allProfessionsItem.imgId;
        return profession;
    }

    /**
     * selectedProfIds is placed as-is inside the IN clause, so it must already be a
     * comma-separated id list such as "3,7". Uses the shared DataBaseManager database, orders by
     * keyword ascending, skips rows that fail to convert, and returns an empty list when nothing
     * matches.
     */
    public static List<Profession> getSelectedProfessions(String selectedProfIds) {
        List<Profession> professionList = new ArrayList<>();

        String query = "SELECT * FROM " + TABLE_NAME + " WHERE _id IN (" +
                selectedProfIds +
                ") ORDER BY keyword ASC";
        Cursor cursor = DataBaseManager.getInstance().getDatabase()
                .rawQuery(query, null);
        if (cursor!=null && cursor.moveToFirst()){
            while(!cursor.isAfterLast()){
                Profession profession = professionFromCursor(cursor);
                if(profession!=null) {
                    professionList.add(profession);
                }
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return professionList;
    }
}
