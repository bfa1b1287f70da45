/*
 * Runs the top-people selection off the main thread on the first result set it is given, saves the
 * chosen people through CloudPeopleRepository, then tells the listener on the main thread that the
 * work is done. A result set without results or any exception yields null, but the listener is
 * called in every case.
 */
package com.pelteza.people;

import android.content.Context;
import android.os.AsyncTask;

import com.pelteza.data.DataBaseManager;
import com.pelteza.models.CloudPeopleItem;
import com.pelteza.models.CloudPeopleResults;

import java.lang.ref.WeakReference;
import java.util.List;

public class PreparePeopleTopTask extends AsyncTask<CloudPeopleResults, Void, List<CloudPeopleItem>> {
    private PreparePeopleTopTask.OnPeopleTopPreparedListener listener;
    /**
     * Held weakly so a pending task does not keep the context alive; get() returns null once it
     * has been collected.
     */
    private WeakReference<Context> contextRef;

    public PreparePeopleTopTask(Context context, PreparePeopleTopTask.OnPeopleTopPreparedListener listener) {
        contextRef = new WeakReference<Context>(context);
        this.listener = listener;
    }

    @Override
    protected List<CloudPeopleItem> doInBackground(CloudPeopleResults... results) {
        // Only the first argument is used.
        CloudPeopleResults items = results[0];
        if (!items.hasResults()) {
            return null;
        }

        List<CloudPeopleItem> topPeople = null;
        // Selection and saving share one try, so a failure in either discards the list.
        try {
            topPeople = PeopleTopUtils.selectTopPeople(contextRef.get(), items.items);
            CloudPeopleRepository.saveTopPeople(DataBaseManager.getInstance().getDatabase(), topPeople);
        } catch (Exception e) {
            e.printStackTrace();
            topPeople = null;
        }
        return topPeople;
    }

    @Override
    protected void onPostExecute(List<CloudPeopleItem> cloudPeopleItems) {
        deliverResult(cloudPeopleItems);
    }

    /**
     * Only signals completion; the list itself is not passed to the listener.
     */
    protected void deliverResult(List<CloudPeopleItem> topPeopleItems) {
        if (listener != null) {
            listener.onPeopleTopPrepared();
        }
    }

    public interface OnPeopleTopPreparedListener {
        void onPeopleTopPrepared();
    }
}
