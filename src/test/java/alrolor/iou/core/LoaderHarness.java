/*
 * Helpers that let tests run without screens. debt and payment insert rows straight into IouApp's
 * database, contacts registers ContactsProviderStub and fills it, and broadcastDataChanged sends
 * the action that loaders listen for. start, await and load drive a loader the way LoaderManager
 * would: start attaches a listener that collects results, and await alternates sleeping with
 * running the main looper until enough results have arrived.
 */
package alrolor.iou.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import alrolor.iou.core.receivers.DataChangeBroadcastReceiver;
import alrolor.iou.stubs.ContactsProviderStub;

/**
 * Writes debts, payments and contacts, and runs loaders the way LoaderManager does.
 */
public final class LoaderHarness {

    public static Context context() {
        // This is the application Robolectric creates for the test, which is IouApp.
        return RuntimeEnvironment.getApplication();
    }

    public static long debt(String name, String contact, int direction, int type, int status,
                            double amount, String currency, long due) {
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("contactname", contact);
        v.put("direction", direction);
        v.put("type", type);
        v.put("status", status);
        v.put("amount", amount);
        v.put("currency", currency);
        v.put("due", due);
        // The returned row id is the debt's _id, which tests pass on to payment and DebtLoader.
        // insertOrThrow throws when a NOT NULL column such as currency is null.
        return IouApp.getDBAdapter().getWritableDatabase().insertOrThrow("items", null, v);
    }

    public static void payment(long itemId, double amount, long date) {
        ContentValues v = new ContentValues();
        v.put("item_id", itemId);
        v.put("amount", amount);
        v.put("date", date);
        IouApp.getDBAdapter().getWritableDatabase().insertOrThrow("payments", null, v);
    }

    /** Registers the contacts stand-in holding these display names. */
    public static void contacts(String... names) {
        // Registers the provider under the contacts authority, so ContactGetter's queries reach
        // it.
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        for (String n : names) {
            ContentValues v = new ContentValues();
            v.put(ContactsContract.Contacts.DISPLAY_NAME, n);
            context().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, v);
        }
    }

    public static void broadcastDataChanged() {
        LocalBroadcastManager.getInstance(context())
                .sendBroadcast(new Intent(DataChangeBroadcastReceiver.ACTION_DATA_CHANGED));
    }

    /** Starts the loader as LoaderManager does; the list collects what it delivers. */
    public static <D> List<D> start(Loader<D> loader) {
        final List<D> results = new ArrayList<D>();
        // The listener id 0 is arbitrary. Results are appended in the order they are delivered,
        // which lets tests count deliveries.
        loader.registerListener(0, new Loader.OnLoadCompleteListener<D>() {
            @Override
            public void onLoadComplete(Loader<D> l, D data) {
                results.add(data);
            }
        });
        // Delivery comes through main-looper tasks, so the list fills only while await or idle
        // runs the looper.
        loader.startLoading();
        return results;
    }

    /** Waits until the loader has delivered `count` results, and returns the last. */
    public static <D> D await(List<D> results, int count) {
        // There are at most 500 rounds of about 10 ms each, so a load that never delivers fails
        // after roughly 5 seconds.
        for (int i = 0; i < 500 && results.size() < count; i++) {
            idle(10);
        }
        if (results.size() < count) {
            // Example message: "loader delivered 1 of 2".
            throw new AssertionError("loader delivered " + results.size() + " of " + count);
        }
        // The last result is returned, so await(results, 2) yields the reload that followed a
        // change.
        return results.get(results.size() - 1);
    }

    /** Runs the loader once and returns its first result. */
    public static <D> D load(Loader<D> loader) {
        return await(start(loader), 1);
    }

    public static void idle(long millis) {
        try {
            // Sleeping gives the loader's background work time to finish; idle then runs the
            // queued main-thread tasks, which include delivery.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure instead of being swallowed.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
