/*
 * Declares no members; the keys in use are string literals in AppSettings.
 */
package com.pelteza.app;

public class AppSettingsKeys {

}
