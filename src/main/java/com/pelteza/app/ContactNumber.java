/*
 * Plain data holder for one phone contact entry: a contact id, display name, raw and normalized
 * number, an int type and a contact count, each exposed through an unchecked getter and setter.
 * The empty constructor leaves the strings null and the numbers zero until the setters are called.
 */
package com.pelteza.app;

public class ContactNumber {
    private long contactId;
    private String name;
    private String number;
    private String normalizedNumber;
    private int type;
    private int timesContacted;

    public ContactNumber() {
    }

    public long getContactId() {
        return this.contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return this.number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNormalizedNumber() {
        return this.normalizedNumber;
    }

    public void setNormalizedNumber(String normalizedNumber) {
        this.normalizedNumber = normalizedNumber;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTimesContacted() {
        return this.timesContacted;
    }

    public void setTimesContacted(int timesContacted) {
        this.timesContacted = timesContacted;
    }
}
