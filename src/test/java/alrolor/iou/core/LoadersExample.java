/*
 * Runs the app's four loaders against a small data set and prints what each one delivers, as a
 * hands-on view of their results. It fills the database and the contacts provider first, then
 * loads each loader once through LoaderHarness.load.
 */
package alrolor.iou.core;

import static alrolor.iou.core.LoaderHarness.*;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alrolor.iou.core.data.Item;
import alrolor.iou.core.data.Payment;
import alrolor.iou.core.data.PersonItem;
import alrolor.iou.core.loaders.ContactDebtsLoader;
import alrolor.iou.core.loaders.ContactsLoader;
import alrolor.iou.core.loaders.DebtLoader;
import alrolor.iou.core.loaders.DebtsLoader;

/**
 * Example: does what a screen's LoaderManager does with each of the four loaders.
 * Run with {@code mvn test -Dtest=LoadersExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadersExample {

    @Test
    public void run() {
        // The debt is 12.5 USD, with payments of 5 and 2.5 recorded against its id.
        long lunch = debt("Lunch", "Ann", 1, 0, 1, 12.5, "USD", 1000);
        payment(lunch, 5, 100);
        payment(lunch, 2.5, 200);
        // "ann" spelled in lower case is the same person as "Ann". Direction 0 makes this debt the
        // user's own, so the active list of their debts leaves it out.
        debt("Taxi", "ann", 0, 0, 1, 4, "USD", 2000);
        debt("Book", "Bob", 1, 0, 1, 20, "EUR", 500);
        // Only Ann is a contact, so Bob's rows print no contact.
        contacts("Ann");

        // With no arguments the loader lists active debts that others owe.
        DebtsLoader.DataContainer debts = load(new DebtsLoader(context(), null));
        System.out.println("DebtsLoader (active, their): " + debts.renderedTotals);
        for (Item i : debts.debts) {
            System.out.println("  " + describe(i));
        }

        Bundle args = new Bundle();
        args.putString(ContactDebtsLoader.ARG_CONTACT, "Ann");
        // The person view holds both of Ann's rows, and its USD total nets to 12.5 − 4 = 8.50.
        DebtsLoader.DataContainer ann = load(new ContactDebtsLoader(context(), args));
        System.out.println("ContactDebtsLoader (Ann, contact "
                + (ann.contact != null ? ann.contact.id : "none") + "): " + ann.renderedTotals);
        for (Item i : ann.debts) {
            System.out.println("  " + describe(i));
        }

        // Ann's two spellings are folded into one person.
        ContactsLoader.DataContainer persons = load(new ContactsLoader(context(), null));
        System.out.println("ContactsLoader: " + persons.renderedTotals);
        for (PersonItem p : persons.items) {
            System.out.println("  " + p.name + " [" + p.items + "] " + p.totals
                    + (p.contact != null ? " contact " + p.contact.id : ""));
        }

        args = new Bundle();
        args.putLong(DebtLoader.ARG_DEBT_ID, lunch);
        // The payments come newest first by default: 2.5 at 200, then 5 at 100.
        DebtLoader.DataContainer detail = load(new DebtLoader(context(), args));
        System.out.println("DebtLoader: " + describe(detail.debt));
        for (Payment p : detail.payments) {
            System.out.println("  paid " + p.amount + " at " + p.date);
        }
    }

    private static String describe(Item i) {
        // The contact part appears only for rows whose contactname matched a contact.
        return "#" + i.id + " " + i.name + " " + i.contactname + " " + i.amount + " " + i.currency
                + (i.contact != null ? " (contact " + i.contact.displayName + ")" : "");
    }
}
