/*
 * Loads each loader against rows written through LoaderHarness and checks what it delivers: which
 * debts are selected, their order, the signed totals, the contacts, any attached picture and the
 * payments. The last test drives one loader through start, data change, stop, restart and reset,
 * counting its deliveries.
 */
package alrolor.iou.core.loaders;

import static alrolor.iou.core.LoaderHarness.*;
import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

import alrolor.iou.core.data.PersonItem;

@RunWith(RobolectricTestRunner.class)
public class LoadersTest {

    @Test
    public void debtsListHoldsActiveTheirDebtsWithTotalsContactsAndPictures() throws Exception {
        contacts("Ann");
        long a = debt("Lunch", "Ann", 1, 0, 1, 10, "USD", 300);
        long b = debt("Book", "Bob", 1, 0, 1, 5, "EUR", 100);
        // A third active debt of Ann's, so the list holds two USD rows.
        long c = debt("Taxi", "Ann", 1, 0, 1, 20, "USD", 200);
        // This is the user's own debt, so the list of their debts leaves it out.
        debt("Beer", "Ann", 0, 0, 1, 7, "USD", 400);
        // Status 2 is history, which appears only when ARG_HISTORY is set.
        long old = debt("Car", "Bob", 1, 0, 2, 100, "USD", 500);
        // The loader is expected to find a picture at IOU/<debt id>.jpg under external storage.
        File pic = new File(Environment.getExternalStorageDirectory(), "IOU/" + b + ".jpg");
        pic.getParentFile().mkdirs();
        assertTrue(pic.createNewFile());

        DebtsLoader.DataContainer r = load(new DebtsLoader(context(), null));
        // The expected order c, b, a is newest entry first: it follows neither the due dates nor
        // the amounts.
        assertEquals(c, r.debts.get(0).id);
        assertEquals(b, r.debts.get(1).id);
        assertEquals(a, r.debts.get(2).id);
        assertEquals(3, r.debts.size());
        // USD is 10 + 20 = 30; the Beer and Car rows are not counted.
        assertEquals(30.0, r.totals.get("USD"), 0);
        assertEquals(5.0, r.totals.get("EUR"), 0);
        // Rendered in alphabetical order of currency.
        assertEquals("5.00 EUR, 30.00 USD", r.renderedTotals);
        assertEquals("Ann", r.debts.get(0).contact.displayName);
        // Bob is not a contact, so his row has no contact.
        assertNull(r.debts.get(1).contact);
        assertEquals(pic, r.debts.get(1).attachedPic);
        assertNull(r.debts.get(0).attachedPic);

        Bundle args = new Bundle();
        args.putBoolean(DebtsLoader.ARG_HISTORY, true);
        r = load(new DebtsLoader(context(), args));
        assertEquals(old, r.debts.get(0).id);
        assertEquals(1, r.debts.size());
        // The history list carries no totals, and its rendered totals are "".
        assertNull(r.totals);
        assertEquals("", r.renderedTotals);
    }

    @Test
    public void personDebtsHoldBothDirectionsUnderAnySpellingWithNetTotals() {
        contacts("Ann");
        debt("Lunch", "Ann", 1, 0, 1, 10, "USD", 0);
        // " ann " is expected to match "Ann" after lower-casing and trimming.
        debt("Taxi", " ann ", 0, 0, 1, 4, "USD", 0);
        debt("Book", "Bob", 1, 0, 1, 3, "USD", 0);

        Bundle args = new Bundle();
        args.putString(ContactDebtsLoader.ARG_CONTACT, "Ann");
        DebtsLoader.DataContainer r = load(new ContactDebtsLoader(context(), args));
        assertEquals(2, r.debts.size());
        // Signed across both directions: 10 − 4 = 6.
        assertEquals(6.0, r.totals.get("USD"), 0);
        assertEquals("Ann", r.contact.displayName);

        // No debts and no contact exist under this name.
        args.putString(ContactDebtsLoader.ARG_CONTACT, "Zed");
        r = load(new ContactDebtsLoader(context(), args));
        assertTrue(r.debts.isEmpty());
        assertNull(r.contact);
    }

    @Test
    public void personsListFoldsDebtsIntoSortedPersons() {
        contacts("Carl");
        debt("Lunch", "Ann", 1, 0, 1, 10, "USD", 0);
        debt("Beer", "carl", 0, 0, 1, 2, "USD", 0);
        // Type 1, so this debt is not listed in the person's items string.
        debt("Book", "bob", 1, 1, 1, 3, "EUR", 0);
        debt("Taxi", "ann ", 0, 0, 1, 4, "USD", 0);
        // History, so it is missing from the active persons list and is the only row in the
        // history one.
        debt("Car", "Ann", 1, 0, 2, 50, "USD", 0);

        ContactsLoader.DataContainer r = load(new ContactsLoader(context(), null));
        PersonItem[] p = r.items;
        assertEquals(3, p.length);
        // Persons sort by shown name ignoring case: Ann, bob, then Carl, whose shown name comes
        // from the contact.
        assertEquals("Ann", p[0].name);
        // "Ann" and "ann " are folded into one person, which lists both type 0 debts.
        assertEquals("Lunch, Taxi", p[0].items);
        assertEquals(6.0, p[0].totals.get("USD"), 0);
        assertEquals("bob", p[1].name);
        // bob's only debt is type 1, so his items string stays null.
        assertNull(p[1].items);
        assertEquals(3.0, p[1].totals.get("EUR"), 0);
        assertEquals("Carl", p[2].contact.displayName);
        // Carl's only debt is his own, so it counts minus: −2.
        assertEquals(-2.0, p[2].totals.get("USD"), 0);
        // The overall USD total is Ann's 6 plus Carl's −2, which makes 4.
        assertEquals(4.0, r.totals.get("USD"), 0);
        assertEquals("3.00 EUR, 4.00 USD", r.renderedTotals);

        Bundle args = new Bundle();
        args.putBoolean(ContactsLoader.ARG_HISTORY, true);
        r = load(new ContactsLoader(context(), args));
        assertEquals(1, r.items.length);
        assertEquals(50.0, r.items[0].totals.get("USD"), 0);
        assertNull(r.totals);
    }

    @Test
    public void debtDetailsHoldContactAndPaymentsInEitherOrder() {
        contacts("Ann");
        long id = debt("Lunch", "Ann", 1, 0, 1, 10, "USD", 0);
        payment(id, 3, 1000);
        payment(id, 4, 2000);
        // Status 0 makes this debt unreachable: the loader returns neither it nor its payment.
        long gone = debt("Taxi", "Ann", 1, 0, 0, 5, "USD", 0);
        payment(gone, 1, 1000);

        Bundle args = new Bundle();
        args.putLong(DebtLoader.ARG_DEBT_ID, id);
        DebtLoader.DataContainer r = load(new DebtLoader(context(), args));
        assertEquals(id, r.debt.id);
        assertEquals("Ann", r.debt.contact.displayName);
        // By default the newest payment comes first: 4 (at 2000), then 3 (at 1000).
        assertEquals(4.0, r.payments.get(0).amount, 0);
        assertEquals(3.0, r.payments.get(1).amount, 0);

        args.putBoolean(DebtLoader.ARG_ORDER_PAYMENTS_ASC, true);
        r = load(new DebtLoader(context(), args));
        assertEquals(3.0, r.payments.get(0).amount, 0);
        // Only this debt's two payments are returned; the payment of the gone debt is not.
        assertEquals(2, r.payments.size());

        for (long missing : new long[]{gone, 999}) {
            args.putLong(DebtLoader.ARG_DEBT_ID, missing);
            r = load(new DebtLoader(context(), args));
            assertNull(r.debt);
            // A gone debt and an id with no row give the same result: no debt and no payments.
            assertNull(r.payments);
        }
    }

    @Test
    public void startedLoaderReloadsOnDataChangeAndStopsOnReset() {
        DebtsLoader loader = new DebtsLoader(context(), null);
        List<DebtsLoader.DataContainer> results = start(loader);
        // The first delivery comes from an empty database.
        assertTrue(await(results, 1).debts.isEmpty());

        long id = debt("Lunch", "Ann", 1, 0, 1, 10, "USD", 0);
        broadcastDataChanged();
        // A change while started causes a reload, which is the second delivery.
        assertEquals(id, await(results, 2).debts.get(0).id);

        loader.stopLoading();
        debt("Taxi", "Ann", 1, 0, 1, 4, "USD", 0);
        broadcastDataChanged();
        idle(100);
        // While stopped, the broadcast causes no delivery.
        assertEquals(2, results.size());
        loader.startLoading();
        // After the restart two more deliveries are expected, and the last holds both debts.
        assertEquals(2, await(results, 4).debts.size());

        loader.reset();
        broadcastDataChanged();
        idle(200);
        assertEquals(4, results.size());
        // After reset, a broadcast neither delivers nor leaves a change pending.
        assertFalse(loader.takeContentChanged());
    }
}
