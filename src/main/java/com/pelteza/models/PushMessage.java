/*
 * Holds one push notification payload and converts it between three forms: an Android Parcel, rows
 * of the push_messages SQLite table, and app objects built from it (an Intent that opens a screen,
 * a DetailsRequest, a chat Message, display text). The command string selects the behaviour of
 * getIntent, getRequest and getText, so command must be set before any of them is called. save
 * writes one row keyed by gId, and getAll and getPushesByRequest read rows back through
 * cursorToList. The delete methods remove rows by id, by request, or all at once. The Parcel and
 * the table carry different field sets: openMarket, apk, openUrl, url and minVer travel in a
 * Parcel but are not stored in the table.
 */
package com.pelteza.models;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.pelteza.activities.ErrorActivity;
import com.pelteza.app.Utils;
import com.pelteza.chat.ChatActivity;
import com.pelteza.data.SQLBuilder;
import com.pelteza.main.MainFragmentActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class PushMessage implements Parcelable{

    /**
     * Compared against the command constants below with equals and switch. A null value makes
     * getIntent, getRequest and getText throw, while isSystemMessage and isContactProvidedMessage
     * return false.
     */
    public String command;

    public String from;

    public long userId;

    public String fromName;

    public long requestId;

    public boolean openMarket;

    public String apk;

    public String text;

    /**
     * Required by Parcelable. createFromParcel hands the parcel to the package-private
     * constructor, which reads the fields in the same order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<PushMessage> CREATOR = new Parcelable.Creator<PushMessage>() {
        public PushMessage createFromParcel(Parcel in) {
            return new PushMessage(in);
        }

        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };

    public boolean openUrl;

    public String url;

    public String title;

    public long ts;

    public String keyword;

    /**
     * getRequest copies this into showRatingAfter for REQUEST_RATED or into showContactAfter for
     * REQUEST_ACCEPTED, and routes ts the same way.
     */
    public int showAfter;

    public long categoryId;

    public int rating;

    public String review;

    public String contactName;

    public int lId;

    public String contactNumber;

    public String contactReferTo;

    public String optionalMessage;

    public long toId;

    public boolean updateGCMId;
    /**
     * Used as the table's primary key (the id column), so save ignores a second message with the
     * same value and delete matches rows on it.
     */
    public String gId;

    public String minVer;

    public static final String TABLE_NAME = "push_messages";

    public static final String PUSH_KEY = "push_message";

    public static final String FORCE_UPDATE_APP = "FORCE_UPDATE_APP";

    public static final String PING = "PING";

    public static final String NEW_REQUEST = "NEW_REQUEST";

    public static final String RATE_REQUEST = "RATE_REQUEST";

    public static final String REQUEST_ACCEPTED = "REQUEST_ACCEPTED";

    public static final String REQUEST_RATED = "REQUEST_RATED";

    public static final String CHAT_MESSAGE = "CHAT_MESSAGE";

    public static final String SYSTEM_MESSAGE = "SYSTEM_MESSAGE";

    private static final String TAG = "PushMessage";


    private static final String KEY_COMMAND = "command";

    private static final String KEY_UPDATE_GCM = "update_gcm";

    private static final String KEY_FROM = "from_user";

    private static final String KEY_FROM_NAME = "from_name";

    private static final String KEY_REQUEST_ID = "request_id";

    private static final String KEY_USER_ID = "user_id";

    private static final String KEY_ID = "id";

    private static final String KEY_TIMESTAMP = "time_stamp";

    private static final String KEY_TEXT = "text";

    private static final String KEY_LOCAL_ID = "local_id";

    private static final String KEY_TITLE = "title";

    private static final String KEY_CATEGORY_ID = "category_id";

    private static final String KEY_KEYWORD = "keyword";

    private static final String KEY_SHOW_AFTER = "show_after";

    private static final String KEY_RATING = "rating";

    private static final String KEY_REVIEW = "review";

    private static final String KEY_CONTACT_NAME = "contact_name";

    private static final String KEY_CONTACT_NUMBER = "contact_number";

    private static final String KEY_CONTACT_REFER_TO = "contact_refer_to";

    private static final String KEY_OPTIONAL_MESSAGE = "optional_message";

    private static final String KEY_TO_ID = "toId";

    /**
     * cursorToList looks each column up by name, so the column order here does not affect reads.
     * The command column has INTEGER affinity, but SQLite keeps a non-numeric string as text, so
     * command values read back unchanged.
     */
    public static final String CREATE_TABLE = "CREATE TABLE "
            + TABLE_NAME + "(" + KEY_ID + " TEXT PRIMARY KEY, "
            + KEY_REQUEST_ID + " INTEGER, "
            + KEY_TIMESTAMP + " TEXT,"
            + KEY_USER_ID + " INTEGER, "
            + KEY_FROM + " TEXT, "
            + KEY_FROM_NAME + " TEXT, "
            + KEY_UPDATE_GCM + " INTEGER, "
            + KEY_TEXT + " TEXT, "
            + KEY_COMMAND + " INTEGER, "
            + KEY_LOCAL_ID + " INTEGER, "
            + KEY_CATEGORY_ID + " INTEGER, "
            + KEY_TITLE + " TEXT, "
            + KEY_KEYWORD + " TEXT, "
            + KEY_SHOW_AFTER + " INTEGER, "
            + KEY_RATING + " INTEGER, "
            + KEY_REVIEW + " TEXT, "
            + KEY_CONTACT_NAME + " TEXT, "
            + KEY_CONTACT_NUMBER + " TEXT, "
            + KEY_CONTACT_REFER_TO + " TEXT, "
            + KEY_OPTIONAL_MESSAGE + " TEXT, "
            + KEY_TO_ID + " INTEGER)";

    /**
     * Used by cursorToList and by callers that fill the public fields directly; every field starts
     * at its Java default.
     */
    public PushMessage() {}

    /**
     * Maps the command to a target screen. The four request and chat commands open ChatActivity,
     * SYSTEM_MESSAGE opens MainFragmentActivity and FORCE_UPDATE_APP opens ErrorActivity.
     * RATE_REQUEST and any unrecognised command leave the result null, so callers must check for
     * null.
     */
    public Intent getIntent(Context context) {
        Intent intent = null;
        switch (command) {
            case (NEW_REQUEST):
            case (CHAT_MESSAGE):
            case (REQUEST_ACCEPTED):
            case (REQUEST_RATED):
                intent = new Intent(context,ChatActivity.class);
                break;
            case (SYSTEM_MESSAGE):
                intent = new Intent(context, MainFragmentActivity.class);
                break;
            case (FORCE_UPDATE_APP):
                intent = new Intent(context, ErrorActivity.class);
                break;
            case(RATE_REQUEST):
                break;
        }
        // Every non-null intent gets the same six extras whatever the command. The sender name is
        // computed by Utils.getPushSenderName from this message.
        if (intent!=null) {
            intent.putExtra("request_id", requestId);
            intent.putExtra("user_name", Utils.getPushSenderName(this));
            intent.putExtra("profession",title);
            intent.putExtra("keyword",keyword);
            intent.putExtra("user_id",userId);
            intent.putExtra("category_id",categoryId);
        }
        return intent;
    }

    public String getId() {
        return this.gId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is a contract with the Parcel constructor: adding, removing or reordering a
     * field here without the same change there shifts every later value. Booleans are written as a
     * single byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.command);
        dest.writeString(this.from);
        dest.writeLong(this.requestId);
        dest.writeByte((byte) (openMarket ? 1 : 0));
        dest.writeString(this.apk);
        dest.writeString(this.text);
        dest.writeByte((byte) (openUrl ? 1 : 0));
        dest.writeString(this.url);
        dest.writeLong(this.userId);
        dest.writeString(this.fromName);
        dest.writeString(this.title);
        dest.writeLong(this.ts);
        dest.writeString(this.keyword);
        dest.writeInt(this.showAfter);
        dest.writeLong(this.categoryId);
        dest.writeInt(this.rating);
        dest.writeString(this.review);
        dest.writeString(this.contactName);
        dest.writeInt(this.lId);
        dest.writeString(this.contactNumber);
        dest.writeString(this.contactReferTo);
        dest.writeString(this.optionalMessage);
        dest.writeLong(this.toId);
        dest.writeByte((byte) (updateGCMId ? 1 : 0));
        dest.writeString(this.gId);
        dest.writeString(this.minVer);
    }

    /**
     * Reads in exactly the writeToParcel order; any byte other than 0 becomes true.
     */
    PushMessage(Parcel in) {
        this.command = in.readString();
        this.from = in.readString();
        this.requestId = in.readLong();
        this.openMarket = in.readByte() != 0;
        this.apk = in.readString();
        this.text = in.readString();
        this.openUrl = in.readByte() != 0;
        this.url = in.readString();
        this.userId = in.readLong();
        this.fromName = in.readString();
        this.title = in.readString();
        this.ts = in.readLong();
        this.keyword = in.readString();
        this.showAfter = in.readInt();
        this.categoryId = in.readLong();
        this.rating = in.readInt();
        this.review = in.readString();
        this.contactName = in.readString();
        this.lId = in.readInt();
        this.contactNumber = in.readString();
        this.contactReferTo = in.readString();
        this.optionalMessage = in.readString();
        this.toId = in.readLong();
        this.updateGCMId = in.readByte() != 0;
        this.gId = in.readString();
        this.minVer = in.readString();
    }

    /**
     * Serialises every field of this object to JSON with a new Gson instance on each call.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Builds a DetailsRequest for this message's request. showAfter and ts land in the rating
     * fields for REQUEST_RATED or in the contact fields for REQUEST_ACCEPTED, NEW_REQUEST only
     * sets msgNew, and any other command sets none of them. The contact and profession fields are
     * copied for every command.
     */
    public DetailsRequest getRequest() {
        DetailsRequest request = new DetailsRequest();
        request.id = requestId;
        request.setFieldId(categoryId);
        if (command.equals(REQUEST_RATED)) {
            request.showRatingAfter = showAfter;
            request.tsRating = ts;
            request.rating = rating;
            request.review = review;
        }else if (command.equals(REQUEST_ACCEPTED)) {
            request.showContactAfter = showAfter;
            request.tsContact = ts;
            request.contactMsg = optionalMessage;
        }else if (command.equals(NEW_REQUEST)) {
            request.msgNew = 1;
        }
        request.contactName = contactName;
        request.contactNumber = contactNumber;
        request.professionKeyword = keyword;
        request.professionTitle = title;
        return request;
    }

    /**
     * Converts the payload into a chat Message that carries the same server id, local id, request
     * id and timestamp as this push.
     */
    public Message getChatMessage() {
        Message msg = new Message(0,text);
        msg.gId = gId;
        msg.requestId = requestId;
        msg.lId = lId;
        msg.ts = ts;
        msg.setStatus(2);
        return msg;
    }

    /**
     * For NEW_REQUEST or REQUEST_ACCEPTED, a non-empty optionalMessage is appended on a new line;
     * the line.separator property falls back to a single space if it is absent. Every other
     * command returns text unchanged.
     */
    public String getText() {
        if (command.equals(CHAT_MESSAGE)) return text;
        if (command.equals(REQUEST_RATED)) {
            // Every occurrence of %n is replaced. For example, text "Rated %n" with rating 4 gives
            // "Rated 4".
            return text.replace("%n",""+rating);
        }
        if (command.equals(NEW_REQUEST) || command.equals(REQUEST_ACCEPTED)) {
            if (optionalMessage!=null && optionalMessage.length()>0) {
                return text + System.getProperty("line.separator", " ") + optionalMessage;
            }
        }
        return text;
    }

    /**
     * db.delete returns a row count, so res stays -1 only when delete throws. A request with no
     * stored pushes therefore still returns true.
     */
    public static boolean deleteByRequestId(long storeId, SQLiteDatabase db) {
        String where = KEY_REQUEST_ID + "=?";
        long res = -1;
        try {
            String[] whereArgs = { String.valueOf(storeId) };
            res = db.delete(TABLE_NAME, where , whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (res == -1) return false;
        return true;
    }

    public String getMinVersion() {
        return minVer;
    }
    public boolean isSystemMessage() {
        if (command!=null && command.equals(SYSTEM_MESSAGE)) return true;
        return false;
    }

    /**
     * Returns true only if at least one row with this gId was removed; zero matches or an
     * exception give false.
     */
    public boolean delete(SQLiteDatabase db) {
        int res = 0;
        try {
            String selQuery = KEY_ID + "=?";
            res = db.delete(TABLE_NAME, selQuery, new String[]{this.gId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (res<=0) return false;
        return true;
    }


    /**
     * Returns an empty list on any failure and discards the exception. The request id is a long
     * concatenated into the SQL, so it can only contribute digits and a minus sign.
     */
    public static List<PushMessage> getPushesByRequest(SQLiteDatabase db, long requestId) {
        Cursor cursor = null;
        List<PushMessage> list = null;
        try {
            SQLBuilder builder = new SQLBuilder();
            String query = builder.select(new String[]{"*"}).from(TABLE_NAME).and(KEY_REQUEST_ID + " = " + requestId).build();
            Log.v(TAG, "DB query: " + query);
            cursor = db.rawQuery(query, null);
            list = cursorToList(cursor);
        } catch (Exception e) {
            list = new ArrayList<>();
        } finally {
            // Closing in finally releases the cursor even when the query or the conversion throws.
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /**
     * Rows come back ordered ascending by the time_stamp column. Errors are printed and produce an
     * empty list.
     */
    public static List<PushMessage> getAll(SQLiteDatabase db) {
        Cursor cursor = null;
        List<PushMessage> list = null;
        try {
            String query = "SELECT  * FROM " + TABLE_NAME +" ORDER BY "+PushMessage.KEY_TIMESTAMP+" ASC";
            cursor = db.rawQuery(query, null);
            list = cursorToList(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<>();
        } finally {
            if (cursor != null) cursor.close();
        }
        return list;
    }

    /**
     * A null or empty cursor gives an empty list. Otherwise the column indexes are looked up once
     * and each row becomes a PushMessage; if reading a row throws, the rows already added are
     * still returned.
     */
    private static List<PushMessage> cursorToList(Cursor cursor) {
        List<PushMessage> list = new ArrayList<>();
        PushMessage msg = null;
        if (cursor == null) {
            Log.v(TAG, "cursor is null");
        } else if (!cursor.moveToFirst()) {
            Log.v(TAG, "cursor moveToFirst is false");
        } else {
            try {
                int idIndex = cursor.getColumnIndex(KEY_ID);
                int requestIdIndex = cursor.getColumnIndex(KEY_REQUEST_ID);
                int timestampIndex = cursor.getColumnIndex(KEY_TIMESTAMP);
                int userIdIndex = cursor.getColumnIndex(KEY_USER_ID);
                int fromIndex = cursor.getColumnIndex(KEY_FROM);
                int fromNameIndex = cursor.getColumnIndex(KEY_FROM_NAME);
                int updateGCMIndex = cursor.getColumnIndex(KEY_UPDATE_GCM);
                int textIndex = cursor.getColumnIndex(KEY_TEXT);
                int commandIndex = cursor.getColumnIndex(KEY_COMMAND);
                int localIdIndex = cursor.getColumnIndex(KEY_LOCAL_ID);
                int categoryIndex = cursor.getColumnIndex(KEY_CATEGORY_ID);
                int titleIndex = cursor.getColumnIndex(KEY_TITLE);
                int keywordIndex = cursor.getColumnIndex(KEY_KEYWORD);
                int showAfterIndex = cursor.getColumnIndex(KEY_SHOW_AFTER);
                int ratingIndex = cursor.getColumnIndex(KEY_RATING);
                int reviewIndex = cursor.getColumnIndex(KEY_REVIEW);
                int contactNameIndex = cursor.getColumnIndex(KEY_CONTACT_NAME);
                int contactNumberIndex = cursor.getColumnIndex(KEY_CONTACT_NUMBER);
                int contactReferToIndex = cursor.getColumnIndex(KEY_CONTACT_REFER_TO);
                int optionalMessageIndex = cursor.getColumnIndex(KEY_OPTIONAL_MESSAGE);
                int toIdIndex = cursor.getColumnIndex(KEY_TO_ID);

                while (!cursor.isAfterLast()) {
                    msg = new PushMessage();
                    msg.userId = cursor.getLong(userIdIndex);
                    msg.from = cursor.getString(fromIndex);
                    msg.fromName = cursor.getString(fromNameIndex);
                    // save stores the boolean as 1 or 0, so only a stored 1 reads back as true.
                    msg.updateGCMId = cursor.getInt(updateGCMIndex)==1?true:false;
                    msg.requestId = cursor.getLong(requestIdIndex);
                    msg.text = cursor.getString(textIndex);
                    msg.command = cursor.getString(commandIndex);
                    msg.gId = cursor.getString(idIndex);
                    msg.lId = cursor.getInt(localIdIndex);
                    // time_stamp is a TEXT column, and getLong converts the stored text back to a
                    // number.
                    msg.ts = cursor.getLong(timestampIndex);
                    msg.categoryId = cursor.getLong(categoryIndex);
                    msg.title = cursor.getString(titleIndex);
                    msg.keyword = cursor.getString(keywordIndex);
                    msg.showAfter = cursor.getInt(showAfterIndex);
                    msg.rating = cursor.getInt(ratingIndex);
                    msg.review = cursor.getString(reviewIndex);
                    msg.contactName = cursor.getString(contactNameIndex);
                    msg.contactNumber = cursor.getString(contactNumberIndex);
                    msg.contactReferTo = cursor.getString(contactReferToIndex);
                    msg.optionalMessage = cursor.getString(optionalMessageIndex);
                    msg.toId = cursor.getLong(toIdIndex);
                    list.add(msg);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // make sure to close the cursor
                cursor.close();
            }
            Log.v(TAG,"Returning " + list.size() + " messages");
        }
        return list;
    }

    /**
     * True only for REQUEST_ACCEPTED, the command for which getRequest fills the contact fields.
     */
    public boolean isContactProvidedMessage() {
        if (command!=null && command.equals(REQUEST_ACCEPTED)) return true;
        return false;
    }

    /**
     * Clears every stored push; a failure is only printed.
     */
    public static void deleteAll(SQLiteDatabase db) {
        try {
            db.delete(TABLE_NAME, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CONFLICT_IGNORE leaves an existing row with the same id untouched, and insertWithOnConflict
     * then returns -1. So save returns false for a duplicate as well as for an error.
     */
    public boolean save(SQLiteDatabase db) {
        boolean res = false;
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_ID, gId);
            values.put(KEY_TIMESTAMP, ts);
            values.put(KEY_REQUEST_ID, requestId);
            values.put(KEY_USER_ID, userId);
            values.put(KEY_FROM, from);
            values.put(KEY_FROM_NAME, fromName);
            values.put(KEY_UPDATE_GCM, updateGCMId);
            values.put(KEY_TEXT, text);
            values.put(KEY_COMMAND, command);
            values.put(KEY_LOCAL_ID, lId);
            values.put(KEY_CATEGORY_ID, categoryId);
            values.put(KEY_TITLE, title);
            values.put(KEY_KEYWORD, keyword);
            values.put(KEY_SHOW_AFTER, showAfter);
            values.put(KEY_RATING, rating);
            values.put(KEY_REVIEW, review);
            values.put(KEY_CONTACT_NAME, contactName);
            values.put(KEY_CONTACT_NUMBER, contactNumber);
            values.put(KEY_CONTACT_REFER_TO, contactReferTo);
            values.put(KEY_OPTIONAL_MESSAGE, optionalMessage);
            values.put(KEY_TO_ID, toId);
            long storeId = db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
            if (storeId != -1) {
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

}
