/*
 * Fetches a GCM token, stores it, sends it to the server and then sends a local
 * "registrationComplete" broadcast. IntentService runs onHandleIntent on a worker thread, so the
 * blocking token call stays off the main thread. If fetching throws, a one-off GcmNetworkManager
 * task for GCMRetryService is scheduled, with a window that doubles after each failure. A failed
 * or rejected server update instead goes through GCMUtils.scheduleRetryAlarm.
 */
package com.pelteza.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.pelteza.api.BaseCallback;
import com.pelteza.api.error.ApiError;
import com.pelteza.api.response.UpdateGCMIdResponse;
import com.pelteza.app.CheckMateApp;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.iid.InstanceID;

/**
 * Service gets GCM token and sends it to server
 */
public class RegistrationIntentService extends IntentService {

    /**
     * The name is used for the service's worker thread.
     */
    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        registerGcmToken();
    }


    /**
     * Gets GCM token and sends it to server
     */
    private void registerGcmToken() {
        SharedPreferences sharedPreferences = getSharedPreferences("preferences",
                MODE_PRIVATE);

        String token;
        String authorizedEntity = "YOUR_GCM_SENDER_ID";
        String scope = "GCM";

        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks while it contacts the network, which is fine on this worker thread.
            token = instanceID.getToken(authorizedEntity, scope, null);

            if (token != null) {

                // Storing a token also clears retry_interval, so the next failure starts the
                // backoff again from 300 seconds.
                sharedPreferences.edit().putString("gcm_token", token).remove("retry_interval").commit();

                // This value is read as an int with a default of 900 and passed unchanged to the
                // retry alarm.
                int gcmNextAttemptInterval = sharedPreferences.getInt("gcmNextAttemptInterval", 900);

                AppsFlyerLib.getInstance().b(getApplicationContext(), token);

                sendTokenToServer(token, gcmNextAttemptInterval);
            }

            // The broadcast is sent even when the token is null, so receivers cannot take it as
            // proof that a token was stored.
            Intent registrationComplete = new Intent("registrationComplete");
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);

        } catch (Exception e) {
            e.printStackTrace();

            // Only a thrown exception leads to a retry here; a null token does not.
            scheduleRetry(sharedPreferences);
        }
    }


    private void scheduleRetry(SharedPreferences sharedPreferences) {
        // schedule retry of the registration, doubling the interval each time
        try {
            // GcmNetworkManager windows are given in seconds. The first failure gets a window of
            // 300 to 600 seconds and stores 600, and the next gets 600 to 1200 and stores 1200.
            long retryInterval = sharedPreferences.getLong("retry_interval", 5 * 60);
            GcmNetworkManager networkManager = GcmNetworkManager.getInstance(this);
            // Cancelling earlier tasks for the retry service keeps just one retry pending at a
            // time.
            networkManager.cancelAllTasks(GCMRetryService.class);
            OneoffTask task = new OneoffTask.Builder()
                    .setService(GCMRetryService.class)
                    .setExecutionWindow(retryInterval, retryInterval * 2)
                    .setTag("GCM_REGISTER_RETRY")
                    .setRequiredNetwork(0)
                    .build();
            networkManager.schedule(task);
            // The stored interval doubles on every failure, and this code sets no upper limit.
            sharedPreferences.edit().putLong("retry_interval",
                    retryInterval * 2).apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends GCM token to server
     *
     * @param token                  Token to send
     * @param gcmNextAttemptInterval Interval for the retry if sending fails
     */
    private void sendTokenToServer(final String token, final int gcmNextAttemptInterval) {
        Log.v("GCMRegistration", "Sending GCM token to server");
        // The outcome arrives through the callback after this method has returned.
        CheckMateApp.getInstance().getApiInterface().updateGcmId(token, new BaseCallback<UpdateGCMIdResponse>() {
            @Override
            public void onResult(UpdateGCMIdResponse updateGCMIdResponse) {
                // Any success value other than 1 is treated as a rejection and schedules a retry,
                // just like an API error does.
                if (updateGCMIdResponse.success != 1) {
                    GCMUtils.scheduleRetryAlarm(getApplicationContext(), gcmNextAttemptInterval);
                }
            }

            @Override
            public void onError(ApiError apiError) {
                GCMUtils.scheduleRetryAlarm(getApplicationContext(), gcmNextAttemptInterval);
            }
        });
    }
}
