/*
 * Plain data holder for a profession's language, image, keyword, title and category.
 */
package com.pelteza.models;

public class ReferredProfession {
    public String lang;

    public long imgId;

    public long id;

    public String keyword;

    public String title;

    public long categoryId;

}
