/*
 * Looks up the ids of expired requests in the given database on a background thread and deletes
 * those requests. It then hands the ids to the optional listener on the UI thread. The listener
 * receives null when an exception was thrown. It also receives whatever the repository returned
 * when nothing was deleted.
 */
package com.pelteza.messages;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.pelteza.data.RequestsRepository;

import java.util.List;

public class ExpiredChecker extends AsyncTask<Void, Void, List<Long>> {
    private SQLiteDatabase database;
    private CheckListener listener;

    public ExpiredChecker(SQLiteDatabase database, CheckListener listener) {
        this.database = database;
        this.listener = listener;
    }

    @Override
    protected List<Long> doInBackground(Void[] objects) {
        return findExpiredRequests(objects);
    }

    @Override
    protected void onPostExecute(List<Long> ids) {
        notifyListener(ids);
    }

    /**
     * Deletion runs only for a non-null, non-empty list. If the lookup or the deletion throws,
     * null is returned, even when ids had already been found.
     */
    protected List<Long> findExpiredRequests(Void... objects) {
        List<Long> requests = null;

        try {
            requests = RequestsRepository.getExpiredRequestIds(database);
            if (requests != null && requests.size() > 0) {
                Log.e("ExpiredChecker", "Found expired requests: " + requests.size());
                RequestsRepository.deleteRequests(requests, database);
            }
        } catch (Exception e) {
            e.printStackTrace();
            requests = null;
        }
        return requests;
    }

    /**
     * Called from onPostExecute, so the listener runs on the UI thread. With no listener, the
     * result is dropped.
     */
    protected void notifyListener(List<Long> requestIds) {
        if (listener != null) {
            listener.onExpiredRequests(requestIds);
        }
    }

    public interface CheckListener {
        void onExpiredRequests(List<Long> ids);
    }
}
