/*
 * Declares an empty public class in the home package, with no state or behaviour.
 */
package com.pelteza.home;

public class HomeResults {

}
