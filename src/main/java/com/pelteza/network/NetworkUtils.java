/*
 * Classifies the active network as wifi, mobile or none and returns it as an integer.
 * getConnectionTypeCode wraps getConnectionType so that the value saved to preferences stays 1, 2
 * or 0.
 */
package com.pelteza.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	public static int CONNECTION_WIFI = 1;
	public static int CONNECTION_MOBILE = 2;
	public static int CONNECTION_NONE = 0;
	
	public static int getConnectionType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as none, and other transport
        // types such as ethernet also fall to none.
        if (networkInfo != null && networkInfo.isConnected()) {
        	if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
        		return CONNECTION_WIFI;
        	}
        	else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
        		return CONNECTION_MOBILE;
        	}
        	else {
        		return CONNECTION_NONE;
        	}
        }
        else {
        	return CONNECTION_NONE;
        }
	}
	
	// Maps the current connection type to the fixed codes stored in preferences
	public static int getConnectionTypeCode(Context context) {
		// The fixed literals keep the stored codes stable even if these public, non-final fields
		// are reassigned.
		int conn = getConnectionType(context);
		if (conn == CONNECTION_WIFI) {
			return 1;
		}
		else if (conn == CONNECTION_MOBILE) {
			return 2;
		}
		else if (conn == CONNECTION_NONE){
			return 0;
		}
		
		else {
			return 0;
			}
		}
}
