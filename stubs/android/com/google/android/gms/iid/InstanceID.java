// Stand-in for Google Play services iid's com.google.android.gms.iid.InstanceID (not served by any
// registry): the instance id and its tokens are made locally and kept in the app's
// SharedPreferences; nothing is asked of any server.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static InstanceID instance;

    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("instance_id", Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            instance = new InstanceID(context);
        }
        return instance;
    }

    /** The instance id, made on first use. */
    public synchronized String b() {
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }

    /** A token for the sender and scope, made from the instance id; the same until the id changes. */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        return b() + ":" + authorizedEntity + ":" + scope;
    }
}
