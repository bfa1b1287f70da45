// Stand-in for the AppsFlyer SDK's com.appsflyer.AttributionIDNotReady (not served by any registry):
// thrown when no conversion data has been kept yet.
package com.appsflyer;

public class AttributionIDNotReady extends Exception {
}
