/*
 * On each network broadcast, works out the current connection code, saves it in the private
 * "connection_prefs" store and posts a ConnectionTypeChangedEvent carrying that code and a roaming
 * flag. The code comes from NetworkUtils, so it is always 0, 1 or 2.
 */
package com.pelteza.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.pelteza.events.ConnectionTypeChangedEvent;

import de.greenrobot.event.EventBus;

public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences connectionPrefs = context.getSharedPreferences("connection_prefs", Context.MODE_PRIVATE);
        int oldConnectionType = connectionPrefs.getInt("connection_type", -1); // -1 = connection type hasn't been set yet
        int connectionType = NetworkUtils.getConnectionTypeCode(context);
        Log.v("NetworkChangeReceiver", "Current connection type: " + connectionType);
        
        // commit() writes synchronously, so the new code is stored before the event goes out, and
        // the next broadcast reads it as the old value.
        connectionPrefs.edit().putInt("connection_type", connectionType).commit();
        

		if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
        }
        else if (!intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")) {
        }
		

        NetworkInfo active = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Roaming is sent as 1 or 0, and with no active network it is 0; for example, a connected
        // wifi network that is not roaming gives the pair (1, 0).
        EventBus.getDefault().post(new ConnectionTypeChangedEvent(connectionType, active != null && active.isRoaming() ? 1 : 0));
    }

}
