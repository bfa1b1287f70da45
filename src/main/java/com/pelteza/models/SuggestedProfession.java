/*
 * Stores pairs of profession id and contact number in the suggested_profession table and reads
 * them back. save writes a list in one transaction through a single compiled INSERT OR REPLACE
 * statement. getAll builds a SELECT * query with SQLBuilder and maps each row to an instance
 * through the setters.
 */
package com.pelteza.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.pelteza.data.SQLBuilder;

import java.util.ArrayList;
import java.util.List;

public class SuggestedProfession {

    public final static String TABLE_NAME = "suggested_profession";

    /**
     * The two placeholders match the columns id and contactNumber in order, and an existing id is
     * overwritten.
     */
    public static final String INSERT_STATEMENT_STRING = "INSERT OR REPLACE INTO " + TABLE_NAME + " VALUES (?,?)";

    /**
     * id is the primary key, so the table keeps one contact number per id.
     */
    public final static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " (" +
            "id INTEGER PRIMARY KEY, contactNumber TEXT" +
            ")";

    private long id;
    private String contactNumber;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    /**
     * Each list entry becomes one row, and a later entry with the same id replaces an earlier one.
     * Bindings are cleared for each row because they stay on a compiled statement. A null list
     * throws inside the try, and the exception is only printed.
     */
    public static void save(SQLiteDatabase sqLiteDatabase, List<SuggestedProfession> professions) {
        try {
            sqLiteDatabase.beginTransaction();
            SQLiteStatement sql_stmt = sqLiteDatabase.compileStatement(INSERT_STATEMENT_STRING);
            for (SuggestedProfession field : professions) {
                sql_stmt.clearBindings();

                sql_stmt.bindLong(1, field.id);
                // second column - contact
                if (field.contactNumber != null) sql_stmt.bindString(2, field.contactNumber);
                else sql_stmt.bindNull(2);

                sql_stmt.executeInsert();
            }
            sql_stmt.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.setTransactionSuccessful();
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Returns null, not an empty list, when the table has no rows or the query fails. Callers must
     * check for null before they iterate.
     */
    public static List<SuggestedProfession> getAll(SQLiteDatabase sqLiteDatabase) {
        try {
            final String selectRowsQuery = new SQLBuilder()
                    .select("*")
                    .from(TABLE_NAME)
                    .build();

            Cursor cursor = sqLiteDatabase.rawQuery(selectRowsQuery, null);
            if (cursor != null && cursor.moveToFirst()) {

                // Column indexes are fetched once and reused for every row.
                int idColumnId = cursor.getColumnIndex("id");
                int contactColumnId = cursor.getColumnIndex("contactNumber");

                List<SuggestedProfession> result = new ArrayList<>();
                while (!cursor.isAfterLast()) {
                    SuggestedProfession currentProfession = new SuggestedProfession();
                    currentProfession.setId(cursor.getLong(idColumnId));
                    currentProfession.setContactNumber(cursor.getString(contactColumnId));

                    result.add(currentProfession);
                    cursor.moveToNext();
                }
                cursor.close();

                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

}
