/*
 * Deletes expired requests and their pushes off the main thread, then refreshes shown
 * notifications from what remains. doInBackground delegates to deleteExpiredPushes, and
 * onPostExecute passes the result to handleResult, an empty hook that subclasses can override.
 */
package com.pelteza.background;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.pelteza.data.DataBaseManager;
import com.pelteza.data.ProvidedNumbersRepository;
import com.pelteza.data.RequestsRepository;
import com.pelteza.gcm.PushUtils;
import com.pelteza.models.PushMessage;

import java.util.List;

public class RemoveExpiredPushTask extends AsyncTask<Void, Void, Integer> {
    private Context context;

    public RemoveExpiredPushTask(Context context) {
        this.context = context;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        return deleteExpiredPushes(params);
    }

    protected Integer deleteExpiredPushes(Void... params) {
        DataBaseManager dbManager = DataBaseManager.getOrCreate(context);
        SQLiteDatabase db = dbManager.getDatabase();

        List<Long> expiredIds = RequestsRepository.getExpiredRequestIds(db);
        // Each expired request's push messages are deleted by its id before the request rows are
        // removed.
        if (expiredIds != null && expiredIds.size() > 0) {
            for (int i = 0; i < expiredIds.size(); i++) {
                long id = expiredIds.get(i);
                PushMessage.deleteByRequestId(id, db);
            }
        }

        RequestsRepository.deleteRequests(expiredIds, db);
        ProvidedNumbersRepository.deleteRequests(db, expiredIds);

        // Runs after the deletes, so notifications are rebuilt from the rows that remain.
        PushUtils.refreshNotifications(context, db);

        // The result is a fixed 1 and does not count deleted rows.
        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
        handleResult(result);
    }

    protected void handleResult(Integer result) {}
}
