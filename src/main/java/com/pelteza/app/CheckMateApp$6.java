package com.pelteza.app;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.pelteza.data.DataBaseManager;
import com.pelteza.data.SQLBuilder;
import com.pelteza.events.CacheUpdatedEvent;

import de.greenrobot.event.EventBus;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Counts the local requests with new messages, stores that count in the settings,
 * sets the launcher badge to the total of unread messages and posts a CacheUpdatedEvent.
 */
class CheckMateApp$6 extends AsyncTask<Void, Void, CacheUpdatedEvent> {
    final CheckMateApp this$0;

    CheckMateApp$6(CheckMateApp app) {
        this$0 = app;
    }

    @Override
    protected CacheUpdatedEvent doInBackground(Void ... params) {
        return this.computeCacheUpdate(params);
    }

    @Override
    protected void onPostExecute(CacheUpdatedEvent result) {
        this.postCacheUpdate(result);
    }

    protected CacheUpdatedEvent computeCacheUpdate(Void ... params) {
        int unread = 0;
        CacheUpdatedEvent result = null;

        try {
            String query = new SQLBuilder().select(new String[] {"_id"}).from("requests").and("msgNew > 0").build();
            SQLiteDatabase db = DataBaseManager.getInstance().getDatabase();
            Cursor cursor = db.rawQuery(query, null);
            int totalUnseen;

            if(cursor == null || !cursor.moveToFirst()) {
                totalUnseen = 0;
            } else {
                totalUnseen = cursor.getCount();
                cursor.close();
            }

            this$0.getSettings().setHomeNewIndicator(totalUnseen);
            query = new SQLBuilder().select(new String[] {"SUM(msgNew) AS unread"}).from("requests").build();
            cursor = db.rawQuery(query, null);

            if(cursor != null && cursor.moveToFirst()) {
                unread = cursor.getInt(0);
                cursor.close();
            }

            ShortcutBadger.with(CheckMateApp.context).count(unread);
            result = new CacheUpdatedEvent(totalUnseen);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    protected void postCacheUpdate(CacheUpdatedEvent result) {
        if(result != null) {
            EventBus.getDefault().post(result);
        }

    }
}
