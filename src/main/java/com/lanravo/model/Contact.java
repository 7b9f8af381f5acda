package com.lanravo.model;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.util.List;

/**
 * A device contact handed to the React side (names, phone numbers, emails and the contact id).
 */
public class Contact {
    private String id;
    private String fullName;
    private String firstName;
    private String lastName;
    private String[] phoneNumbers;
    private String[] emails;

    private Contact() {
    }

    /**
     * @param fullName     display name, may be null
     * @param phoneNumbers the contact's numbers, null when it has none
     * @param emails       the contact's email addresses, null when it has none
     */
    public static Contact createContact(String fullName, String firstName, String lastName,
                                        String[] phoneNumbers, String[] emails, String id) {
        Contact contact = new Contact();
        contact.fullName = fullName;
        contact.firstName = firstName;
        contact.lastName = lastName;
        contact.phoneNumbers = phoneNumbers;
        contact.emails = emails;
        contact.id = id;
        return contact;
    }

    /**
     * The contacts as a React array of maps with the keys id, fullName, firstName, lastName,
     * phoneNumbers and emails (null where the contact has none).
     */
    public static WritableArray asWritableArray(List<Contact> contacts) {
        WritableArray array = Arguments.createArray();
        for (Contact contact : contacts) {
            array.pushMap(contact.asWritableMap());
        }
        return array;
    }

    private WritableMap asWritableMap() {
        WritableMap map = Arguments.createMap();
        map.putString("id", id);
        map.putString("fullName", fullName);
        map.putString("firstName", firstName);
        map.putString("lastName", lastName);
        map.putArray("phoneNumbers", toWritableArray(phoneNumbers));
        map.putArray("emails", toWritableArray(emails));
        return map;
    }

    /**
     * The strings as a React array, or null (a null value in the map) when there are none.
     */
    private static WritableArray toWritableArray(String[] values) {
        if (values == null) {
            return null;
        }
        WritableArray array = Arguments.createArray();
        for (String value : values) {
            array.pushString(value);
        }
        return array;
    }
}
