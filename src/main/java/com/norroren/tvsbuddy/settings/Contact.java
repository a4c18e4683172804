package com.norroren.tvsbuddy.settings;

/**
 * One important contact: a phone number and the name it is shown under.
 */
public class Contact {

    private final String phoneNumber;
    private final String displayName;

    public Contact(String number, String name) {
        this.phoneNumber = number;
        this.displayName = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getDisplayName() {
        return displayName;
    }
}
