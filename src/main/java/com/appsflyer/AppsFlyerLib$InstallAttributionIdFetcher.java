/*
 * Install-data variant of the attribution fetcher: it supplies the install_data endpoint as the
 * base URL and implements both hooks by forwarding to AppsFlyerLib.j, while keeping a counter
 * under appsflyerConversionDataRequestRetries in the appsflyer-data preferences.
 */
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

class AppsFlyerLib$InstallAttributionIdFetcher extends AppsFlyerLib$AttributionIdFetcher {
    final AppsFlyerLib c;

    public AppsFlyerLib$InstallAttributionIdFetcher(AppsFlyerLib lib, Context context, String devKey, ScheduledExecutorService executor) {
        super(lib, context, devKey, executor);
        c = lib;
    }

    @Override
    public String a() {return "https://api.appsflyer.com/install_data/v3/";}

    @Override
    protected void a(Map<String, String> conversionData) {
        AppsFlyerLib.j.a(conversionData);
        ((Context) a.get()).getSharedPreferences("appsflyer-data", 0);
        // A successful delivery resets the counter to 0.
        AppsFlyerLib.access$6500(c, a.get(), "appsflyerConversionDataRequestRetries", 0);
    }

    @Override
    protected void a(String error, int responseCode) {
        AppsFlyerLib.j.a(error);
        // Only 4xx codes count; a 404 with a stored value of 2 writes 3, while 5xx and thrown
        // errors (code 0) leave it unchanged.
        if (responseCode >= 400 && responseCode < 500) {
            SharedPreferences pref = ((Context) a.get()).getSharedPreferences("appsflyer-data", 0);
            int retries = pref.getInt("appsflyerConversionDataRequestRetries", 0);
            AppsFlyerLib.access$6500(c, a.get(), "appsflyerConversionDataRequestRetries", retries + 1);
        }

    }
}
