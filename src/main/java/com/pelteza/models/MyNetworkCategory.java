/*
 * Plain data holder for a category with title, language, image and two counts.
 */
package com.pelteza.models;

public class MyNetworkCategory {

    public long id;
    public String title;
    public String lang;
    public String image;
    public int totalCount;
    public int count;

    public MyNetworkCategory() {
    }
}
