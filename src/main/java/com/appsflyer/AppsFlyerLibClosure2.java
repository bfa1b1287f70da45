/*
 * Adapter that forwards conversion data and error messages to the ConversionDataListener in field
 * a and ignores b(Map); a must be set before any callback arrives.
 */
package com.appsflyer;

import java.util.Map;

class AppsFlyerLibClosure2 implements AppsFlyerConversionListener {
    ConversionDataListener a;

    @Override
    public void a(Map<String, String> conversionData) {this.a.a(conversionData);}

    @Override
    public void a(String errorMessage) {this.a.a(errorMessage);}

    @Override
    public void b(Map<String, String> conversionData) {}
}
