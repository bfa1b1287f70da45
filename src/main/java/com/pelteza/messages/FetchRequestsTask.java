/*
 * Loads the active requests from RequestsRepository on a background thread and passes them to the
 * owning fragment on the UI thread. The result is delivered only while the fragment is attached to
 * an activity. Any exception thrown while the fragment handles it is printed, not propagated.
 */
package com.pelteza.messages;

import android.os.AsyncTask;

import com.pelteza.data.RequestsRepository;
import com.pelteza.models.DetailsRequest;

import java.util.List;

class FetchRequestsTask extends AsyncTask<Void, Void, List<DetailsRequest>> {
    final MessagesAllFragment fragment;

    FetchRequestsTask(MessagesAllFragment f) {
        fragment = f;
    }

    @Override
    protected List<DetailsRequest> doInBackground(Void[] vavoids) {
        return fetchRequests(vavoids);
    }

    @Override
    protected void onPostExecute(List<DetailsRequest> requests) {
        onFetchComplete(requests);
    }

    protected List<DetailsRequest> fetchRequests(Void... params) {
        List<DetailsRequest> requests = RequestsRepository.getActiveRequests();

        return requests;
    }

    protected void onFetchComplete(List<DetailsRequest> requests) {
        try {
            // getActivity() returns null after the fragment detaches, so the result is dropped
            // rather than applied to a detached fragment.
            if (fragment.getActivity() != null) {
                fragment.onRequestsFetched(requests);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
