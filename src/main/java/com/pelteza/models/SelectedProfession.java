/*
 * Holds one profession chosen together with a contact name and phone number, and moves it between
 * JSON, Android parcels and the contacts_profession SQLite table. Instances are built from
 * profession-like objects through create or setData, or read back as rows through getAll and
 * getAllSparse. Rows are written either one at a time through save(db), which keeps an existing
 * row when the id_ clashes, or in bulk through save(db, list), which replaces rows with the same
 * id_ inside one transaction. The column order in CREATE_TABLE, the bind indexes of the bulk save
 * and the order of the two parcel methods must each stay in step.
 */
package com.pelteza.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SelectedProfession implements Parcelable {

    public final static String TABLE_NAME = "contacts_profession";

    /**
     * The seven placeholders are filled by position, so they follow the CREATE_TABLE column order:
     * id_, fieldId, contactName, contactPhone, imgId, title, keyword. OR REPLACE overwrites a row
     * whose id_ already exists.
     */
    public static final String INSERT_STATEMENT_STRING = "INSERT OR REPLACE INTO " + TABLE_NAME + " VALUES (?,?,?,?,?,?,?)";

    /**
     * id_ is the primary key, so the table holds at most one row per profession id. The Java field
     * contactNumber is stored in the column contactPhone.
     */
    public final static String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
            "id_ INTEGER PRIMARY KEY, fieldId INTEGER, contactName TEXT, contactPhone TEXT, imgId INTEGER, title TEXT, keyword TEXT" +
            ")";

    /**
     * Gson reads and writes this field under the JSON key "i". Fields without an annotation, such
     * as fieldId, keep their own names as keys.
     */
    @SerializedName("i")
    public long id;
    public long fieldId;

    @SerializedName("n")
    public String contactName;

    @SerializedName("p")
    public String contactNumber;

    public long imgId;
    public String title;
    public String keyword;


    /**
     * Parcelable factory that the platform uses to rebuild instances through the protected Parcel
     * constructor.
     */
    public static final Creator<SelectedProfession> CREATOR = new Creator<SelectedProfession>() {
        @Override
        public SelectedProfession createFromParcel(Parcel in) {
            return new SelectedProfession(in);
        }
        @Override
        public SelectedProfession[] newArray(int size) {
            return new SelectedProfession[size];
        }
    };

    /**
     * Inserts this object as one row and returns true when SQLite reports a positive row id. With
     * CONFLICT_IGNORE, a row that already has the same id_ is left untouched and the call returns
     * false, so the stored contact does not change. Any exception is printed and also gives false.
     */
    public boolean save(SQLiteDatabase sqLiteDatabase) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("id_", id);
            cv.put("fieldId",fieldId);
            cv.put("contactName", contactName);
            cv.put("contactPhone", contactNumber);
            cv.put("imgId", imgId);
            cv.put("title", title);
            cv.put("keyword", keyword);
            return sqLiteDatabase.insertWithOnConflict(TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_IGNORE) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Deletes every row of the table. Failures are printed and swallowed, so the caller cannot
     * tell whether the table was cleared.
     */
    public static void removeAll(SQLiteDatabase sqLiteDatabase) {
        try {
            sqLiteDatabase.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the whole list in one transaction through a single compiled statement, and a null
     * list does nothing. For a list holding two entries with id 5, the second insert replaces the
     * first, which leaves one row with the later contact.
     */
    public static void save(SQLiteDatabase sqLiteDatabase, List<SelectedProfession> selectedProfessions) {
        if (selectedProfessions != null) {
            try {
                sqLiteDatabase.beginTransaction();
                SQLiteStatement sql_stmt = sqLiteDatabase.compileStatement(INSERT_STATEMENT_STRING);
                for (SelectedProfession sp : selectedProfessions) {

                    Log.v("SelectedProfs", "Saving profession: " + sp.keyword + " " + sp.keyword + " " + sp.id + " field: " + sp.fieldId + " " + sp.id);


                    // Bindings stay on a compiled statement between executions, so they are
                    // cleared before each row.
                    sql_stmt.clearBindings();

                    sql_stmt.bindLong(1, sp.id);
                    sql_stmt.bindLong(2, sp.fieldId);

                    // Null strings are bound as SQL NULL explicitly, because bindString does not
                    // accept null.
                    if (sp.contactName != null) sql_stmt.bindString(3, sp.contactName);
                    else sql_stmt.bindNull(3);
                    if (sp.contactNumber != null) sql_stmt.bindString(4, sp.contactNumber);
                    else sql_stmt.bindNull(4);
                    sql_stmt.bindLong(5, sp.imgId);
                    if (sp.title != null) sql_stmt.bindString(6, sp.title);
                    else sql_stmt.bindNull(6);
                    if (sp.keyword != null) sql_stmt.bindString(7, sp.keyword);
                    else sql_stmt.bindNull(7);

                    sql_stmt.executeInsert();
                }
                sql_stmt.close();

                // Success is marked only after every row is inserted. An exception skips this
                // step, and endTransaction in finally then rolls back the whole batch.
                sqLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                sqLiteDatabase.endTransaction();
            }
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: id, fieldId, contactName,
     * contactNumber, imgId, title, keyword. Changing one side without the other scrambles the
     * values.
     */
    protected SelectedProfession(Parcel in) {
        id = in.readLong();
        fieldId = in.readLong();
        contactName = in.readString();
        contactNumber = in.readString();
        imgId = in.readLong();
        title = in.readString();
        keyword = in.readString();
    }

    /**
     * Empty constructor used by create, by the row readers and by reflective JSON deserialization.
     */
    public SelectedProfession() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(fieldId);
        dest.writeString(contactName);
        dest.writeString(contactNumber);

        dest.writeLong(imgId);
        dest.writeString(title);
        dest.writeString(keyword);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creates SelectedProfession from Profession and chosen contact name & number
     */
    public static SelectedProfession create(Profession profession, String contactNumber, String contactName) {
        // Only the profession fields are copied. The contact values come from the caller as given,
        // so null arguments are stored as null and later written as SQL NULL. The number argument
        // comes before the name.
        SelectedProfession p = new SelectedProfession();
        p.id = profession.id;
        p.imgId = profession.imgId;
        p.fieldId = profession.fieldId;
        p.title = profession.title;
        p.keyword = profession.keyword;

        // choosen
        p.contactName = contactName;
        p.contactNumber = contactNumber;

        return p;
    }

    /**
     * Creates SelectedProfession from AllProfessionsItem and chosen contact name & number
     */
    public static SelectedProfession create(AllProfessionsItem profession, String contactNumber, String contactName) {
        SelectedProfession p = new SelectedProfession();
        p.id = profession.id;
        p.imgId = profession.imgId;
        p.fieldId = profession.fieldId;
        p.title = profession.title;
        p.keyword = profession.keyword;

        // choosen
        p.contactName = contactName;
        p.contactNumber = contactNumber;

        return p;
    }

    /**
     * Reads all rows into a map keyed by profession id for lookups. Because id_ is the primary
     * key, each key appears once. An empty table or a failed query returns an empty map, never
     * null.
     */
    public static LongSparseArray<SelectedProfession> getAllSparse(SQLiteDatabase sqLiteDatabase){

        LongSparseArray<SelectedProfession> a = new LongSparseArray<>();
        Cursor cursor = null;
        try{
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_NAME, null);
            if (cursor != null && cursor.moveToFirst()) {

                // Column indexes are looked up once before the loop rather than for every row.
                int idColumnId = cursor.getColumnIndex("id_");
                int imgColumnId = cursor.getColumnIndex("imgId");
                int fieldColumnId = cursor.getColumnIndex("fieldId");
                int titleColumnId = cursor.getColumnIndex("title");
                int keywordColumnId = cursor.getColumnIndex("keyword");
                int contactNameColumnId = cursor.getColumnIndex("contactName");
                int contactPhoneColumnId = cursor.getColumnIndex("contactPhone");

                while (!cursor.isAfterLast()) {

                    SelectedProfession field = new SelectedProfession();
                    field.id = cursor.getLong(idColumnId);
                    field.imgId = cursor.getLong(imgColumnId);
                    field.fieldId = cursor.getLong(fieldColumnId);
                    field.title = cursor.getString(titleColumnId);
                    field.keyword = cursor.getString(keywordColumnId);
                    field.contactName = cursor.getString(contactNameColumnId);
                    field.contactNumber = cursor.getString(contactPhoneColumnId);

                    // put replaces any earlier entry with the same key.
                    a.put(field.id, field);
                    cursor.moveToNext();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return a;
    }

    /**
     * Returns count of records in table
     */
    public static int getCount(SQLiteDatabase sqLiteDatabase) {
        // Returns the number of rows. When the table is empty, moveToFirst fails and count stays
        // 0.
        int count = 0;
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT id_ FROM " + TABLE_NAME, null);
        if (cursor != null && cursor.moveToFirst()) {

            count = cursor.getCount();
        }
        if (cursor != null) cursor.close();
        return count;
    }

    /**
     * Uses the same row mapping as getAllSparse but keeps rows in a list in cursor order. An empty
     * table or an error gives an empty list.
     */
    public static List<SelectedProfession> getAll(SQLiteDatabase sqLiteDatabase) {

        List<SelectedProfession> o = new ArrayList<>();
        Cursor cursor = null;
        try{
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + TABLE_NAME, null);
            if (cursor != null && cursor.moveToFirst()) {

                int idColumnId = cursor.getColumnIndex("id_");
                int imgColumnId = cursor.getColumnIndex("imgId");
                int fieldColumnId = cursor.getColumnIndex("fieldId");
                int titleColumnId = cursor.getColumnIndex("title");
                int keywordColumnId = cursor.getColumnIndex("keyword");
                int contactNameColumnId = cursor.getColumnIndex("contactName");
                int contactPhoneColumnId = cursor.getColumnIndex("contactPhone");

                while (!cursor.isAfterLast()) {

                    SelectedProfession field = new SelectedProfession();
                    field.id = cursor.getLong(idColumnId);
                    field.imgId = cursor.getLong(imgColumnId);
                    field.fieldId = cursor.getLong(fieldColumnId);
                    field.title = cursor.getString(titleColumnId);
                    field.keyword = cursor.getString(keywordColumnId);
                    field.contactName = cursor.getString(contactNameColumnId);
                    field.contactNumber = cursor.getString(contactPhoneColumnId);

                    o.add(field);
                    cursor.moveToNext();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return o;
    }

    /**
     * Copies only the profession fields and leaves contactName and contactNumber as they were, so
     * the same selection can take new profession data and keep its chosen contact.
     */
    public void setData(Profession profession) {

        this.id = profession.id;
        this.fieldId = profession.fieldId;
        this.imgId = profession.imgId;
        this.keyword = profession.keyword;
        this.title = profession.title;
    }

    public void setData(MyNetworkProfession profession) {

        this.id = profession.id;
        this.fieldId = profession.fieldId;
        this.imgId = profession.imgId;
        this.keyword = profession.keyword;
        this.title = profession.title;
    }

    public void setData(AllProfessionsItem profession) {

        this.id = profession.id;
        this.fieldId = profession.fieldId;
        this.imgId = profession.imgId;
        this.keyword = profession.keyword;
        this.title = profession.title;
    }

    /**
     * The reverse of setData(Profession). The contact name and number are not carried over.
     */
    public Profession toProfession() {
        Profession p = new Profession();

        p.id = id;
        p.fieldId = fieldId;
        p.imgId = imgId;
        p.keyword = keyword;
        p.title = title;
        return p;
    }

    @Override
    public String toString() {
        // For example, id 12, name "Ann" and number null give "12,Ann,null".
        return this.id + "," + this.contactName + "," + this.contactNumber;
    }

}
