/*
 * Builds the picker's contact list from one query on the contacts Data table. The query is limited
 * to name, email and phone rows, and those rows are folded into one Glossary per contact id.
 * Contacts left without a name are dropped, and the rest are sorted case-insensitively by name.
 * They are then appended to the shared static glossaries, and that same list is returned.
 */
package com.app.posterity.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device contacts (needs READ_CONTACTS). Runs off the main thread.
 */
public class ContactsProvider {

    /**
     * Contacts of the last load; the picker clears it before loading again.
     */
    public static List<Glossary> glossaries = new ArrayList<>();

    /**
     * Loads every contact with its structured name, first email and first phone number, sorted
     * by name, into glossaries and returns that list.
     */
    public static List<Glossary> load(Context context) {
        ContentResolver resolver = context.getContentResolver();
        String[] projection = {
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        // The kind-specific columns share the Data table's generic columns, so a row's value means
        // something only for its own MIMETYPE. Each branch below therefore reads only its own
        // column.
        String selection = ContactsContract.Data.MIMETYPE + " IN (?, ?, ?)";
        String[] selectionArgs = {
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
        };

        // Keyed by contact id so that rows of the same contact, which arrive separately, land on
        // one Glossary.
        Map<Long, Glossary> byContact = new LinkedHashMap<>();
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null);
        // query can return null; then nothing is added and glossaries is returned as it was.
        if (cursor != null) {
            try {
                int idColumn = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);
                int typeColumn = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
                int displayColumn = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
                int givenColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
                int familyColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
                int emailColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
                int phoneColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                while (cursor.moveToNext()) {
                    long contactId = cursor.getLong(idColumn);
                    Glossary glossary = byContact.get(contactId);
                    if (glossary == null) {
                        glossary = new Glossary();
                        // The display name is a first guess for the name, used when the contact
                        // has no usable structured name row.
                        glossary.setFirstName(cursor.getString(displayColumn));
                        byContact.put(contactId, glossary);
                    }
                    String type = cursor.getString(typeColumn);
                    if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(type)) {
                        String given = cursor.getString(givenColumn);
                        String family = cursor.getString(familyColumn);
                        // A structured name overrides the display name only when it has a given or
                        // family part. For example, display "Dr. Ann Lee" with given "Ann" and
                        // family "Lee" becomes "Ann Lee".
                        if (!TextUtils.isEmpty(given) || !TextUtils.isEmpty(family)) {
                            glossary.setFirstName(given);
                            glossary.setLastName(family);
                        }
                    } else if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(type)) {
                        // Only the first email row the cursor returns is kept. A null address is
                        // stored as "" by Glossary, so a later row can still fill it.
                        if (TextUtils.isEmpty(glossary.getEmail()))
                            glossary.setEmail(cursor.getString(emailColumn));
                    } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(type)) {
                        if (TextUtils.isEmpty(glossary.getPhone()))
                            glossary.setPhone(cursor.getString(phoneColumn));
                    }
                }
            } finally {
                cursor.close();
            }
        }

        List<Glossary> contacts = new ArrayList<>();
        for (Glossary glossary : byContact.values()) {
            // A contact whose first and last names are both empty is left out, even if it has an
            // email or phone.
            if (!glossary.getName().isEmpty()) {
                contacts.add(glossary);
            }
        }
        // compareToIgnoreCase puts "ann Lee" and "Ann Lee" together and orders "bob" after "Ann".
        Collections.sort(contacts, new Comparator<Glossary>() {
            @Override
            public int compare(Glossary a, Glossary b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        // This appends rather than replaces, so the returned list also holds whatever glossaries
        // contained before the call.
        glossaries.addAll(contacts);
        return glossaries;
    }
}
