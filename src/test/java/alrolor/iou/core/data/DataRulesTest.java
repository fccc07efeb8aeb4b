/*
 * Checks rules that the loaders build on: lookup of contacts by name, the three item orderings of
 * DBAdapter, and signed and unsigned totals with their rendering.
 */
package alrolor.iou.core.data;

import static alrolor.iou.core.LoaderHarness.*;
import static org.junit.Assert.*;

import android.content.ContentResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Hashtable;

import alrolor.iou.core.IouApp;
import alrolor.iou.core.business.TotalsCounter;

@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

    @Test
    public void lookupFindsTheContactOfThatNameOnly() {
        ContentResolver cres = context().getContentResolver();
        // With no contacts provider registered, the query returns no cursor, so lookup gives null.
        assertNull(ContactGetter.instance().lookup(cres, "Ann", true));
        contacts("Ann", "Bob");
        // The leading space is trimmed and NOCASE matches "bob" to "Bob".
        SimpleContact c = ContactGetter.instance().lookup(cres, " bob", true);
        assertEquals("Bob", c.displayName);
        assertNull(ContactGetter.instance().lookup(cres, "Zed", true));
    }

    @Test
    public void debtsAreOrderedByDueOrAmountOrEntry() {
        long a = debt("A", "Ann", 1, 0, 1, 10, "USD", 200);
        long b = debt("B", "Ann", 1, 0, 1, 30, "USD", 100);
        long c = debt("C", "Ann", 1, 0, 1, 20, "USD", 300);
        DBAdapter db = IouApp.getDBAdapter();
        // By due date ascending: b (100), a (200), c (300).
        assertIds(db.readItemsByDirection(1, 1, true, false, false), b, a, c);
        // By amount descending: b (30), c (20), a (10).
        assertIds(db.readItemsByDirection(1, 1, false, true, true), b, c, a);
        // "ANN" matches "Ann", and with no sort flag the rows come in entry order.
        assertIds(db.readItemsByContact("ANN", 1, false, false, false), a, b, c);
    }

    private static void assertIds(ArrayList<Item> items, long... ids) {
        assertEquals(ids.length, items.size());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], items.get(i).id);
        }
    }

    @Test
    public void totalsAreSignedByDirectionAndRenderedWithoutZeros() {
        ArrayList<Item> items = new ArrayList<Item>();
        items.add(item(1, 10, "USD"));
        items.add(item(0, 4, "USD"));
        items.add(item(0, 2, "EUR"));
        items.add(item(1, 2, "EUR"));
        // Unsigned, the USD total is 10 + 4 = 14.
        Hashtable<String, Double> plain = TotalsCounter.moneyTotals(items, false);
        assertEquals(14.0, plain.get("USD"), 0);
        // Signed, USD is 10 − 4 = 6 and EUR is −2 + 2 = 0.
        Hashtable<String, Double> signed = TotalsCounter.moneyTotals(items, true);
        assertEquals(6.0, signed.get("USD"), 0);
        // EUR is left out because its total of 0 is below 0.005.
        assertEquals("6.00 USD", TotalsCounter.render(signed, true));
        // With skipZero off, EUR stays in and comes before USD in alphabetical order.
        assertEquals("0.00 EUR, 6.00 USD", TotalsCounter.render(signed, false));
    }

    private static Item item(int direction, double amount, String currency) {
        Item i = new Item();
        i.direction = direction;
        i.amount = amount;
        i.currency = currency;
        return i;
    }
}
