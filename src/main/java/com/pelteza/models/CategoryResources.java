/*
 * Holds resource fields for a category id, read from JSON with single-letter keys except url2,
 * which Gson matches by its own name; save binds them to a statement the caller prepares.
 */
package com.pelteza.models;

import android.database.sqlite.SQLiteStatement;

import com.google.gson.annotations.SerializedName;

public class CategoryResources  {
    @SerializedName("i")
    public long id;
    @SerializedName("c")
    public String colorHex;
    @SerializedName("u")
    public String url;
    public String url2;
    @SerializedName("s")
    public String crc;

    /**
     * Binds id, colorHex, url, crc and url2 to placeholders 1-5 in that order, with NULL for
     * missing strings; returns true only when the returned row id is positive, false on any
     * exception.
     */
    public boolean save(SQLiteStatement stmt) {
        boolean result = true;
        try {
            stmt.clearBindings();
            stmt.bindLong(1,id);
            if(colorHex==null)
                stmt.bindNull(2);
            else stmt.bindString(2,colorHex);
            if(url==null)
                stmt.bindNull(3);
            else stmt.bindString(3,url);
            if(crc==null)
                stmt.bindNull(4);
            else stmt.bindString(4,crc);
            if(url2==null)
                stmt.bindNull(5);
            else stmt.bindString(5,url2);

            long inserted = stmt.executeInsert();
            result = inserted > 0;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    public void setUrl(String url2) {
        this.url2=url2;
    }
}
