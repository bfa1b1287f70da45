// Stand-in for the AppsFlyer SDK's com.appsflyer.ConversionDataListener (not served by any registry),
// with the method names AppsFlyerLibClosure2 calls.
package com.appsflyer;

import java.util.Map;

public interface ConversionDataListener {
    void a(Map<String, String> conversionData);

    void a(String errorMessage);
}
