/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelteza.people;

public class PeopleConnectionsPresenter {
}
