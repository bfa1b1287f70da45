package com.pelteza.testing;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The device's phone book for a test: contacts made for the run, answered by the contacts provider
 * (what the app's phone book import and the contact picker read). A picked contact is the uri
 * Phone.CONTENT_URI/{row}.
 */
public class PhoneBook extends ContentProvider {

    private final MatrixCursor rows = new MatrixCursor(new String[]{ContactsContract.Data.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.Contacts.TIMES_CONTACTED, ContactsContract.Contacts.PHOTO_URI});
    private int count;

    /** Installs a phone book with these contacts: name, number, name, number, ... */
    public static PhoneBook install(String... namesAndNumbers) {
        PhoneBook book = Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        for (int i = 0; i < namesAndNumbers.length; i += 2) {
            book.rows.addRow(new Object[]{++book.count, namesAndNumbers[i], namesAndNumbers[i + 1], 1, null});
        }
        return book;
    }

    /** The uri the contact picker answers for the contact at this row (1-based). */
    public static Uri picked(int row) {
        return Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, String.valueOf(row));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String last = uri.getLastPathSegment();
        if ("photo".equals(last)) {
            return new MatrixCursor(projection); // the contacts have no photos
        }
        MatrixCursor result = new MatrixCursor(rows.getColumnNames());
        for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
            if (last == null || !last.matches("\\d+") || last.equals(rows.getString(0))) {
                result.addRow(new Object[]{rows.getInt(0), rows.getString(1), rows.getString(2), rows.getInt(3), null});
            }
        }
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
