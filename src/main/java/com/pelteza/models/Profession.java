/*
 * Profession record that moves three ways: Gson reads it from JSON with one-letter keys,
 * Parcelable passes it between Android components, and save writes it into the SQLite table
 * selected_professions keyed by id. setValues copies the matching fields from an
 * AllProfessionsItem. removeSelectedFromCache empties the whole table through the shared
 * DataBaseManager database.
 */
package com.pelteza.models;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelteza.data.DataBaseManager;
import com.google.gson.annotations.SerializedName;

public class Profession implements Parcelable{


    @SerializedName(value = "i")
    public long id;
    @SerializedName(value = "f")
    public long fieldId;
    @SerializedName(value = "t")
    public String title;
    @SerializedName(value = "l")
    public String language;
    @SerializedName(value = "n")
    public int count;
    @SerializedName(value = "c")
    public int commonId;
    @SerializedName(value = "g")
    public long imgId;
    @SerializedName(value = "k")
    public String keyword;

    public static final String TABLE_NAME = "selected_professions";
    /**
     * _id holds the profession id, so saving a profession already present changes that row instead
     * of adding a second one.
     */
    public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(_id INTEGER PRIMARY KEY, "
            + "commonId INTEGER, fieldId INTEGER,title TEXT, keyword TEXT, language TEXT, imgId INTEGER )";
    /**
     * Android looks up this static CREATOR field by name to rebuild Profession objects from a
     * Parcel.
     */
    public static final Parcelable.Creator<Profession> CREATOR = new Parcelable.Creator<Profession>() {

        @Override
        public Profession createFromParcel(Parcel source) {
            return new Profession(source);
        }

        @Override
        public Profession[] newArray(int size) {
            return new Profession[size];
        }
    };

    public Profession() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them (id, commonId, fieldId,
     * title, keyword, language, count, imgId); reordering either side shifts every later value.
     */
    public Profession(Parcel source) {
        this.id = source.readLong();
        this.commonId = source.readInt();
        this.fieldId = source.readLong();
        this.title = source.readString();
        this.keyword = source.readString();
        this.language = source.readString();
        this.count = source.readInt();
        this.imgId = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.commonId);
        dest.writeLong(this.fieldId);
        dest.writeString(this.title);
        dest.writeString(this.keyword);
        dest.writeString(this.language);
        dest.writeInt(this.count);
        dest.writeLong(this.imgId);
    }

    @Override
    public String toString() {
        return "{id=" + id + " fieldId=" + fieldId + " title=" + title + " language=" + language + " imgId=" + imgId + "}";
    }

    /**
     * Copies every stored field except count, which keeps its current value.
     */
    public void setValues(AllProfessionsItem p) {
        id = p.id;
        fieldId = p.fieldId;
        commonId = p.commonId;
        title = p.title;
        language = p.language;
        keyword = p.keyword;
        imgId = p.imgId;
    }

    /**
     * Deletes all rows, not one profession, using the shared database rather than one passed in.
     */
    public static void removeSelectedFromCache() {
        final SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * Tries an insert first and, when it throws, for example on a duplicate _id, updates the row
     * with that id using the same values, so repeated saves act as an upsert; count is not
     * written. Any other failure is printed and ignored.
     */
    public void save(SQLiteDatabase db) {
        try {
            final ContentValues cv = new ContentValues();
            cv.put("_id", id);
            cv.put("commonId", commonId);
            cv.put("fieldId", fieldId);
            cv.put("title", title);
            cv.put("keyword", keyword);
            cv.put("language", language);
            cv.put("imgId", imgId);

            try {
                db.insertOrThrow(TABLE_NAME, null, cv);
            } catch (Exception e) {
                db.update(TABLE_NAME, cv, "_id=?", new String[]{String.valueOf(id)});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String getProfessionTitle() {
        // Appends the keyword only when it is non-empty: title "Plumber" with keyword "leaks"
        // gives "Plumber - leaks", while a null or empty keyword gives just "Plumber".
        return !TextUtils.isEmpty(keyword) ? title + " - " + keyword : title;
    }

    /**
     * Same values as save plus count; returns null only if building them throws.
     */
    public ContentValues toValues() {
        try {
            final ContentValues cv = new ContentValues();
            cv.put("_id", id);
            cv.put("commonId", commonId);
            cv.put("fieldId", fieldId);
            cv.put("title", title);
            cv.put("keyword", keyword);
            cv.put("language", language);
            cv.put("count", count);
            cv.put("imgId", imgId);
            return cv;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
