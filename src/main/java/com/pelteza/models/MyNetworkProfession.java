/*
 * Plain data holder for a profession entry; title and keyword default to empty strings rather than
 * null.
 */
package com.pelteza.models;

public class MyNetworkProfession {

    public long id;
    public long fieldId;
    public long imgId;
    public String title = "";
    public int count;
    public String keyword = "";

    public MyNetworkProfession() {
    }
}
