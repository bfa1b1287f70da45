// Stand-in for the AppsFlyer SDK's com.appsflyer.AppsFlyerConversionListener (not served by any
// registry), with the method names the first-commit com/appsflyer files use.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    /** Conversion data of the install arrived. */
    void a(Map<String, String> conversionData);

    /** Getting the conversion data failed. */
    void a(String errorMessage);

    /** Attribution data of an app open arrived. */
    void b(Map<String, String> attributionData);
}
