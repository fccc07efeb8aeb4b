package alrolor.iou.core.loaders;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.util.ArrayList;

import alrolor.iou.core.IouApp;
import alrolor.iou.core.data.DBAdapter;
import alrolor.iou.core.data.Item;
import alrolor.iou.core.data.Payment;
import alrolor.iou.core.receivers.DataChangeBroadcastReceiver;

/**
 * Download debt details and list of payments for it using background thread.
 * Implemented as watcher ready to any changes in db.
 */
public class DebtLoader extends AsyncTaskLoader<DebtLoader.DataContainer> {

    public static final String ARG_DEBT_ID = "DebtId";
    public static final String ARG_ORDER_PAYMENTS_ASC = "OrderPaymentsAsc";

    protected DataContainer mData;

    protected long mDebtId;
    protected boolean mOrderPaymentsAsc;

    protected DataChangeBroadcastReceiver mReceiver = null;

    public static class DataContainer {
        public Item debt;
        public ArrayList<Payment> payments;
    }

    public DebtLoader(Context context, Bundle args) {
        super(context);
        // Without an id argument mDebtId is -1.
        extractArgs(args != null ? args : new Bundle());
    }

    protected void extractArgs(Bundle args) {
        // The default of -1 is passed straight to the database lookups.
        mDebtId = args.getLong(ARG_DEBT_ID, -1);
        mOrderPaymentsAsc = args.getBoolean(ARG_ORDER_PAYMENTS_ASC, false);
    }

    @Override
    public DataContainer loadInBackground() {
        if (isLoadInBackgroundCanceled()) {
            return null;
        }

        DataContainer result = new DataContainer();
        DBAdapter db = IouApp.getDBAdapter();
        result.debt = db.getItem(mDebtId);
        // Payments are read newest first unless ascending order was requested.
        result.payments = db.readPayments(mDebtId, !mOrderPaymentsAsc);
        // A missing debt, or one with status 0, is reported as a container with both fields null
        // rather than as a null result.
        if (result.debt == null || result.debt.status == 0) {
            result.debt = null;
            result.payments = null;
        }

        if (isLoadInBackgroundCanceled()) {
            return null;
        }

        if (result.debt != null) {
            // The contact is loaded only for a debt that survived the status check.
            result.debt.loadContact(getContext().getContentResolver());
        }

        return result;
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
            // A null from a cancelled load reaches clients as an empty container, which has a null
            // debt.
            super.deliverResult(data != null ? data : new DataContainer());
        }

        // The old result is cleared after delivery, and not when it is the same object as the new
        // one.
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
            // Registration happens once; onReset is the only place that unregisters.
            mReceiver = new DataChangeBroadcastReceiver(this);
            mReceiver.register(getContext());
        }

        // Reloads when a change was flagged while stopped or when nothing is cached yet.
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
        if (data != null) {
            data.debt = null;
            data.payments = null;
        }
    }
}
