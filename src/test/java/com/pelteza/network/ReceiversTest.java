/*
 * Checks that system broadcasts reach the app's receivers and what they leave behind. The first
 * test registers itself on the default EventBus, switches the shadow ConnectivityManager's active
 * network between broadcasts, and idles the main looper after each batch so the receivers run
 * before the next change; it then checks the posted events in arrival order and the stored
 * connection type. The second test sends screen-off and screen-on broadcasts and checks the static
 * ScreenReceiver.screenOn flag and notification 0.
 */
package com.pelteza.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.pelteza.app.CheckMateApp;
import com.pelteza.app.ScreenReceiver;
import com.pelteza.events.AirplaneModeEvent;
import com.pelteza.events.ConnectionTypeChangedEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/** The system's connectivity, airplane-mode and screen broadcasts reach the app's receivers. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final CheckMateApp app = CheckMateApp.getInstance();
    /**
     * Filled by the onEvent methods below, in the order EventBus delivers events, so a list index
     * identifies the broadcast that caused each event.
     */
    private final List<Object> events = new ArrayList<>();

    public void onEvent(ConnectionTypeChangedEvent event) {
        events.add(event);
    }

    public void onEvent(AirplaneModeEvent event) {
        events.add(event);
    }

    @After
    public void tearDown() {
        // The default bus and ScreenReceiver.screenOn are process-wide statics, so both are reset
        // here to keep one test's registration or screen state out of the next test.
        EventBus.getDefault().unregister(this);
        ScreenReceiver.screenOn = true;
    }

    @Test
    public void connectionAndAirplaneModeChangesArePosted() {
        EventBus.getDefault().register(this);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling here delivers the offline broadcast while the active network is still null;
        // otherwise the receiver would read the Wi-Fi info set next.
        shadowOf(Looper.getMainLooper()).idle();

        // the connection is back (Wi-Fi): pending sends may go (connected, and not from another network)
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Sent after the Wi-Fi broadcast and before the roaming one, so events are indexed 0
        // offline, 1 Wi-Fi, 2 airplane mode, 3 roaming.
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        shadowOf(Looper.getMainLooper()).idle();
        // then a mobile network abroad: roaming, not Wi-Fi
        NetworkInfo abroad = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        abroad.setRoaming(true);
        shadowOf(cm).setActiveNetworkInfo(abroad);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, events.size());
        assertFalse(((ConnectionTypeChangedEvent) events.get(0)).isConnected());
        assertTrue(((ConnectionTypeChangedEvent) events.get(1)).isConnectedNotRoaming());
        assertTrue(((ConnectionTypeChangedEvent) events.get(1)).isWifi());
        assertTrue(((ConnectionTypeChangedEvent) events.get(3)).isRoaming());
        assertFalse(((ConnectionTypeChangedEvent) events.get(3)).isWifi());
        // The stored type reflects the last connectivity broadcast handled, the roaming mobile
        // network, not the earlier Wi-Fi one.
        assertEquals(NetworkUtils.CONNECTION_MOBILE,
                app.getSharedPreferences("connection_prefs", Context.MODE_PRIVATE).getInt("connection_type", -1));
        assertTrue(((AirplaneModeEvent) events.get(2)).enabled);
    }

    @Test
    public void screenOffAndOnAreKeptAndScreenOnClearsTheStatusNotification() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts notification 0 so the screen-on broadcast can be shown to cancel it.
        nm.notify(0, new Notification());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ScreenReceiver.screenOn);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ScreenReceiver.screenOn);
        assertNull(shadowOf(nm).getNotification(0));
    }
}
