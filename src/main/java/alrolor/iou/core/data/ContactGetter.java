package alrolor.iou.core.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * Finds phone contacts by display name through the contacts provider.
 */
public class ContactGetter {

    private static final ContactGetter sInstance = new ContactGetter();

    private static final String[] PROJECTION = {
            ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};

    public static ContactGetter instance() {
        return sInstance;
    }

    /**
     * @return the contact whose display name is the given name, trimmed, or null.
     * @param ignoreCase compare the names ignoring case.
     */
    public SimpleContact lookup(ContentResolver cres, String name, boolean ignoreCase) {
        String selection = ContactsContract.Contacts.DISPLAY_NAME + " = ?"
                + (ignoreCase ? " COLLATE NOCASE" : "");
        // A null name throws here; only the argument is trimmed, not the stored names.
        Cursor c = cres.query(ContactsContract.Contacts.CONTENT_URI, PROJECTION, selection,
                new String[]{name.trim()}, null);
        // ContentResolver.query gives null when no provider answers the URI.
        if (c == null) {
            return null;
        }
        try {
            // With several contacts of that name, the first row returned wins.
            return c.moveToFirst() ? new SimpleContact(c.getLong(0), c.getString(1)) : null;
        } finally {
            c.close();
        }
    }
}
