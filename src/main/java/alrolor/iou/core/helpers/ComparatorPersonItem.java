package alrolor.iou.core.helpers;

import java.util.Comparator;

import alrolor.iou.core.data.PersonItem;

/**
 * Orders persons by the name shown, ignoring case: the contact's display name where one was
 * found, else the person's name.
 */
public class ComparatorPersonItem implements Comparator<PersonItem> {

    @Override
    public int compare(PersonItem a, PersonItem b) {
        // compareToIgnoreCase throws if either shown name is null.
        return shownName(a).compareToIgnoreCase(shownName(b));
    }

    private static String shownName(PersonItem p) {
        return p.contact != null ? p.contact.displayName : p.name;
    }
}
