/*
 * Loads the debts of one contact by overriding the steps of DebtsLoader. extractArgs adds the
 * contact name, loadDebts queries by it, and loadAdditional fills in the contact and picture
 * files. The base loadInBackground calls these steps in that order and returns null when
 * loadAdditional reports false.
 */
package alrolor.iou.core.loaders;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import alrolor.iou.core.IouApp;
import alrolor.iou.core.business.TotalsCounter;
import alrolor.iou.core.data.ContactGetter;
import alrolor.iou.core.data.Item;

/**
 * Download list of debts for selected person.
 * Checks if item has attached pic and sets the attached picture file.
 */
public class ContactDebtsLoader extends DebtsLoader {

    public static final String ARG_CONTACT = "Contact";

    private String mContactName;

    public ContactDebtsLoader(Context context, Bundle args) {
        super(context, args);
    }

    @Override
    protected void extractArgs(Bundle args) {
        super.extractArgs(args);
        // A missing argument yields an empty name, which makes loadAdditional skip the contact
        // lookup.
        mContactName = args.getString(ARG_CONTACT, "");
    }

    @Override
    protected ArrayList<Item> loadDebts() {
        // Status argument is 2 for history and 1 otherwise; mTheir is not used here.
        return IouApp.getDBAdapter().readItemsByContact(mContactName,
                mHistory ? 2 : 1,
                mOrderByDue, mOrderByAmount, mOrderDesc);
    }

    @Override
    protected Hashtable<String, Double> loadTotals(ArrayList<Item> debts) {
        return TotalsCounter.moneyTotals(debts, true);
    }

    @Override
    protected boolean loadAdditional(DataContainer result) {
        if (!TextUtils.isEmpty(mContactName)) {
            // One lookup for the whole result, so the items' own contact fields stay unset.
            result.contact =
                    ContactGetter.instance().lookup(getContext().getContentResolver(),
                    mContactName, true);
        }
        for (Item i : result.debts) {
            if (isLoadInBackgroundCanceled()) {
                // False makes the base loader return null instead of a partly filled result.
                return false;
            }
            try {
                // pics are stored in filename with the id equal to item id
                i.attachedPic =
                        new File(Environment.getExternalStorageDirectory() + "/IOU/" + String.valueOf(i.id) + ".jpg");
            } catch (Throwable e) {}
            // Keeps the path only when the file exists, so callers can test attachedPic against
            // null.
            if (i.attachedPic != null && !i.attachedPic.exists()) {
                i.attachedPic = null;
            }
        }
        return true;
    }

}
