/*
 * Background task that obtains an instance-ID token, saves it in the private preferences file and,
 * when an auth token is stored, sends it to the API. A failed call, or a reply whose success flag
 * is not 1, schedules another one-off attempt through GCMUtils using the interval read from
 * preferences. An exception while getting the token instead asks the network manager to reschedule
 * this task.
 */
package com.pelteza.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.UpdateGCMIdResponse;
import com.pelteza.app.CheckMateApp;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.google.android.gms.iid.InstanceID;

public class GCMRetryService extends GcmTaskService {

    @Override
    public int onRunTask(TaskParams taskParams) {

        final SharedPreferences prefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);

        try {

            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);


            Log.v("GCM", "token received");

            // The default window is 15 * 60 = 900 seconds; nothing here updates the stored value,
            // so each retry uses the same window.
            final int nextInterval = prefs.getInt("gcmNextAttemptInterval", 15 * 60);

            // A null token ends the task as a success without saving, sending or scheduling
            // anything.
            if (token != null) {
                // commit writes synchronously, so the token is on disk before the API call starts.
                prefs.edit().putString("gcm_token", token).commit();

                scheduleRetry(prefs, token, nextInterval);
            }
        } catch (Exception e) {
            // Returning RESULT_RESCHEDULE lets the network manager retry this task itself rather
            // than going through the alarm path.
            e.printStackTrace();
            return GcmNetworkManager.RESULT_RESCHEDULE;
        }

        // Success is returned as soon as the call is issued; its outcome arrives later through the
        // callback.
        return GcmNetworkManager.RESULT_SUCCESS;
    }

    private void scheduleRetry(SharedPreferences prefs, String token, final int interval) {
        final String authToken = prefs.getString("authToken", null);
        // Without an auth token nothing is sent and no retry is scheduled, though the token stays
        // saved.
        if (authToken != null) {
            CheckMateApp.getInstance().getApiInterface().updateGcmId(token, new BaseCallback<UpdateGCMIdResponse>() {
                @Override
                public void onResult(UpdateGCMIdResponse result) {
                    if (result.success != 1) {
                        GCMUtils.scheduleRetryAlarm(getApplicationContext(), interval);
                    }
                }

                @Override
                public void onError(ApiError error) {
                    GCMUtils.scheduleRetryAlarm(getApplicationContext(), interval);
                }
            });
        }
    }
}
