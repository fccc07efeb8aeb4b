package alrolor.iou.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stand-in for Android's contacts provider, which Robolectric lacks: an in-memory SQLite table
 * of contacts (_id, display_name) that takes inserts and answers queries with their projection,
 * selection and order. Register it with
 * {@code Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY)}.
 */
public class ContactsProviderStub extends ContentProvider {

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE contacts (" + ContactsContract.Contacts._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ContactsContract.Contacts.DISPLAY_NAME + " TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return mDb.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts straight into contacts, which Android's provider refuses; there contacts are
        // built from raw contacts.
        return ContentUris.withAppendedId(uri, mDb.insert("contacts", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
