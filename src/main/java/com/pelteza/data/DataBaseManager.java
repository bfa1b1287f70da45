/*
 * Process-wide holder for one DatabaseHelper. The first call to getOrCreate or initialize creates
 * the singleton and fixes its helper, and later calls to either are ignored. getInstance throws
 * IllegalStateException until one of them has run. clearAll and getDatabase then work through that
 * shared helper under a lock.
 */
package com.pelteza.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseManager {
	private static DataBaseManager instance;
	private static DatabaseHelper helper;

	public static synchronized DataBaseManager getOrCreate(Context context) {
		if (instance == null) {
			instance = new DataBaseManager();
			// The application context outlives any single Activity, so the long-lived helper does
			// not keep the caller's context alive.
			helper = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	public static synchronized void initialize(DatabaseHelper databaseHelper) {
		if (instance == null) {
			instance = new DataBaseManager();
			helper = databaseHelper;
		}
	}

	public static synchronized DataBaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DataBaseManager.class.getSimpleName()
					+ " is not initialized, call initialize(..) method first.");
		}
		return instance;
	}

	public synchronized void clearAll() {
		try {
			DatabaseHelper.clearTables(helper.getWritableDatabase());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized SQLiteDatabase getDatabase() {
		return helper.getWritableDatabase();
	}

}
