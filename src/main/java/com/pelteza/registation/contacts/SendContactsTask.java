package com.pelteza.registation.contacts;

import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.UpdateContactsResponse;
import com.pelteza.app.CheckMateApp;
import com.pelteza.app.PhoneResolver;
import com.pelteza.data.DataBaseManager;
import com.pelteza.models.AllProfessionsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone book and sends its numbers to the server (POST /account/contacts/update), then
 * reports to a ContactsListener or an OnContactsSentCallback. Unless forced, a phone book whose
 * CRC equals the one last sent (preference currentContactsCRC32) is not sent again and is reported
 * as sent, with no response.
 */
public class SendContactsTask {

    /** Told the number of contacts the server counted and the server's default professions. */
    public interface ContactsListener {
        void onSuccess(int totalContacts, List<AllProfessionsItem> professions);

        void onError(ApiError error);
    }

    /** Told the server's answer and the CRC of the phone book that was sent. */
    public interface OnContactsSentCallback {
        void onContactsSent(UpdateContactsResponse response, String crc32);

        void onContactsSendFailed(ApiError error);
    }

    private final ContactsListener listener;
    private final OnContactsSentCallback callback;
    private final CheckMateApp app;
    private String latitude;
    private String longitude;
    private boolean forceUpdate;

    public SendContactsTask(ContactsListener listener, CheckMateApp app) {
        this.listener = listener;
        this.callback = null;
        this.app = app;
    }

    public SendContactsTask(OnContactsSentCallback callback, CheckMateApp app) {
        this.listener = null;
        this.callback = callback;
        this.app = app;
    }

    public void setLocation(double latitude, double longitude) {
        this.latitude = String.valueOf(latitude);
        this.longitude = String.valueOf(longitude);
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void execute() {
        new AsyncTask<Void, Void, List<String>>() {
            String crc;

            @Override
            protected List<String> doInBackground(Void... params) {
                if (ContextCompat.checkSelfPermission(app, "android.permission.READ_CONTACTS") != 0) {
                    // no access to the phone book: an empty list under the last CRC sent
                    crc = app.getSettings().getStringOrNull("currentContactsCRC32");
                    return new ArrayList<>();
                }
                PhoneResolver resolver = new PhoneResolver();
                resolver.importPhoneContacts();
                crc = "" + PhoneResolver.getPhoneNamesCrc();
                List<String> phones = resolver.getValidPhones();
                return phones != null ? phones : new ArrayList<String>();
            }

            @Override
            protected void onPostExecute(List<String> phones) {
                send(phones, crc);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void send(List<String> phones, final String crc) {
        String lastCrc = app.getSettings().getStringOrNull("currentContactsCRC32");
        if (!forceUpdate && crc != null && crc.equals(lastCrc)) {
            deliverResult(null, crc);
            return;
        }
        String authToken = app.getSettings().getAuthToken();
        long userId = app.getSettings().getUserIdAsLong();
        app.getApiInterface().updateContacts(authToken, userId, longitude, latitude, TextUtils.join(",", phones),
                new BaseCallback<UpdateContactsResponse>() {
                    @Override
                    public void onResult(UpdateContactsResponse result) {
                        deliverResult(result, crc);
                    }

                    @Override
                    public void onError(ApiError error) {
                        if (listener != null) {
                            listener.onError(error);
                        }
                        if (callback != null) {
                            callback.onContactsSendFailed(error);
                        }
                    }
                });
    }

    private void deliverResult(UpdateContactsResponse response, String crc) {
        if (callback != null) {
            callback.onContactsSent(response, crc);
        }
        if (listener != null) {
            int total = response != null ? response.getTotalContacts() : 0;
            listener.onSuccess(total, response != null ? findProfessions(response.getDefaultProfessions()) : null);
        }
    }

    /** The stored professions with the given ids, or null when none is stored. */
    private static List<AllProfessionsItem> findProfessions(int[] ids) {
        if (ids == null || ids.length == 0) {
            return null;
        }
        List<Long> idList = new ArrayList<>();
        for (int id : ids) {
            idList.add((long) id);
        }
        LongSparseArray<AllProfessionsItem> found = AllProfessionsItem.findByIds(DataBaseManager.getInstance().getDatabase(), idList);
        if (found == null || found.size() == 0) {
            return null;
        }
        List<AllProfessionsItem> professions = new ArrayList<>();
        for (int i = 0; i < found.size(); i++) {
            professions.add(found.valueAt(i));
        }
        return professions;
    }
}
