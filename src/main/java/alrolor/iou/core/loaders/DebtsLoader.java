package alrolor.iou.core.loaders;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import alrolor.iou.core.IouApp;
import alrolor.iou.core.business.TotalsCounter;
import alrolor.iou.core.data.ContactGetter;
import alrolor.iou.core.data.Item;
import alrolor.iou.core.data.SimpleContact;
import alrolor.iou.core.receivers.DataChangeBroadcastReceiver;

/**
 * Download list of debts and totals for them using background thread.
 * Implemented as watcher ready to any changes in db.
 */
public class DebtsLoader extends AsyncTaskLoader<DebtsLoader.DataContainer> {

    /**
     * @see #extractArgs
     */
    public final static String ARG_HISTORY = "History";
    public final static String ARG_THEIR = "Their";
    public final static String ARG_ORDER_BY_DUE = "OrderByDue";
    public final static String ARG_ORDER_BY_AMOUNT = "OrderByAmount";
    public final static String ARG_ORDER_DESC = "OrderDesc";

    protected boolean mHistory;
    protected boolean mTheir;
    protected boolean mOrderByDue;
    protected boolean mOrderByAmount;
    protected boolean mOrderDesc;

    protected DataContainer mData;
    protected DataChangeBroadcastReceiver mReceiver = null;

    public static class DataContainer {
        public ArrayList<Item> debts;
        public Hashtable<String, Double> totals;
        public String renderedTotals = "";
        public SimpleContact contact = null;
    }

    public DebtsLoader(Context context, Bundle args) {
        super(context);
        // A null Bundle falls back to an empty one so every argument takes its default.
        extractArgs(args != null ? args : new Bundle());
    }

    protected void extractArgs(Bundle args) {
        // By default the loader lists active "their" debts, sorted descending; subclasses call
        // this first and then read their own arguments.
        mHistory = args.getBoolean(ARG_HISTORY, false);
        mTheir = args.getBoolean(ARG_THEIR, true);
        mOrderByDue = args.getBoolean(ARG_ORDER_BY_DUE, false);
        mOrderByAmount = args.getBoolean(ARG_ORDER_BY_AMOUNT, false);
        mOrderDesc = args.getBoolean(ARG_ORDER_DESC, true);
    }

    @Override
    public DataContainer loadInBackground() {
        if (isLoadInBackgroundCanceled()) {
            return null;
        }

        DataContainer result = new DataContainer();

        // Subclasses override loadDebts, loadTotals and loadAdditional; the cancellation checks
        // and history handling here apply to all of them.
        result.debts = loadDebts();

        if (isLoadInBackgroundCanceled()) {
            return null;
        }

        // History lists have no totals: totals stays null and renderedTotals stays empty.
        if (!mHistory) {
            result.totals = loadTotals(result.debts);
            result.renderedTotals = TotalsCounter.render(result.totals, true);
        }

        if (isLoadInBackgroundCanceled()) {
            return null;
        }

        // False from loadAdditional means the load was cancelled, and the whole result is dropped.
        if (!loadAdditional(result)) {
            return null;
        }

        return result;
    }

    protected ArrayList<Item> loadDebts() {
        // Direction is 1 for their debts and 0 otherwise; status is 2 for history and 1 otherwise.
        return IouApp.getDBAdapter().readItemsByDirection(mTheir ? 1 : 0,
                mHistory ? 2 : 1, mOrderByDue, mOrderByAmount, mOrderDesc);
    }

    protected Hashtable<String, Double> loadTotals(ArrayList<Item> debts) {
        return TotalsCounter.moneyTotals(debts, false);
    }

    protected boolean loadAdditional (DataContainer result) {
        ContentResolver cres = getContext().getContentResolver();
        ContactGetter getter = ContactGetter.instance();
        for (Item i : result.debts) {
            if (isLoadInBackgroundCanceled()) {
                return false;
            }
            // Each debt gets its own contact lookup by name, and a cancel check before every one
            // keeps long lists responsive to cancellation.
            i.contact = getter.lookup(cres, i.contactname, true);
            try {
                // pics are stored in filename with the id equal to item id
                i.attachedPic =
                        new File(Environment.getExternalStorageDirectory() + "/IOU/" + String.valueOf(i.id) + ".jpg");
            } catch (Throwable e) {}
            // attachedPic is kept only when the file exists, so clients can treat non-null as
            // meaning a picture is present.
            if (i.attachedPic != null && !i.attachedPic.exists()) {
                i.attachedPic = null;
            }
        }

        return true;
    }

    /**
     * Called when there is new data to deliver to the client.  The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(DataContainer data) {
        if (isReset()) {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            releaseResources(data);
            return;
        }
        DataContainer oldData = mData;
        mData = data;

        if (isStarted()) {
            // A null from a cancelled load is replaced with an empty container, whose debts list
            // is null.
            super.deliverResult(data != null ? data : new DataContainer());
        }

        // The old container is cleared only after the new one is delivered; a container delivered
        // again is left untouched.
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
            // The receiver lives from the first start until onReset and stays registered while the
            // loader is stopped.
            mReceiver = new DataChangeBroadcastReceiver(this);
            mReceiver.register(getContext());
        }

        // Loads again if a change was flagged while stopped or if nothing is cached.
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

        // At this point we can release the resources associated with 'data'
        // if needed.
        releaseResources(data);
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override
    protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();

        // At this point we can release the resources associated with 'mData'
        // if needed.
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
        // Clearing fields drops references held by a container the client may still hold, so a
        // replaced result must no longer be read.
        if (data != null) {
            data.debts = null;
            data.totals = null;
            data.renderedTotals = "";
            data.contact = null;
        }
    }
}
