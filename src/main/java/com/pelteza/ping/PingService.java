/*
 * Runs the periodic ping task. It removes expired requests together with their messages and push
 * messages, then notifies subscribers through an UpdateEvent. It then refreshes the app's global
 * presenter and the notifications, and recomputes the unread counts for the home indicator and the
 * launcher badge. Errors are printed and swallowed, and the task returns 0 in every case. When the
 * task service reinitializes its tasks, the daily ping is scheduled again.
 */
package com.pelteza.ping;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelteza.app.CheckMateApp;
import com.pelteza.background.BaseBackgroundTaskImpl;
import com.pelteza.data.DataBaseManager;
import com.pelteza.data.RequestsRepository;
import com.pelteza.data.SQLBuilder;
import com.pelteza.events.UpdateEvent;
import com.pelteza.gcm.PushUtils;
import com.pelteza.models.Message;
import com.pelteza.models.PushMessage;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

import de.greenrobot.event.EventBus;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class PingService extends GcmTaskService {

    @Override
    public int onRunTask(TaskParams taskParams) {
        try {
            DataBaseManager manager = DataBaseManager.getOrCreate(this);
            SQLiteDatabase db = manager.getDatabase();
            SharedPreferences prefs = getSharedPreferences("preferences",
                    Context.MODE_PRIVATE);

            //Delete all expired requests
            List<Long> results = RequestsRepository.getExpiredRequestIds(db);
            // The event is posted only when at least one request was deleted, so a run with
            // nothing expired posts nothing.
            if (results != null && results.size() > 0) {
                RequestsRepository.deleteRequests(results, db);
                // Messages and push messages are removed for each request id after the requests
                // themselves are deleted.
                for (int i = 0; i < results.size(); i++) {
                    Long requestId = results.get(i);
                    Message.deleteByRequestId(db, requestId);
                    PushMessage.deleteByRequestId(requestId, db);
                }

                EventBus.getDefault().post(new UpdateEvent());
            }

            CheckMateApp app = CheckMateApp.getInstance();
            app.getGlobalPresenter().refresh();

            PushUtils.refreshNotifications(this, db);
            updateBadge(prefs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned whether or not the work above threw an exception.
        return 0;
    }

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
        // Reschedules the daily ping through BaseBackgroundTaskImpl after the base class has
        // initialized.
        BaseBackgroundTaskImpl task = new BaseBackgroundTaskImpl((CheckMateApp) getApplication());
        task.scheduleDailyPing(this, false);
    }

    private void updateBadge(SharedPreferences prefs) {
        try {
            SQLBuilder builder = new SQLBuilder();
            // Selects only requests that have unread messages, so each row is one chat with
            // something new.
            String query = builder.select(new String[]{"_id", "msgNew"}).from("requests")
                    .and("msgNew > 0").build();

            DataBaseManager manager = DataBaseManager.getInstance();
            Cursor cursor = manager.getDatabase().rawQuery(query, null);
            int newChats = 0;
            int newMessagesCount = 0;
            // With rows whose msgNew values are 2 and 3, newChats becomes 2 and newMessagesCount
            // becomes 5; with no rows, both stay 0.
            if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                newChats = cursor.getCount();
                int columnIndex = cursor.getColumnIndex("msgNew");
                while (!cursor.isAfterLast()) {
                    newMessagesCount += cursor.getInt(columnIndex);
                    cursor.moveToNext();
                }
                cursor.close();
            } else if (cursor != null) {
                // The cursor is closed in both branches, including when it has no rows.
                cursor.close();
            }

            // commit writes the number of chats with unread messages synchronously, before the
            // badge is updated.
            prefs.edit().putInt("home_new_indicator", newChats).commit();

            // The launcher badge shows the total number of unread messages, not the number of
            // chats.
            ShortcutBadger.with(getApplicationContext()).count(newMessagesCount);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
