/*
 * Plain holder pairing a display title with a language value.
 */
package com.pelteza.models;

public class Lang {
    public String title;
    public String lang;

    public Lang() {
    }
}
