/*
 * Creates and reads the app's SQLite database of debts (table items) and their payments (table
 * payments). SQLiteOpenHelper runs onCreate the first time the database file is opened, and every
 * read goes through getReadableDatabase. Each item query builds a selection and an ORDER BY
 * clause, then passes them to readItems, which maps columns by position into Item objects. Persons
 * are matched in Java on a lower-cased, trimmed contactname, so the per-person reads load every
 * row of a status and then filter or regroup them.
 */
package alrolor.iou.core.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * The app's database: debts ("items") and their payments.
 */
public class DBAdapter extends SQLiteOpenHelper {

    private static final String DB_NAME = "iou.db";
    /**
     * SQLiteOpenHelper calls onCreate only when no database of this name exists yet; if an
     * existing file has an older version, raising this value makes it call onUpgrade instead.
     */
    private static final int DB_VERSION = 1;

    public DBAdapter(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // direction: 1 their, 0 mine; status: 1 active, 2 history, 0 gone; dates in milliseconds.
        db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " contactname TEXT NOT NULL DEFAULT '', direction INTEGER NOT NULL,"
                + " type INTEGER NOT NULL DEFAULT 0, status INTEGER NOT NULL DEFAULT 1,"
                + " amount REAL NOT NULL, currency TEXT NOT NULL, due INTEGER)");
        // Each payment points to one debt through item_id, and readPayments selects a debt's
        // payments by that column.
        db.execSQL("CREATE TABLE payments (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " item_id INTEGER NOT NULL REFERENCES items(_id), amount REAL NOT NULL,"
                + " date INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Debts of one direction (1 their, 0 mine) and status, ordered by due date, by amount, else
     * by entry.
     */
    public ArrayList<Item> readItemsByDirection(int direction, int status, boolean byDue,
                                               boolean byAmount, boolean desc) {
        // The numbers are bound as strings, but the INTEGER affinity of these columns makes '1'
        // compare equal to 1.
        return readItems("direction = ? AND status = ?",
                new String[]{String.valueOf(direction), String.valueOf(status)},
                orderBy(byDue, byAmount, desc));
    }

    /**
     * All debts of one person with that status; names match lower-cased and trimmed.
     */
    public ArrayList<Item> readItemsByContact(String name, int status, boolean byDue,
                                             boolean byAmount, boolean desc) {
        // The SQL selects only by status, so the result keeps the SQL order; the person match
        // happens below, because the selection cannot apply personKey. Example: "ANN" keeps the
        // rows "Ann" and " ann " and drops "Bob".
        ArrayList<Item> items = readItems("status = ?", new String[]{String.valueOf(status)},
                orderBy(byDue, byAmount, desc));
        String key = personKey(name);
        // Removing through the iterator keeps the walk valid; calling remove on the list inside a
        // for-each loop would throw ConcurrentModificationException.
        for (Iterator<Item> it = items.iterator(); it.hasNext(); ) {
            if (!personKey(it.next().contactname).equals(key)) {
                it.remove();
            }
        }
        return items;
    }

    /**
     * All debts with that status, the rows of one person (lower-cased, trimmed name) together.
     */
    public ArrayList<Item> readItemsForPersons(int status) {
        // The rows arrive in entry order, and Collections.sort is stable, so each person's rows
        // keep that order. Example: Ann(1), bob(2), "ann "(3) becomes Ann(1), "ann "(3), bob(2).
        ArrayList<Item> items = readItems("status = ?", new String[]{String.valueOf(status)},
                "_id");
        Collections.sort(items, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                // A null contactname gets the key "", so such rows sort ahead of every named
                // person.
                return personKey(a.contactname).compareTo(personKey(b.contactname));
            }
        });
        return items;
    }

    /**
     * @return the debt with that id, or null.
     */
    public Item getItem(long id) {
        // _id is the primary key, so the list holds at most one row.
        ArrayList<Item> items = readItems("_id = ?", new String[]{String.valueOf(id)}, null);
        return items.isEmpty() ? null : items.get(0);
    }

    public ArrayList<Payment> readPayments(long itemId, boolean newestFirst) {
        // Both sort keys use the same direction, so payments on the same date come in entry order,
        // or in reverse entry order when newestFirst is set.
        String dir = newestFirst ? " DESC" : " ASC";
        Cursor c = getReadableDatabase().query("payments",
                new String[]{"_id", "item_id", "amount", "date"}, "item_id = ?",
                new String[]{String.valueOf(itemId)}, null, null, "date" + dir + ", _id" + dir);
        ArrayList<Payment> payments = new ArrayList<Payment>();
        try {
            while (c.moveToNext()) {
                Payment p = new Payment();
                p.id = c.getLong(0);
                p.itemId = c.getLong(1);
                p.amount = c.getDouble(2);
                p.date = c.getLong(3);
                payments.add(p);
            }
        } finally {
            c.close();
        }
        return payments;
    }

    private static String personKey(String name) {
        // Lower-casing happens before trimming and uses the default locale. A null name becomes
        // "", so it can be compared without a null check.
        return name == null ? "" : name.toLowerCase().trim();
    }

    private static String orderBy(boolean byDue, boolean byAmount, boolean desc) {
        String dir = desc ? " DESC" : " ASC";
        // The due date wins over the amount when both flags are set. Example: (true, true, false)
        // gives "due ASC, _id ASC", and (false, false, true) gives "_id DESC". _id always comes
        // last to break ties.
        return (byDue ? "due" + dir + ", " : byAmount ? "amount" + dir + ", " : "") + "_id" + dir;
    }

    private ArrayList<Item> readItems(String selection, String[] args, String orderBy) {
        // The order of these columns must match the getter indices below (0 is _id, up to 8 for
        // due).
        Cursor c = getReadableDatabase().query("items",
                new String[]{"_id", "name", "contactname", "direction", "type", "status",
                        "amount", "currency", "due"}, selection, args, null, null, orderBy);
        ArrayList<Item> items = new ArrayList<Item>();
        try {
            while (c.moveToNext()) {
                Item i = new Item();
                i.id = c.getLong(0);
                i.name = c.getString(1);
                i.contactname = c.getString(2);
                i.direction = c.getInt(3);
                i.type = c.getInt(4);
                i.status = c.getInt(5);
                i.amount = c.getDouble(6);
                i.currency = c.getString(7);
                i.due = c.getLong(8);
                items.add(i);
            }
        } finally {
            c.close();
        }
        return items;
    }
}
