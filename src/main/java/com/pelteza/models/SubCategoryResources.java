/*
 * Holds one resource record read from the JSON keys "u", "i" and "s", and writes it as one row
 * through a prepared statement supplied by the caller.
 */
package com.pelteza.models;

import android.database.sqlite.SQLiteStatement;

import com.google.gson.annotations.SerializedName;

public class SubCategoryResources {

    @SerializedName("u")
    public String url;

    @SerializedName("i")
    public long id;

    @SerializedName("s")
    public String crc;

    /**
     * The caller's statement must take three parameters in the order id, url, crc, and null
     * strings are bound as SQL NULL. Returns true for a positive row id and false on any
     * exception.
     */
    public boolean save(SQLiteStatement sqLiteStatement) {

        try {
            sqLiteStatement.clearBindings();

            //0 SUBCATEGORY_ID
            sqLiteStatement.bindLong(1, id);

            //1 URL
            if (url == null) {
                sqLiteStatement.bindNull(2);
            } else {
                sqLiteStatement.bindString(2, url);
            }


            //2 CRC
            if (crc == null) {
                sqLiteStatement.bindNull(3);
            } else {
                sqLiteStatement.bindString(3, crc);
            }

            return sqLiteStatement.executeInsert() > 0;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
