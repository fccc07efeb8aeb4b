package alrolor.iou.core.loaders;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import alrolor.iou.core.IouApp;
import alrolor.iou.core.business.TotalsCounter;
import alrolor.iou.core.data.ContactGetter;
import alrolor.iou.core.data.Item;
import alrolor.iou.core.data.PersonItem;
import alrolor.iou.core.helpers.ComparatorPersonItem;
import alrolor.iou.core.receivers.DataChangeBroadcastReceiver;

/**
 * Download list of persons and totals for them using background thread.
 * Implemented as watcher ready to any changes in db.
 */
public class ContactsLoader extends AsyncTaskLoader<ContactsLoader.DataContainer> {

    public static final String ARG_HISTORY = "History";

    protected DataContainer mData;

    protected boolean mHistory;

    protected DataChangeBroadcastReceiver mReceiver = null;

    public static class DataContainer {
        public PersonItem[] items;
        public Hashtable<String, Double> totals;
        public String renderedTotals = "";
    }

    public ContactsLoader(Context context, Bundle args) {
        super(context);
        // A null Bundle is swapped for an empty one so extractArgs can always read defaults.
        extractArgs(args != null ? args : new Bundle());
    }

    protected void extractArgs(Bundle args) {
        mHistory = args.getBoolean(ARG_HISTORY, false);
    }

    @Override
    public DataContainer loadInBackground() {
        if (isLoadInBackgroundCanceled()) {
            return null;
        }

        DataContainer result = new DataContainer();

        ArrayList<PersonItem> tmpitems = new ArrayList<PersonItem>();
        ArrayList<Item> items =
                IouApp.getDBAdapter().readItemsForPersons(
                        mHistory ? 2 : 1);

        // Rows are grouped by contact name compared lower-cased and trimmed, so "Ann " and "ann"
        // fold into one person. This relies on readItemsForPersons returning rows of the same
        // person next to each other; otherwise one person would appear as several entries.
        String lastCn = "";
        PersonItem currentItem = new PersonItem();
        String currentCn = "";
        for (int i = 0; i < items.size(); i++) {
            if (isLoadInBackgroundCanceled()) {
                return null;
            }
            Item item = items.get(i);
            currentCn = item.contactname.toLowerCase().trim();
            if (!currentCn.equals(lastCn)) {
                // The first row has no finished person to flush yet, so nothing is added when i is
                // 0.
                if (i > 0) {
                    tmpitems.add(currentItem);
                }
                // The displayed name comes from the first row of the group, with its original case
                // and spacing.
                currentItem = new PersonItem();
                currentItem.name = item.contactname;
                updateItem(currentItem, item);
                lastCn = currentCn;
            } else {
                updateItem(currentItem, item);
            }
            // The last group is flushed here because no later name change will add it. With an
            // empty list the loop never runs and no person is produced.
            if (i == items.size() - 1) {
                tmpitems.add(currentItem);
            }
        }
        ContactGetter getter = ContactGetter.instance();
        ContentResolver cres = getContext().getContentResolver();
        for (PersonItem pi : tmpitems) {
            if (isLoadInBackgroundCanceled()) {
                return null;
            }
            // Lookups are skipped for people with an empty name.
            if (pi.contact == null && !TextUtils.isEmpty(pi.name)) {
                pi.contact = getter.lookup(cres, pi.name, true);
            }
        }
        if (isLoadInBackgroundCanceled()) {
            return null;
        }
        // Sorting happens after the lookups, since the ordering may depend on the contact found.
        Collections.sort(tmpitems, new ComparatorPersonItem());
        result.items = tmpitems.toArray(new PersonItem[tmpitems.size()]);
        if (isLoadInBackgroundCanceled()) {
            return null;
        }
        // In history mode totals stays null and renderedTotals stays empty.
        if (!mHistory) {
            result.totals = TotalsCounter.moneyTotals(items, true);
            result.renderedTotals = TotalsCounter.render(result.totals, true);
        }

        return result;
    }

    /**
     * Add a debt into the person item.
     */
    protected void updateItem(PersonItem personItem, Item item) {
        TotalsCounter.putValue(personItem.totals, item);
        // Only debts with status 1 and type 0 are listed by name, joined as "a, b, c"; every debt
        // still counts toward the totals above.
        if (item.status == 1 && item.type == 0) {
            if (TextUtils.isEmpty(personItem.items)) {
                personItem.items = item.name;
            } else {
                personItem.items += ", " + item.name;
            }
        }
    }

    /**
     * Called when there is new data to deliver to the client.  The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(DataContainer data) {
        // After a reset the result is dropped and cleared instead of being cached or delivered.
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            releaseResources(data);
            return;
        }
        DataContainer oldData = mData;
        mData = data;

        if (isStarted()) {
            // A null result from a cancelled load is delivered as an empty container, so clients
            // never receive null.
            super.deliverResult(data != null ? data : new DataContainer());
        }

        // The previous result is cleared only after the new one is delivered, and never when the
        // same object is delivered again.
        if (oldData != null && oldData != data) {
            releaseResources(oldData);
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        Log.d("Loader", "onStartLoading()");
        if (mData != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mData);
        }

        // Start watching for changes in the data
        if (mReceiver == null) {
            // The receiver is registered once per start and removed only in onReset, so it keeps
            // watching while the loader is stopped.
            mReceiver = new DataChangeBroadcastReceiver(this);
            mReceiver.register(getContext());
        }

        // A change flagged while stopped, or having no cached data, triggers a fresh load.
        if (takeContentChanged() || mData == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    /**
     * Handles a request to cancel a load.
     */
    @Override
    public void onCanceled(DataContainer data) {
        super.onCanceled(data);
        releaseResources(data);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();

        if (mData != null) {
            releaseResources(mData);
            mData = null;
        }

        // Stop monitoring for changes.
        if (mReceiver != null) {
            mReceiver.unregister(getContext());
            mReceiver = null;
        }
    }

    /**
     * Helper function to take care of releasing resources associated
     * with an actively loaded data set.
     */
    protected void releaseResources(DataContainer data) {
        if (data != null) {
            data.items = null;
            data.totals = null;
            data.renderedTotals = "";
        }
    }
}
