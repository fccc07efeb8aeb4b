package alrolor.iou.core.data;

import android.content.ContentResolver;

import java.io.File;

/**
 * One debt.
 */
public class Item {
    public long id;
    public String name;
    public String contactname;
    /** 1 their debt (owed to the user), 0 mine. */
    public int direction;
    public int type;
    /** 1 active, 2 history, 0 gone. */
    public int status;
    public double amount;
    public String currency;
    /** Milliseconds since the epoch. */
    public long due;

    /**
     * Neither is a column; readItems leaves both null.
     */
    public File attachedPic;
    public SimpleContact contact;

    public void loadContact(ContentResolver cres) {
        // Case is ignored and the name trimmed; with no match contact becomes null.
        contact = ContactGetter.instance().lookup(cres, contactname, true);
    }
}
