package com.lordanor.efi.Objects;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

/**
 * One address-book contact with its phones and emails, as MContacts gathers them row by row, and
 * whether the user has added it to the linked contacts.
 */
public class AddressBookContact {
    private long id;
    private String name;
    private ArrayList<String> phones = new ArrayList<>();
    private ArrayList<String> emails = new ArrayList<>();
    private boolean isAdded = false;

    public AddressBookContact(Context context, long id, String name, Resources res) {
        this.id = id;
        this.name = name;
    }

    public void addPhone(int type, String number) {
        phones.add(number);
    }

    public void addEmail(int type, String address) {
        emails.add(address);
    }

    public long GetId() {
        return id;
    }

    public String GetName() {
        return name;
    }

    /**
     * The first phone, which is matched against and saved; "" when the contact has none.
     */
    public String GetNumber() {
        return phones.isEmpty() ? "" : phones.get(0);
    }

    /**
     * The contact's name when one of its phones is the given number, else null.
     */
    public String GetNameByNumber(String number) {
        return phones.contains(number) ? name : null;
    }

    public boolean GetIsAdded() {
        return isAdded;
    }

    public void SetIsAdded(boolean added) {
        isAdded = added;
    }

    public void Clicked() {
        isAdded = !isAdded;
    }
}
