/*
 * Reads the device address book into per-contact objects and answers lookups over them. Init
 * queries the email and phone rows sorted by display name, creates one AddressBookContact when a
 * contact id first appears, and attaches each row's value to it. After each row the contact is
 * checked against the registered-user strings and flagged on a match. Init must run before the
 * lookups find anything, and it calls Ready at its end.
 */
package com.lordanor.efi.Objects

import android.provider.ContactsContract
import android.util.LongSparseArray

import java.util.LinkedList

class MContacts(internal var Context: android.content.Context, internal var Listener: ContactsEvents, internal var RegisteredUsers: ArrayList<String>)
{
    /**
     * Keeps contacts in first-seen order, which follows the display-name sort; array holds the
     * same objects keyed by contact id.
     */
    internal var list: MutableList<AddressBookContact> = LinkedList()
    internal var array: LongSparseArray<AddressBookContact> = LongSparseArray()

    interface ContactsEvents
    {
        fun Ready()
    }

    fun Init()
    {
        val projection = arrayOf(
            ContactsContract.CommonDataKinds.Contactables.MIMETYPE,
            ContactsContract.CommonDataKinds.Contactables.CONTACT_ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Contactables.DATA,
            ContactsContract.CommonDataKinds.Contactables.TYPE
        )

        // Both placeholders are filled from selectionArgs, so only email and phone rows come back.
        val selection = ContactsContract.CommonDataKinds.Contactables.MIMETYPE + " in (?, ?)"
        val selectionArgs = arrayOf(
            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
        )

        val sortBy = ContactsContract.Contacts.DISPLAY_NAME

        val cursor = Context.contentResolver.query(
            ContactsContract.CommonDataKinds.Contactables.CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            sortBy
        )

        val idx_mimetype = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.MIMETYPE)
        val idx_id = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.CONTACT_ID)
        val idx_name = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
        val idx_number = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DATA1)
        val idx_type = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.TYPE)


        var index = 0
        while (cursor.moveToNext())
        {
            val id = cursor.getLong(idx_id)
            // A contact with several values spans several rows, so later rows reuse the object
            // stored under its id instead of making a duplicate.
            var AbContact = array.get(id)
            if (AbContact == null)
            {
                AbContact = AddressBookContact(Context, id,
                    cursor.getString(idx_name), Context.getResources())
                array.put(id, AbContact)
                list.add(AbContact)
            }
            val type = cursor.getInt(idx_type)
            val number = cursor.getString(idx_number)
            val mimetype = cursor.getString(idx_mimetype)
            // Every non-email row is treated as a phone, which holds because the selection admits
            // only those two types.
            if (mimetype == ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE) {  AbContact.addEmail(type, number) }
            else { AbContact.addPhone(type, number) }

            // Runs after every row, so a contact is re-checked as values are added; a true flag is
            // never cleared here.
            CheckUser(AbContact)
            index ++
        }
        // Notify the listener once every row has been read
        if (index >= cursor.count)
        {
            // With zero rows, index 0 equals count 0, so Ready still fires.
            Listener.Ready()
        }
        cursor.close()
    }
    fun GetList(): LongSparseArray<AddressBookContact>
    {
        // Returns the live array, not a copy.
        return array
    }

    fun FindUser(user: String): AddressBookContact?
    {
        val items = array.size()
        for (i in 0 until items)
        {
            val contact = array.get(array.keyAt(i))
            // Only the stored name is trimmed, so the argument must match exactly; the first match
            // in ascending id order wins.
            if (contact.GetName().trim() == user)
            {
                return contact
            }
        }
        return null
    }

    fun GetNameByNumberPhone(number: String): AddressBookContact?
    {
        val items = array.size()
        for (i in 0 until items)
        {
            val contact = array.get(array.keyAt(i))
            // Returns the first contact in ascending id order whose GetNameByNumber is non-null,
            // or null if none is.
            if (contact.GetNameByNumber(number) != null)
            {
                return contact
            }
        }
        return null
    }

    fun CheckUser(contact : AddressBookContact)
    {
        for (user in RegisteredUsers)
        {
            if (contact.GetNumber().equals(user))
            {
                contact.SetIsAdded(true)
            }
        }
    }
}
