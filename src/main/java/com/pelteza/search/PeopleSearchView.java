/*
 * The people search's current query. AppGlobalPresenter hands a people-search answer on only when
 * it was made for this query, so answers to older queries are dropped.
 */
package com.pelteza.search;

public class PeopleSearchView {

    public static String searchString = "";
}
