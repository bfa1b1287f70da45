/*
 * Plain data holder pairing a profession id with a contact number.
 */
package com.pelteza.models;

public class RecommendedProfession {

    public long id;

    public String contactNumber;

}
