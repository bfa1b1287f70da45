/*
 * Copies the device's mobile phone numbers into a local "phones" table and answers lookups against
 * it. importPhoneContacts reads the contacts provider through queryPhoneContacts and reduces each
 * number with libphonenumber to the digits of its international form. savePhones then replaces the
 * table's contents in one transaction. The other methods read that table by the normalized number
 * (valid_phone): getFriendsToInvite picks frequently contacted people, findContactId maps a number
 * back to a phonebook contact id that the photo helpers turn into URIs or bitmaps, and the CRC
 * methods fingerprint stored lists. These lookups find nothing until an import has filled the
 * table.
 */
package com.pelteza.app;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.pelteza.comparators.FriendsToInviteComparator;
import com.pelteza.data.DataBaseManager;
import com.pelteza.data.DatabaseHelper;
import com.pelteza.models.PeopleFriendsItem;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.CRC32;

public class PhoneResolver {

    /**
     * Returns the number of rows the contacts provider delivered, not the number of numbers saved.
     * It is 0 when the cursor is null or empty, and also when saving throws. Rows whose number
     * fails to parse, is invalid or is not a mobile type are skipped without notice.
     */
    public int importPhoneContacts() {
        Cursor cursor = queryPhoneContacts();
        int importedContactsCount = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The app's country code is the default region, so a number written without a
                // country prefix is read as belonging to that country.
                final String countryIso = CheckMateApp.getInstance().getCountryCode();

                final int displayNameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                final int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                final int idIndex = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
                final int timesContactedIndex = cursor.getColumnIndex(ContactsContract.Contacts.TIMES_CONTACTED);
                final int photoIndex = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI);

                // One builder is reused for every row and cleared with setLength(0) before each
                // format call.
                StringBuilder strBuilder = new StringBuilder();

                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                List<ContactNumber> phones = new ArrayList<ContactNumber>();

                while (!cursor.isAfterLast()) {
                    ContactNumber contactNumber;
                    PhoneNumberUtil.PhoneNumberType phoneType;
                    Phonenumber.PhoneNumber pNumber;
                    String plainPhoneNumberStr;
                    String name;
                    long id;

                    id = cursor.getLong(idIndex);
                    name = cursor.getString(displayNameIndex);
                    plainPhoneNumberStr = cursor.getString(phoneIndex);
                    final int timesContacted = cursor.getInt(timesContactedIndex);
                    final String smallPhoto = cursor.getString(photoIndex);

                    try {
                        pNumber = phoneUtil.parse(plainPhoneNumberStr, countryIso);
                        // Retry as an international number
                        if (pNumber == null || !phoneUtil.isValidNumber(pNumber)) {
                            // With an empty region this parse only succeeds when the digits begin
                            // with a country code; a throw here lands in the catch below and drops
                            // the row.
                            pNumber = phoneUtil.parse('+' + plainPhoneNumberStr, "");
                        }

                        if (pNumber != null && phoneUtil.isValidNumber(pNumber)) {
                            phoneType = phoneUtil.getNumberType(pNumber);
                            // Only MOBILE and FIXED_LINE_OR_MOBILE numbers are kept; fixed lines,
                            // toll-free and other types never reach the table.
                            if (phoneType == PhoneNumberUtil.PhoneNumberType.MOBILE || phoneType == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE) {
                                strBuilder.setLength(0);
                                phoneUtil.format(pNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL, strBuilder);
                                contactNumber = new ContactNumber();
                                contactNumber.setContactId(id);
                                contactNumber.setName(name);
                                contactNumber.setNumber(plainPhoneNumberStr);
                                // The key is the INTERNATIONAL form stripped to digits, so "+49
                                // 151 23456789" becomes "4915123456789". It keeps the country code
                                // but not the '+', which is why readers of valid_phone prepend '+'
                                // before parsing again.
                                contactNumber.setNormalizedNumber(strBuilder.toString().replaceAll("[^0-9]", ""));
                                contactNumber.setTimesContacted(timesContacted);

                                phones.add(contactNumber);
                            }
                        }
                    } catch (Exception e) {
                    }
                    cursor.moveToNext();
                }
                // A failed save closes the cursor here and reports 0, so callers can tell it from
                // a successful import.
                try {
                    savePhones(phones);
                } catch (Exception e) {
                    e.printStackTrace();
                    cursor.close();
                    return 0;
                }
            }
            importedContactsCount = cursor.getCount();
            cursor.close();
            Runtime.getRuntime().gc();
        }
        return importedContactsCount;
    }

    /**
     * The delete and every insert commit together. Any exception leaves the old rows in place,
     * because endTransaction then runs without setTransactionSuccessful. An empty list returns
     * before the delete, so an import that found no mobile numbers keeps the previous table.
     */
    private void savePhones(List<ContactNumber> contacts) {
        if (contacts.size() == 0) {
            return;
        }
        final SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
        try {
            db.beginTransaction();
            db.delete("phones", null, null);

            // Values are bound by position, so their order must match the table's columns:
            // normalized number, name, raw number, contact id, times contacted. With OR REPLACE, a
            // row that breaks a unique constraint of the table replaces the existing one.
            final SQLiteStatement statement = db.compileStatement("INSERT OR REPLACE INTO phones VALUES (?,?,?,?,?)");
            try {
                for (ContactNumber item : contacts) {
                    // clearBindings resets the reused statement so no value from the previous
                    // contact carries over.
                    statement.clearBindings();
                    statement.bindString(1, item.getNormalizedNumber());
                    // A null name is bound as an empty string, since bindString does not accept
                    // null.
                    statement.bindString(2, item.getName() != null ? item.getName() : "");
                    statement.bindString(3, item.getNumber());
                    statement.bindLong(4, item.getContactId());
                    statement.bindLong(5, item.getTimesContacted());
                    statement.execute();
                }
            } finally {
                statement.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrown unchecked so importPhoneContacts sees the failure and returns 0.
            throw new RuntimeException(e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns up to maxCount contacts with times_contacted above zero, skipping every number in
     * notInPhones, or null rather than an empty list when no row matches. notInPhones is
     * comma-separated and its entries may be quoted. For example, "'4915123456789', \"3312345678\"
     * ," gives placeholders "?,?" and two bound arguments, and the blank entry is ignored.
     * maxCount must not be negative, or subList throws.
     */
    public static List<PeopleFriendsItem> getFriendsToInvite(CheckMateApp context, String notInPhones, int maxCount) {
        List<PeopleFriendsItem> invites = null;
        final String queryFirst = "SELECT * FROM phones WHERE valid_phone NOT IN ( ";
        String querySecond = " ) AND (times_contacted>0) ORDER BY times_contacted DESC";
        String query;
        final List<String> excludedPhones = new ArrayList<String>();
        final StringBuilder placeholders = new StringBuilder();
        // Each excluded number gets its own '?' placeholder, so values are bound as arguments and
        // never written into the SQL text.
        if (!TextUtils.isEmpty(notInPhones)) {
            for (String phone : notInPhones.split(",")) {
                final String value = unquote(phone.trim());
                if (value.length() > 0) {
                    if (placeholders.length() > 0) {
                        placeholders.append(',');
                    }
                    placeholders.append('?');
                    excludedPhones.add(value);
                }
            }
        }
        String[] selectionArgs = null;
        if (!excludedPhones.isEmpty()) {
            query = queryFirst + placeholders.toString() + querySecond;
            selectionArgs = excludedPhones.toArray(new String[excludedPhones.size()]);
        } else {
            // With nothing to exclude, the query keeps only the times_contacted filter and
            // selectionArgs stays null.
            query = "SELECT * FROM phones WHERE times_contacted>0 ORDER BY times_contacted DESC";
        }

        final SQLiteDatabase db = DataBaseManager.getOrCreate(context).getDatabase();
        Cursor cursor = db.rawQuery(query, selectionArgs);

        // moveToFirst after the count check puts the cursor on the first row for the loop below.
        boolean hasRes = cursor != null && cursor.getCount() > 0 && cursor.moveToFirst();
        if (!hasRes) {
            if (cursor != null) {
                cursor.close();
            }
            return invites;
        }

        List<PeopleFriendsItem>phonesItems = new ArrayList<PeopleFriendsItem>();
        final int phoneIndex = cursor.getColumnIndex("phone");
        final int vPhoneIndex = cursor.getColumnIndex("valid_phone");
        final int nameIndex = cursor.getColumnIndex("name");
        final int idIndex = cursor.getColumnIndex("_id");
        final int timesContactedIndex = cursor.getColumnIndex("times_contacted");

        // Both queries already require times_contacted>0, so every row read increments this
        // counter and it ends equal to the row count.
        int allInviteesFound = 0;

        final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        while (!cursor.isAfterLast()) {
            int timesContacted = cursor.getInt(timesContactedIndex);
            if (timesContacted > 0) {
                allInviteesFound++;
            }
            PeopleFriendsItem themItem;

            String number = cursor.getString(vPhoneIndex);
            String formatedNumber = number;
            try {
                // valid_phone holds digits with the country code but no '+', so '+' is prepended
                // and the unknown region "ZZ" lets the parser take the country from the digits. If
                // parsing or formatting throws, the raw digits become the display number.
                final Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse('+' + number, "ZZ");
                formatedNumber = phoneUtil.formatNumberForMobileDialing(phoneNumber, "ZZ",true);

            } catch (Exception e) {
                e.printStackTrace();
            }

            themItem = PeopleFriendsItem.createFromContact(cursor.getString(nameIndex),
                    number,
                    formatedNumber,
                    cursor.getString(phoneIndex),
                    cursor.getLong(idIndex));

            phonesItems.add(themItem);
            cursor.moveToNext();
        }
        cursor.close();

        // Rows arrive ordered by times_contacted descending, so the first maxCount items are the
        // most contacted; only after the cut is the list re-sorted with FriendsToInviteComparator.
        // For example, 12 rows and maxCount 10 keep rows 0 to 9.
        if (allInviteesFound >= maxCount) {
            Log.v("PhoneResolver", "Invites have enough people : " + maxCount);
            invites = new ArrayList<PeopleFriendsItem>(phonesItems.subList(0, maxCount));
            Collections.sort(invites, new FriendsToInviteComparator());
        } else {
            if (allInviteesFound < maxCount) {
                Log.v("PhoneResolver", "Invites have not enough people : " + maxCount);
                invites = new ArrayList<PeopleFriendsItem>(phonesItems.subList(0, allInviteesFound));
                Collections.sort(invites, new FriendsToInviteComparator());

                // Fill up with remaining contacts that have a photo
                PeopleFriendsItem friend;
                for (int i = allInviteesFound; i < phonesItems.size(); i++) {
                    friend = phonesItems.get(i);
                    // The photo is decoded only to test that one exists; the bitmap is recycled at
                    // once and only the URI is stored on the item.
                    final Uri photoUri = PhoneResolver.getContactPhotoUri(friend.getPhoneBookContactId());
                    final Bitmap photo = PhoneResolver.loadContactPhoto(context, photoUri);
                    if (photo != null) {
                        friend.setLocalPhotoUri(photoUri);
                        invites.add(friend);
                        photo.recycle();
                        if (invites.size() >= maxCount) {
                            return invites;
                        }
                    }
                }
            }

            // invites is rebuilt from phonesItems here. It takes the first maxCount items when
            // there are more, otherwise phonesItems itself, which is then sorted in place. An
            // empty phonesItems yields a new empty list.
            if (phonesItems.size() > 0) {
                if (phonesItems.size() > maxCount) {
                    invites = new ArrayList<PeopleFriendsItem>(phonesItems.subList(0, maxCount));
                } else {
                    invites = phonesItems;
                }
                Collections.sort(invites, new FriendsToInviteComparator());
            } else {
                invites = new ArrayList<PeopleFriendsItem>();
            }
        }

        return invites;
    }


    /**
     * Strips one matching pair of single or double quotes and trims what was inside, so "' 123 '"
     * gives "123". Strings shorter than two characters, or with unmatched quotes such as "'123\"",
     * come back unchanged.
     */
    private static String unquote(String value) {
        if (value.length() >= 2) {
            final char first = value.charAt(0);
            final char last = value.charAt(value.length() - 1);
            if ((first == '\'' || first == '"') && first == last) {
                return value.substring(1, value.length() - 1).trim();
            }
        }
        return value;
    }

    /**
     * Reads phone data rows sorted by display name, one row per stored number, so a contact with
     * two numbers appears twice. Any exception is printed and null returned, which
     * importPhoneContacts treats as nothing to import.
     */
    public static Cursor queryPhoneContacts() {
        Cursor cursor = null;
        try {
            cursor = CheckMateApp.getInstance().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.Data.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.Contacts.TIMES_CONTACTED,
                            ContactsContract.Contacts.PHOTO_URI},
                    null,
                    null,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Appends the contact id and then Photo.CONTENT_DIRECTORY to the contacts URI, without
     * checking that the contact or a photo exists.
     */
    public static Uri getContactPhotoUri(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        return Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    /**
     * Returns the decoded bitmap, or null when the URI is null, no stream opens or anything
     * throws. The caller owns the bitmap and may recycle it, as getFriendsToInvite does. Below API
     * level 14 the URI is first passed through lookupContact.
     */
    public static Bitmap loadContactPhoto(Context context, Uri photoUri) {
        Bitmap photo = null;
        try {
            if (photoUri != null) {
                InputStream input = null;
                if (Build.VERSION.SDK_INT < 14)
                    photoUri = ContactsContract.Contacts.lookupContact(context.getContentResolver(), photoUri);
                input = ContactsContract.Contacts.openContactPhotoInputStream(
                        context.getContentResolver(),
                        photoUri);
                if (input != null) {
                    Bitmap decoded = BitmapFactory.decodeStream(input);
                    input.close();
                    photo = decoded;
                }
            }
        } catch (Exception e) {}
        return photo;
    }

    /**
     * Returns null when the number is null or not in the phones table. Unlike getPhotoUriIfExists,
     * it does not check that a photo is present.
     */
    public static Uri getPhotoUriByPhone(String phone) {
        if (phone != null) {
            final SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
            long contactId = findContactId(db, phone);
            if (contactId != -1) {
                Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                return Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            }
        }
        return null;
    }

    /**
     * Returns the _id of the first phones row whose valid_phone equals the number, or -1 when none
     * matches or the query fails.
     */
    public static long findContactId(SQLiteDatabase db, String validPhone) {
        long contactId = -1;
        final String contactIdStr = queryPhoneColumn(db, validPhone, "_id");
        if (contactIdStr != null) {
            contactId = Long.parseLong(contactIdStr);
        }
        return contactId;
    }

    /**
     * column is written into the SQL text, so it must be a fixed column name such as "_id"; only
     * the phone is bound as an argument. Returns the first match as a string, or null.
     */
    private static String queryPhoneColumn(SQLiteDatabase db, String phone, String column) {
        try {
            final Cursor res = db.rawQuery("SELECT " + column + " FROM phones WHERE valid_phone = ?", new String[]{phone});
            boolean hasRes = res != null && res.moveToFirst();
            if (hasRes) {
                String value = res.getString(res.getColumnIndex(column));
                res.close();
                return value;
            }
            if (res != null) {
                res.close();
            }
        } catch (Exception e) {}
        return null;
    }

    /**
     * Hashes the list from DatabaseHelper.listNames. The entries are sorted so their stored order
     * does not change the result, joined without separators, and run through CRC32 over the
     * default-charset bytes. Any exception yields 0.
     */
    public static long getPhoneNumbersCrc() {
        long crc = 0;
        try {
            StringBuilder strBuilder = new StringBuilder();
            final List<String> phones = DatabaseHelper.listNames(DataBaseManager.getInstance().getDatabase());
            Comparator<String> comparator = new Comparator<String>() {
                public int compare(String x, String y) {
                    return x.compareTo(y);
                }
            };
            Collections.sort(phones, comparator);

            int size = phones.size();
            for (int i = 0; i < size; i++) {
                strBuilder.append(phones.get(i));
            }

            final CRC32 checksum = new CRC32();
            checksum.update(strBuilder.toString().getBytes());
            crc = checksum.getValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return crc;
    }

    /**
     * Same fingerprint as getPhoneNumbersCrc, but over the list from
     * DatabaseHelper.listValidPhones; 0 on any exception.
     */
    public static long getPhoneNamesCrc() {
        long crc = 0;
        try {
            StringBuilder strBuilder = new StringBuilder();
            final List<String> names = DatabaseHelper.listValidPhones(DataBaseManager.getInstance().getDatabase());
            Comparator<String> comparator = new Comparator<String>() {
                @Override
                public int compare(String x, String y) {
                    return x.compareTo(y);
                }
            };

            Collections.sort(names, comparator);

            int size = names.size();
            for (int i = 0; i < size; i++) {
                strBuilder.append(names.get(i));
            }

            final CRC32 checksum = new CRC32();
            checksum.update(strBuilder.toString().getBytes());
            crc = checksum.getValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return crc;
    }

    /**
     * Returns null instead of throwing when the list cannot be read.
     */
    public List<String> getValidPhones() {
        List<String> phones = null;
        try {
            phones = DatabaseHelper.listValidPhones(DataBaseManager.getInstance().getDatabase());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return phones;
    }

    public static String lookupName(String contactNumber) {
        String name = DatabaseHelper.findNameByPhone(DataBaseManager.getInstance().getDatabase(), contactNumber);
        return name;
    }

    
    /**
     * Holds one stored normalized number and its lower-cased name as built by getPhoneNamePairs.
     */
    public static class PhoneNamePair {
        public String validPhone;
        public String name;

        public PhoneNamePair(String phone, String name) {
            this.validPhone = phone;
            this.name = name;
        }

    }

    /**
     * Returns every phones row as a number and name pair, in a random order that differs per call,
     * with names lower-cased in the default locale. The result is empty for an empty table. It is
     * null when the cursor is null or anything throws, including a null name reaching toLowerCase.
     */
    public static List<PhoneNamePair> getPhoneNamePairs(SQLiteDatabase db) {
        List<PhoneNamePair> resList = new ArrayList<PhoneNamePair>();
        try {
            Cursor res = db.rawQuery("SELECT valid_phone, name FROM phones ORDER BY RANDOM()", null);

            if (res != null) {
                boolean hasRes = res.moveToFirst();
                if (hasRes) {
                    int phoneIndex = res.getColumnIndex("valid_phone");
                    int nameIndex = res.getColumnIndex("name");
                    while (!res.isAfterLast()) {
                        String valid_phone = res.getString(phoneIndex);
                        String name = res.getString(nameIndex).toLowerCase();
                        resList.add(new PhoneNamePair(valid_phone, name));
                        res.moveToNext();
                    }
                }
                res.close();
            } else {
                resList = null;
            }
        } catch (Exception e) {
            resList = null;
        }
        return resList;
    }

    
    /**
     * Returns the contact URI, not its photo sub-directory, only when a photo stream opens for the
     * contact stored under this number. The stream is opened just to prove the photo exists and is
     * closed at once. From API level 14 the overload preferring the high-resolution photo is used.
     */
    public static Uri getPhotoUriIfExists(String validPhone) {
        Uri photoUri = null;
        final SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
        long contactId = findContactId(db, validPhone);
        if (contactId != -1) {
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            try {

                InputStream input = null;
                if (Build.VERSION.SDK_INT >= 14) {
                    input = ContactsContract.Contacts.openContactPhotoInputStream(
                            CheckMateApp.getInstance().getContentResolver(),
                            contactUri,
                            true);

                } else {
                    input = ContactsContract.Contacts.openContactPhotoInputStream(
                            CheckMateApp.getInstance().getContentResolver(),
                            contactUri);
                }
                if (input != null) {
                    input.close();
                    photoUri = contactUri;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return photoUri;
    }

    /**
     * Checks for a photo on a background thread, as getPhotoUriIfExists does. It then hands the
     * contact URI, or null when the number is unknown or there is no photo, to listener on the
     * main thread through onPostExecute.
     */
    public static void loadPhotoAsync(final Context context, final String validPhone, final GetPhotoAsyncListener listener) {
        new AsyncTask<Void, Void, Uri>() {
            protected Uri doInBackground(Void... params) {
                Uri photoUri = null;
                try {
                    final SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
                    long contactId = findContactId(db, validPhone);
                    if (contactId != -1) {

                        // Appending the id as a path segment gives the same URI as
                        // ContentUris.withAppendedId.
                        final Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
                        InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri, true);
                        if (input != null) {
                            input.close();
                            photoUri = contactUri;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return photoUri;
            }

            protected void onPostExecute(Uri result) {
                if (listener != null) {
                    listener.onPhotoLoaded(result);
                }
            }
        }.execute(new Void[0]);
    }

    /**
     * Returns the full decoded photo of the contact stored under this number. It returns null when
     * the number is unknown, there is no photo or anything throws. The caller owns the bitmap.
     */
    public static Bitmap loadPhotoBitmapByPhone(Context context, String phone) {
        Bitmap photo = null;
        try {
            final SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
            long contactId = findContactId(db, phone);
            if (contactId != -1) {
                Uri  uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId));
                InputStream input;
                if (Build.VERSION.SDK_INT >= 14) {
                    input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri, true);
                } else {
                    input = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), uri);
                }
                if (input != null) {
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(input);
                    if (bufferedInputStream != null) {
                        Bitmap decoded = BitmapFactory.decodeStream(bufferedInputStream);
                        bufferedInputStream.close();
                        input.close();
                        photo = decoded;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photo;
    }
    /**
     * Receives the result of loadPhotoAsync; the URI may be null.
     */
    public interface GetPhotoAsyncListener {

        public void onPhotoLoaded(Uri uri);

    }

    
}
