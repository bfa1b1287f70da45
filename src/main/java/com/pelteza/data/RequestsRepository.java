/*
 * Stores message requests in the local SQLite "requests" table and reads them back, converting
 * between cursor rows or ContentValues and DetailsRequest objects. Rows come from readRequests or
 * getRequestById, and every write goes through toContentValues, either through insertRequest (a
 * replacing insert) or through a column-subset update. Server batches go in either through
 * prepareAndSaveRequests, which first works out each request's user, messages, direction and
 * preview text, or through saveRequestsAsync, which runs saveRequestIfNewer for each request in
 * one background transaction. The list queries treat expiredOn 0 as "never expires", compare other
 * values to the current Unix time in seconds, and return null rather than an empty list.
 */
package com.pelteza.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.pelteza.analytics.AnalyticsWrapper;
import com.pelteza.app.CheckMateApp;
import com.pelteza.events.UpdateEvent;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.DetailsRequest;
import com.pelteza.models.Message;
import com.pelteza.models.UserInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class RequestsRepository {

    /**
     * Maps every row from the cursor's current position to the end into a DetailsRequest, so the
     * caller must have moved the cursor to its first row beforehand; the cursor is left after the
     * last row and not closed. Column indexes are looked up once before the loop rather than per
     * row. Integer flags become true only when equal to 1, and each object is finished with
     * prepare(null), so no CloudPeopleItem data is merged in here.
     */
    private static List<DetailsRequest> readRequests(Cursor cursor) {
        List<DetailsRequest> requests = new ArrayList<>();
        int indexContactNumber = cursor.getColumnIndex("contactNumber");
        int indexLastUpdate = cursor.getColumnIndex("lastUpdate");
        int indexProfessionKeyword = cursor.getColumnIndex("professionKeyword");
        int indexGContactNumber = cursor.getColumnIndex("gContactNumber");
        int indexTsContact = cursor.getColumnIndex("tsContact");
        int indexId = cursor.getColumnIndex("_id");
        int indexTitle = cursor.getColumnIndex("title");
        int indexCreated = cursor.getColumnIndex("created");
        int indexOptionalMessage = cursor.getColumnIndex("optionalMessage");
        int indexLastMessage = cursor.getColumnIndex("lastMessage");
        int indexBlocked = cursor.getColumnIndex("blocked");
        int indexClosed = cursor.getColumnIndex("closed");
        int indexImgId = cursor.getColumnIndex("imgId");
        int indexMsgCount = cursor.getColumnIndex("msgCount");
        int indexTsRating = cursor.getColumnIndex("tsRating");
        int indexClosedBy = cursor.getColumnIndex("closedBy");
        int indexConnId = cursor.getColumnIndex("connId");
        int indexContactNotifiedBySMS = cursor.getColumnIndex("contactNotifiedBySMS");
        int indexUserBlocked = cursor.getColumnIndex("userBlocked");
        int indexShowRatingAfter = cursor.getColumnIndex("showRatingAfter");
        int indexRequestType = cursor.getColumnIndex("requestType");
        int indexContactMsg = cursor.getColumnIndex("contactMsg");
        int indexShowContactAfter = cursor.getColumnIndex("showContactAfter");
        int indexFieldId = cursor.getColumnIndex("fieldId");
        int indexFromUserId = cursor.getColumnIndex("fromUserId");
        int indexProfessionTitle = cursor.getColumnIndex("professionTitle");
        int indexMsgNew = cursor.getColumnIndex("msgNew");
        int indexExpiredOn = cursor.getColumnIndex("expiredOn");
        int indexGContactName = cursor.getColumnIndex("gContactName");
        int indexToUserId = cursor.getColumnIndex("toUserId");
        int indexContactName = cursor.getColumnIndex("_contactName");
        int indexShowNotifyBySms = cursor.getColumnIndex("showNotifyBySMS");
        int indexRating = cursor.getColumnIndex("rating");
        int indexReview = cursor.getColumnIndex("review");
        int indexTsServer = cursor.getColumnIndex("tsServer");
        int indexName2 = cursor.getColumnIndex("name2");
        int indexMessageOut = cursor.getColumnIndex("messageOut");
        int indexFromUserCountry = cursor.getColumnIndex("fromUserCountry");
        int indexFromUserCity = cursor.getColumnIndex("fromUserCity");
        int indexNotifyContactChange = cursor.getColumnIndex("notifyContactChange");

        while (!cursor.isAfterLast()) {
            DetailsRequest r = new DetailsRequest();
            r.contactNumber = cursor.getString(indexContactNumber);
            r.lastUpdate = cursor.getLong(indexLastUpdate);
            r.professionKeyword = cursor.getString(indexProfessionKeyword);
            r.gContactNumber = cursor.getString(indexGContactNumber);
            r.tsContact = cursor.getLong(indexTsContact);
            r.id = cursor.getLong(indexId);
            r.setTitle(cursor.getString(indexTitle));
            r.created = cursor.getLong(indexCreated);
            r.optionalMessage = cursor.getString(indexOptionalMessage);
            r.lastMessage = cursor.getString(indexLastMessage);
            r.blocked = cursor.getInt(indexBlocked) == 1;
            r.closed = cursor.getInt(indexClosed) == 1;
            r.imgId = cursor.getLong(indexImgId);
            r.msgCount = cursor.getInt(indexMsgCount);
            r.tsRating = cursor.getLong(indexTsRating);
            r.closedBy = cursor.getLong(indexClosedBy);
            r.connId = cursor.getLong(indexConnId);
            r.contactNotifiedBySMS = (cursor.getInt(indexContactNotifiedBySMS) == 1);
            r.userBlocked = cursor.getInt(indexUserBlocked);
            r.showRatingAfter = cursor.getInt(indexShowRatingAfter);
            r.requestType = cursor.getString(indexRequestType);
            r.contactMsg = cursor.getString(indexContactMsg);
            r.showContactAfter = cursor.getInt(indexShowContactAfter);
            r.setFieldId(cursor.getLong(indexFieldId));
            r.fromUserId = cursor.getLong(indexFromUserId);
            r.professionTitle = cursor.getString(indexProfessionTitle);
            r.msgNew = cursor.getInt(indexMsgNew);
            r.expiredOn = cursor.getLong(indexExpiredOn);
            r.gContactName = cursor.getString(indexGContactName);
            r.toUserId = cursor.getLong(indexToUserId);
            r.contactName = cursor.getString(indexContactName);
            r.showNotifyBySMS = cursor.getInt(indexShowNotifyBySms) == 1;
            r.rating = cursor.getInt(indexRating);
            r.review = cursor.getString(indexReview);
            r.tsServer = cursor.getInt(indexTsServer);
            r.name2 = cursor.getString(indexName2);
            r.messageOut = cursor.getInt(indexMessageOut) == 1;
            // UserInfo reads its own columns from the same cursor row, so it has to run before
            // moveToNext.
            r.userInfo = UserInfo.fromCursor(cursor);
            r.fromUserCountry = cursor.getString(indexFromUserCountry);
            r.fromUserCity = cursor.getString(indexFromUserCity);
            r.notifyContactChange = cursor.getInt(indexNotifyContactChange) == 1;
            r.prepare(null);
            requests.add(r);
            cursor.moveToNext();
        }

        return requests;
    }

    /**
     * Saves a request the local user has just sent and tells the rest of the app: it is prepared
     * with the given people item, marked outgoing, written with a replacing insert, then announced
     * as an UpdateEvent on the default EventBus and reported to analytics.
     */
    public static void acceptRequest(SQLiteDatabase db, DetailsRequest request, CloudPeopleItem cloudPeopleItem) {
        request.prepare(cloudPeopleItem);
        request.messageOut = true;
        // A non-empty optional message becomes the preview text; otherwise lastMessage keeps
        // whatever the request already held.
        if (!TextUtils.isEmpty(request.optionalMessage))
            request.lastMessage = request.optionalMessage;
        insertRequest(request, db);
        EventBus.getDefault().post(new UpdateEvent(request));
        AnalyticsWrapper.trackRequestSent(request);
    }

    /**
     * Returns requests that never expire (expiredOn 0) or whose expiredOn, in seconds, is still
     * after strftime('%s','now'), newest lastUpdate first. For example, expiredOn 1000 passes when
     * the current time is 900 and fails at 1100. If there are no rows or an exception occurs, the
     * result is null, never an empty list.
     */
    public static List<DetailsRequest> getActiveRequests() {
        List<DetailsRequest> result = null;
        Cursor cursor = null;
        try {

            cursor = DataBaseManager.getInstance().getDatabase()
                    .rawQuery("SELECT * FROM requests WHERE (expiredOn = 0) OR (expiredOn > strftime('%s', 'now')) " +
                            "ORDER BY lastUpdate DESC", null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                List<DetailsRequest> requests = readRequests(cursor);
                cursor.close();
                // The finally block closes the cursor again; closing an already closed cursor does
                // nothing.
                result = requests.size() > 0 ? requests : null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Overwrites every column produced by toContentValues on the row whose _id matches request.id.
     * Returns true only when at least one row changed; a missing row or a caught exception gives
     * false.
     */
    public static boolean updateRequest(DetailsRequest request, SQLiteDatabase db) {
        long result = -1;
        try {
            result = db.update("requests", toContentValues(request), "_id=?",
                    new String[]{"" + request.id});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result > 0;
    }

    /**
     * Writes the whole request with CONFLICT_REPLACE, so if the insert hits a constraint conflict,
     * such as an existing row with the same key, that row is deleted and the new one takes its
     * place. insertWithOnConflict returns -1 on failure and the exception path leaves the initial
     * -1, so both report false.
     */
    public static boolean insertRequest(DetailsRequest request, SQLiteDatabase db) {
        long result = -1;
        try {
            result = db.insertWithOnConflict("requests", null, toContentValues(request),
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result != -1;
    }

    /**
     * Saves only the request's unread count (msgNew).
     */
    public static void saveReadState(DetailsRequest request, SQLiteDatabase db) {
        try {
            ContentValues cv = new ContentValues();
            cv.put("msgNew", request.msgNew);
            db.update("requests", cv, "_id=?", new String[]{String.valueOf(request.id)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets userBlocked to 1 or 0 on every request in which the given user is either the sender or
     * the receiver. The id is placed into the WHERE clause as a number, so no selection arguments
     * are passed.
     */
    public static void updateUserBlocked(SQLiteDatabase db, long userId, boolean flag) {
        int blocked = flag ? 1 : 0;
        try {
            ContentValues cv = new ContentValues();
            cv.put("userBlocked", blocked);

            db.update("requests", cv,
                    "fromUserId = " + userId + " OR toUserId = " + userId,
                    null
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns unexpired incoming requests (requestType 'to'). They are sorted with unread ones
     * first, because msgNew>0 evaluates to 1 or 0 and DESC puts the 1s on top, and then by newest
     * lastUpdate. Returns null when nothing matches or a query error is caught.
     */
    public static List<DetailsRequest> getRequestsToMe() {
        Cursor cursor = null;
        try {
            List<DetailsRequest> result = null;
            SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
            cursor = db.rawQuery("SELECT * FROM requests " +
                    "WHERE ((expiredOn = 0) OR (expiredOn > strftime('%s', 'now')))" +
                    " AND requestType = 'to'" +
                    "ORDER BY msgNew>0 DESC, lastUpdate DESC", null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                result = readRequests(cursor);
                cursor.close();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Same as getRequestsToMe but for outgoing requests (requestType 'from'), with the same
     * unread-first, newest-first ordering and the same null result when nothing is found.
     */
    public static List<DetailsRequest> getRequestsFromMe() {
        Cursor cursor = null;
        try {
            List<DetailsRequest> result = null;
            SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
            cursor = db.rawQuery("SELECT * FROM requests" +
                                    " WHERE ((expiredOn = 0) OR (expiredOn > strftime('%s', 'now')))" +
                                    " AND requestType = 'from'" +
                                    "ORDER BY msgNew>0 DESC, lastUpdate DESC",
                            null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                result = readRequests(cursor);
                cursor.close();
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Prepares and stores a batch of server requests on the calling thread. Each request is joined
     * with its CloudPeopleItem, its messages are saved, and its direction and preview text are
     * worked out before the row is replaced. Unlike saveRequestIfNewer, this path does not compare
     * lastUpdate, so older data can overwrite newer rows. Avatar caching for the whole batch
     * starts once the loop ends.
     */
    public static void prepareAndSaveRequests(Context context, List<DetailsRequest> requests) {
        SQLiteDatabase db = DataBaseManager.getOrCreate(context).getDatabase();
        // Caches people lookups by user id, so several requests from the same user trigger a
        // single findById. A null lookup result is stored too, but LongSparseArray.get cannot tell
        // it apart from a missing key, so that user is looked up again.
        LongSparseArray<CloudPeopleItem> cachedUsers = new LongSparseArray<>();
        // Despite its name, this holds the local user's id; it is passed to Message.setType and
        // compared with each message's sender below.
        long countryCode = CheckMateApp.getInstance().getSettings().getUserIdAsLong();
        for (DetailsRequest r : requests) {
            long userId = r.getUserId();
            CloudPeopleItem u = cachedUsers.get(userId);
            if (u == null) {
                u = CloudPeopleItem.findById(db, userId);
                cachedUsers.put(userId, u);
            }
            r.prepare(u);
            CheckMateApp.getInstance().updateAvatarFromUser(r.userInfo);
            List<Message> messages = r.msg;
            if (messages != null && messages.size() > 0) {
                // Each message is tied to its request id and given status 2 before being saved, so
                // the stored messages match this request's row.
                for (Message msg : messages) {
                    msg.setType(countryCode);
                    msg.requestId = r.id;
                    msg.setStatus(2);
                    msg.save(db);
                }
            }

            // The latest event (contact, rating or message) decides the direction and preview text
            if (r.hasContact() && r.contactIsLast())
                r.messageOut = r.isInbox();
            else if (r.hasRating() && r.ratingIsLast())
                r.messageOut = r.isOutbox();
            else if (r.msgCount > 0) {
                Message m = messages != null && messages.size() > 0 ? messages.get(messages.size() - 1) : null;
                if (m != null) {
                    if (m.from == countryCode)
                        r.messageOut = true;
                    r.lastMessage = m.msg;
                }
            } else {
                r.messageOut = r.isOutbox();
                if (!TextUtils.isEmpty(r.optionalMessage))
                    r.lastMessage = r.optionalMessage;
            }
            // Provided numbers are saved before the request row for every request in the batch.
            ProvidedNumbersRepository.saveNumbers(db, r.id, r.gContactsProvided);
            insertRequest(r, db);
        }
        UserAvatarsRepository.cacheDetailsAvatarsAsync(requests);
    }

    public static void saveRequests(Context context, List<DetailsRequest> requests) {
        saveRequestsAsync(context, requests, null);
    }

    /**
     * Saves the batch off the main thread, running saveRequestIfNewer for each request inside a
     * single transaction, so all of the writes commit together. Avatar caching and the optional
     * listener callback run in onPostExecute, which is on the main thread after the background
     * work finishes. The Integer result is not used by onPostExecute beyond passing it to super.
     */
    public static void saveRequestsAsync(final Context context, final List<DetailsRequest> requests, final OnSaveListener listener) {

        final AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {


            @Override
            protected Integer doInBackground(Void... params) {
                int permissionsCount = -1;
                SQLiteDatabase db = DataBaseManager.getOrCreate(context).getDatabase();
                db.beginTransaction();
                int n = requests.size();
                for (int i = 0; i < n; i++) {
                    final DetailsRequest req = requests.get(i);
                    saveRequestIfNewer(db, req);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                return permissionsCount;
            }

            @Override
            protected void onPostExecute(Integer permCount) {
                super.onPostExecute(permCount);
                UserAvatarsRepository.cacheDetailsAvatarsAsync(requests);
                if (listener != null)
                    listener.onSaved();
            }
        };

        // From Honeycomb on, a plain execute() runs tasks one at a time on a serial executor.
        // Using the thread pool lets this save run alongside other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }


    /**
     * Copies the person's profile fields into every request row where the person's contactId
     * equals either fromUserId or toUserId. The contactId is sent as both selection arguments. A
     * null isAvatar is stored as 0, the same as false.
     */
    public static void updateContactInfo(SQLiteDatabase db, CloudPeopleItem cloudPeopleItem) {
        try {
            ContentValues values = new ContentValues();
            values.put("responseTime", cloudPeopleItem.responseTime);
            values.put("friendContactId", cloudPeopleItem.friendContactId);
            values.put("foundInContacts", cloudPeopleItem.foundInContacts);
            values.put("contact", cloudPeopleItem.contact);
            values.put("country", cloudPeopleItem.country);
            values.put("city", cloudPeopleItem.city);
            values.put("contactId", cloudPeopleItem.contactId);
            values.put("friendOf", cloudPeopleItem.friendOf);
            values.put("responseRate", cloudPeopleItem.responseRate);
            values.put("profileImageCrc32", cloudPeopleItem.profileImageCrc32);
            values.put("contactName", cloudPeopleItem.contactName);
            if (cloudPeopleItem.isAvatar != null) {
                values.put("isAvatar", cloudPeopleItem.isAvatar ? 1 : 0);
            } else {
                values.put("isAvatar", 0);
            }

            String idStr = String.valueOf(cloudPeopleItem.contactId);

            db.update("requests", values, "fromUserId=? OR toUserId=?", new String[]{idStr, idStr});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes req only when no stored row has its id, or when the stored lastUpdate is less than or
     * equal to req.lastUpdate, so a tie overwrites. For example, stored 200 against incoming 150
     * skips the write, while stored 150 against incoming 200 replaces the row. If the lookup
     * throws, the code falls through to an unconditional insert.
     */
    private static void saveRequestIfNewer(SQLiteDatabase db, DetailsRequest req) {
        Cursor c = null;
        try {
            c = db.query("requests", new String[]{"_id", "lastUpdate", "contactNumber"},
                    "_id=?",
                    new String[]{String.valueOf(req.id)}, null, null, null);

            if (c != null && c.getCount() > 0 && c.moveToFirst()) {

                String cn = c.getString(c.getColumnIndex("contactNumber"));

                // A response counts as received the first time a stored request with an empty
                // contactNumber is met by an incoming copy that has a contact. Analytics fires
                // here even if the lastUpdate check below then skips the write.
                if (TextUtils.isEmpty(cn) && req.hasContact()) {
                    AnalyticsWrapper.trackResponseReceived(req.id, req.professionKeyword);
                }

                long lastUpdate = c.getLong(c.getColumnIndex("lastUpdate"));
                if (lastUpdate <= req.lastUpdate) {
                    ProvidedNumbersRepository.saveNumbers(db, req.id, req.gContactsProvided);
                    insertRequest(req, db);
                }

                c.close();

                // Returning inside the try still runs the finally block, and skips the
                // unconditional insert that follows, which is meant only for ids not yet stored.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }

        ProvidedNumbersRepository.saveNumbers(db, req.id, req.gContactsProvided);
        insertRequest(req, db);
    }

    /**
     * Returns true only when a row with that id was actually deleted; zero rows affected and
     * caught exceptions both give false.
     */
    public static boolean deleteRequest(SQLiteDatabase db, long requestId) {
        boolean result = true;
        try {
            int r = db.delete("requests", "_id=?",
                    new String[]{String.valueOf(requestId)});
            if (r <= 0) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Builds a comma-separated id list for one DELETE, for example ids 3, 7 and 9 become "_id in
     * (3,7,9)". Returns false for a null list, when no rows were deleted, or when an exception was
     * caught.
     */
    public static boolean deleteRequests(List<Long> requestIDs, SQLiteDatabase db) {
        boolean res = false;
        if (requestIDs != null) {
            try {
                StringBuilder builder = new StringBuilder();
                int cnt = requestIDs.size();
                for (int i = 0; i < cnt; i++) {
                    builder.append(String.valueOf(requestIDs.get(i)));
                    if (i < cnt - 1)
                        builder.append(",");
                }
                res = db.delete("requests", "_id in (" + builder.toString() + ")",
                        null) > 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * Collects ids of requests that have an expiry (expiredOn > 0) that is already earlier than
     * the current time. The current time is taken as System.currentTimeMillis()/1000, which uses
     * the same seconds scale as the strftime('%s') checks above. Returns null, not an empty list,
     * when nothing has expired or on error.
     */
    public static List<Long> getExpiredRequestIds(SQLiteDatabase db) {
        try {
            List<Long> result = new ArrayList<>();

            String time = String.valueOf(System.currentTimeMillis() / 1000);

            String sql = new SQLBuilder()
                    .select(new String[]{"_id"})
                    .from("requests")
                    .and("expiredOn > 0 AND expiredOn <" + time)
                    .build();

            Cursor cursor = db.rawQuery(sql, null);

            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    result.add(cursor.getLong(0));
                    cursor.moveToNext();
                }
                cursor.close();
                return result;
            }
            if (cursor != null)
                cursor.close();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads a single request by id with its own column mapping. Compared with readRequests, it
     * also loads gContactProvided, circleName and lastMessageSent, assigns title and categoryId
     * directly instead of through setters, and does not call prepare. Exceptions are swallowed, so
     * a failure and a missing id both return null.
     */
    public static DetailsRequest getRequestById(SQLiteDatabase db, long requestId) {
        DetailsRequest result = null;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM requests WHERE _id = " + requestId, null);

            if (cursor != null && cursor.moveToFirst()) {
                DetailsRequest r = new DetailsRequest();
                r.contactNumber = cursor.getString(cursor.getColumnIndex("contactNumber"));
                r.lastUpdate = cursor.getLong(cursor.getColumnIndex("lastUpdate"));
                r.professionKeyword = cursor.getString(cursor.getColumnIndex("professionKeyword"));
                r.gContactNumber = cursor.getString(cursor.getColumnIndex("gContactNumber"));
                r.gContactProvided = cursor.getInt(cursor.getColumnIndex("gContactProvided")) == 1;
                r.tsContact = cursor.getLong(cursor.getColumnIndex("tsContact"));
                r.id = cursor.getLong(cursor.getColumnIndex("_id"));
                r.title = cursor.getString(cursor.getColumnIndex("title"));
                r.created = cursor.getLong(cursor.getColumnIndex("created"));
                r.optionalMessage = cursor.getString(cursor.getColumnIndex("optionalMessage"));
                r.lastMessage = cursor.getString(cursor.getColumnIndex("lastMessage"));
                r.blocked = cursor.getInt(cursor.getColumnIndex("blocked")) == 1;
                r.closed = cursor.getInt(cursor.getColumnIndex("closed")) == 1;
                r.imgId = cursor.getInt(cursor.getColumnIndex("imgId"));
                r.userInfo = UserInfo.fromCursor(cursor);
                r.msgCount = cursor.getInt(cursor.getColumnIndex("msgCount"));
                r.tsRating = cursor.getLong(cursor.getColumnIndex("tsRating"));
                r.closedBy = cursor.getLong(cursor.getColumnIndex("closedBy"));
                r.connId = cursor.getLong(cursor.getColumnIndex("connId"));
                r.contactNotifiedBySMS = cursor.getInt(cursor.getColumnIndex("contactNotifiedBySMS")) == 1;
                r.userBlocked = cursor.getInt(cursor.getColumnIndex("userBlocked"));
                r.showRatingAfter = cursor.getInt(cursor.getColumnIndex("showRatingAfter"));
                r.requestType = cursor.getString(cursor.getColumnIndex("requestType"));
                r.contactMsg = cursor.getString(cursor.getColumnIndex("contactMsg"));
                r.showContactAfter = cursor.getInt(cursor.getColumnIndex("showContactAfter"));
                r.categoryId = cursor.getLong(cursor.getColumnIndex("fieldId"));
                r.fromUserId = cursor.getLong(cursor.getColumnIndex("fromUserId"));
                r.professionTitle = cursor.getString(cursor.getColumnIndex("professionTitle"));
                r.msgNew = cursor.getInt(cursor.getColumnIndex("msgNew"));
                r.expiredOn = cursor.getLong(cursor.getColumnIndex("expiredOn"));
                r.gContactName = cursor.getString(cursor.getColumnIndex("gContactName"));
                r.toUserId = cursor.getLong(cursor.getColumnIndex("toUserId"));
                r.contactName = cursor.getString(cursor.getColumnIndex("_contactName"));
                r.showNotifyBySMS = cursor.getInt(cursor.getColumnIndex("showNotifyBySMS")) == 1;
                r.rating = cursor.getInt(cursor.getColumnIndex("rating"));
                r.review = cursor.getString(cursor.getColumnIndex("review"));
                r.circleName = cursor.getString(cursor.getColumnIndex("circleName"));
                r.tsServer = cursor.getInt(cursor.getColumnIndex("tsServer"));
                r.name2 = cursor.getString(cursor.getColumnIndex("name2"));
                r.messageOut = cursor.getInt(cursor.getColumnIndex("messageOut")) == 1;
                r.lastMessageSent = cursor.getInt(cursor.getColumnIndex("lastMessageSent")) == 1;
                r.fromUserCity = cursor.getString(cursor.getColumnIndex("fromUserCity"));
                r.fromUserCountry = cursor.getString(cursor.getColumnIndex("fromUserCountry"));
                r.notifyContactChange = cursor.getInt(cursor.getColumnIndex("notifyContactChange")) == 1;
                cursor.close();
                result = r;
            }
        } catch (Exception ignore) {
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Produces the full column set for insert and update. Boolean fields passed as Boolean objects
     * are stored by SQLite as 1 or 0, matching the getInt()==1 checks used when reading. A null
     * gContactProvided is stored as 0.
     */
    private static ContentValues toContentValues(DetailsRequest req) {
        ContentValues values = new ContentValues();
        values.put("contactNumber", req.contactNumber);
        values.put("lastUpdate", req.lastUpdate);
        values.put("inbox", req.inbox);
        values.put("professionKeyword", req.professionKeyword);
        values.put("gContactNumber", req.gContactNumber);
        if (null == req.gContactProvided)
            values.put("gContactProvided", 0);
        else
            values.put("gContactProvided", req.gContactProvided ? 1 : 0);
        values.put("tsContact", req.tsContact);
        values.put("_id", req.id);
        values.put("title", req.title);
        values.put("created", req.created);
        values.put("optionalMessage", req.optionalMessage);
        values.put("lastMessage", req.lastMessage);
        values.put("blocked", req.blocked);
        values.put("closed", req.closed);
        values.put("imgId", (long) req.imgId);
        // UserInfo columns are merged in here, so any same-named key put after this line replaces
        // the UserInfo value.
        if (req.userInfo != null)
            values.putAll(req.userInfo.getContentValues());
        values.put("msgCount", req.msgCount);
        values.put("tsRating", req.tsRating);
        values.put("closedBy", req.closedBy);
        values.put("connId", req.connId);
        values.put("contactNotifiedBySMS", req.contactNotifiedBySMS);
        values.put("userBlocked", req.userBlocked);
        values.put("showRatingAfter", req.showRatingAfter);
        values.put("requestType", req.requestType);
        values.put("contactMsg", req.contactMsg);
        values.put("showContactAfter", req.showContactAfter);
        // The "fieldId" column holds categoryId; getRequestById reads it back into categoryId, and
        // readRequests passes it to setFieldId.
        values.put("fieldId", req.categoryId);
        values.put("fromUserId", req.fromUserId);
        values.put("professionTitle", req.professionTitle);
        values.put("msgNew", req.msgNew);
        values.put("expiredOn", req.expiredOn);
        values.put("gContactName", req.gContactName);
        values.put("toUserId", req.toUserId);
        values.put("_contactName", req.contactName);
        values.put("showNotifyBySMS", req.showNotifyBySMS);
        values.put("rating", req.rating);
        values.put("review", req.review);
        values.put("tsServer", (long) req.tsServer);
        values.put("circleName", req.circleName);
        values.put("name2", req.name2);
        values.put("messageOut", req.messageOut ? 1 : 0);
        values.put("lastMessageSent", req.lastMessageSent ? 1 : 0);
        values.put("fromUserCity", req.fromUserCity);
        values.put("fromUserCountry", req.fromUserCountry);
        values.put("notifyContactChange", req.notifyContactChange ? 1 : 0);
        return values;
    }


    /**
     * Called on the main thread once saveRequestsAsync has committed its transaction and started
     * avatar caching.
     */
    public interface OnSaveListener {
        void onSaved();
    }
}
