/*
 * Loads five Roboto fonts from assets once at startup and hands them out by integer code, either
 * directly or by walking a view tree and setting the font on each TextView. It also caches the
 * telephony device ID and a local IP address on first request. It answers queries about roaming,
 * connectivity, active network type, screen size, default locale and the package version name. The
 * font helpers rely on onCreate having run first, because the typeface fields stay null until
 * then.
 */
package com.pelteza.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BaseApplication extends MultiDexApplication {
    private String deviceId;
    private String ipAddress;

    private double offsetX = 0;
    private double offsetY = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        AssetManager assetManager = getAssets();
        // Each font is created once here so that every caller shares the same instances;
        // getTypeface and applyTypefaceWithStyle return null if they are called before this point.
        lightTypeface = Typeface.createFromAsset(assetManager, "Roboto-Light.ttf");
        boldTypeface = Typeface.createFromAsset(assetManager, "Roboto-Bold.ttf");
        regularTypeface = Typeface.createFromAsset(assetManager, "Roboto-Regular.ttf");
        mediumTypeface = Typeface.createFromAsset(assetManager, "Roboto-Medium.ttf");
        thinTypeface = Typeface.createFromAsset(assetManager, "Roboto-Thin.ttf");
    }

    private Typeface lightTypeface;
    private Typeface boldTypeface;
    private Typeface regularTypeface;
    private Typeface mediumTypeface;
    private Typeface thinTypeface;
    /**
     * Codes map 0 to light, 1 to medium, 2 to bold and 3 to regular. Any other code, including 5,
     * falls back to medium, unlike applyTypefaceWithStyle, where 5 means thin and unknown codes
     * mean regular.
     */
    public Typeface getTypeface(int itemType) {
        switch (itemType) {
            case 0:
                return lightTypeface;
            case 1:
                return mediumTypeface;
            case 2:
                return boldTypeface;
            case 3:
                return regularTypeface;
            default:
                return mediumTypeface;
        }
    }

    public void applyTypeface(View v, int itemType) {
        // Style 0 is Typeface.NORMAL, so the font is applied without bold or italic.
        applyTypefaceWithStyle(v, itemType, 0);
    }

    public void applyTypefaceWithStyle(View v, int itemType, int style) {
        // Recurses depth-first through every nested group. Views that are neither a ViewGroup nor
        // a TextView are left untouched, while TextView subclasses such as Button and EditText are
        // styled.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                applyTypefaceWithStyle(g.getChildAt(i), itemType, style);
            }
        } else if (v instanceof TextView) {
            // This default covers codes that no case matches, such as 4 or 6, which end up
            // regular.
            Typeface typeface = regularTypeface;
            switch (itemType) {
                case 0:
                    typeface = lightTypeface;
                    break;
                case 1:
                    typeface = mediumTypeface;
                    break;
                case 2:
                    typeface = boldTypeface;
                    break;
                case 3:
                    typeface = regularTypeface;
                    break;
                case 5:
                    typeface = thinTypeface;
                    break;
            }
            ((TextView) v).setTypeface(typeface, style);
        }
    }
    public String getTelephonyDeviceId() {
        // The ID is fetched once and then cached; a null result is not cached, so the
        // TelephonyManager is queried again on the next call.
        if (deviceId == null) {
            final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        }
        return deviceId;
    }

    @SuppressLint("DefaultLocale")
    public static String findIpAddress(boolean useIpv4) {
        String ipAddressFound;
        try {
            // Interfaces and addresses are scanned in enumeration order, and the first
            // non-loopback address of the requested family wins, so the result depends on the
            // order the platform lists them.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addresses = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addresses) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = !addr.isLoopbackAddress() && addr instanceof Inet4Address;
                        if (useIpv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                // IPv6 addresses can carry a zone suffix after '%', so
                                // "FE80::1%WLAN0" is returned as "FE80::1"; the text was already
                                // uppercased above.
                                int delim = sAddr.indexOf('%');
                                return delim<0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
            // An empty string means no match was found, as it does after any exception, so callers
            // test the length rather than null.
            ipAddressFound = "";
        } catch (Exception ex) {
            ex.printStackTrace();
            ipAddressFound = "";
        }
        return ipAddressFound;
    }
    public String getIpAddress() {
        if (ipAddress == null) {
            // IPv4 is preferred, and IPv6 is tried only when no IPv4 address exists. An empty
            // result is still cached, so neither lookup repeats on later calls.
            ipAddress = findIpAddress(true);
            if (ipAddress.length() == 0) {
                ipAddress = findIpAddress(false);
            }
        }
        return ipAddress;
    }
    public boolean isNetworkRoaming2() {

        boolean isRoaming = false;


        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.isNetworkRoaming()) {
            isRoaming = true;
        }


        return isRoaming;

    }

    public String getActiveNetworkTypeName(){
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // "UNKNOWN" is returned when there is no active network; otherwise the platform's type
        // name, such as "WIFI", is returned.
        String netType = "UNKNOWN";
        if (ni != null)
            netType =  ni.getTypeName();
        return netType;
    }
    public double getOffsetX() {
        return offsetX;
    }

    public double getOffsetY() {
        return offsetY;
    }

    public int getScreenWidth() {
        // The metrics are read on every call rather than cached, so the values follow the current
        // resource configuration.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return displayMetrics.widthPixels;
    }
    public int getScreenHeight() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return displayMetrics.heightPixels;
    }

    public Locale getLocale() {
        return Locale.getDefault();
    }

    public boolean isNetworkConnected()
    {
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null)
        {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                // Returns true as soon as any network reports CONNECTED, and false when the
                // service or the array is null.
                for (int x = 0; x < info.length; x++)
                {
                    if (info[x].getState() == NetworkInfo.State.CONNECTED)
                    {
                        connected = true;
                        break;
                    }
                }
            }
        }
        return connected;
    }

    public String getVersionName() {
        String version = null;
        try {
            version = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup uses the app's own package name, and a failure is rethrown unchecked so
            // that callers need no checked handling.
            throw new RuntimeException(e);
        }
        return version;
    }
}
