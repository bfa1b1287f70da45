/*
 * Stores phone-number and name pairs for each request in the provided_numbers table, and looks up
 * or deletes them by request id. Each method takes the database from its caller. Exceptions are
 * caught and printed, so callers get no error signal: a failed lookup returns null and a failed
 * write simply stops.
 */
package com.pelteza.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.pelteza.models.NumberName;

import java.util.Arrays;
import java.util.List;

public class ProvidedNumbersRepository {

    private static String TAG = "ProvidedNumbersRepository";

    /**
     * A null or empty list writes nothing. CONFLICT_REPLACE makes a row that clashes with an
     * existing one under the table's constraints replace it. If one insert throws, the rows before
     * it stay written and the rest are skipped.
     */
    public static void saveNumbers(SQLiteDatabase db, long requestId,List<NumberName> phones){
        try {
            if (phones == null || phones.size() == 0) return;
            Log.v(TAG, "Saving numbers " + Arrays.toString(phones.toArray()));
            for (NumberName nn : phones) {
                ContentValues listCv = new ContentValues();
                listCv.put("requestId", requestId);
                listCv.put("phone", nn.number);
                listCv.put("name", nn.name);
                db.insertWithOnConflict("provided_numbers", null, listCv, SQLiteDatabase.CONFLICT_REPLACE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the name of the first row matching both the request id and the phone, or null when
     * none matches. The numeric requestId is written into the SQL, while the phone string is bound
     * through the single placeholder.
     */
    public static String findName(SQLiteDatabase db, long requestId, String phone){
        String name = null;

        try {
            String query = new SQLBuilder().select("name").from("provided_numbers")
                .and("requestId" + "=" + requestId).and("phone" + "=?").build();

        Log.v(TAG, "Query: " + query);

            Cursor cursor = db.rawQuery(query, new String[]{phone});
            if (cursor != null) {
                Log.v(TAG, "Result has: " + cursor.getCount() + " records");
                if (cursor.moveToNext()) {
                    name = cursor.getString(0);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;
    }

    /**
     * A null list does nothing. A single id goes through deleteRequest's bound parameter, and two
     * or more ids are removed with one IN statement.
     */
    public static void deleteRequests(SQLiteDatabase db, List<Long> requestIds) {
        try {
            if (requestIds != null) {
                if (requestIds.size() == 1) {
                    deleteRequest(db, requestIds.get(0));
                } else {
                    // Ids are numeric, so they can be inlined; a single bound "1,2,3" would never match
                    db.delete("provided_numbers", "requestId" + " in (" + TextUtils.join(",", requestIds) + ")", null);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Removes every stored number for this request.
     */
    public static void deleteRequest(SQLiteDatabase db, long requestId){
        try {
            db.delete("provided_numbers", "requestId" + "=?", new String[]{String.valueOf(requestId)});
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
