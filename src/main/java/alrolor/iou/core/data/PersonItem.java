package alrolor.iou.core.data;

import java.util.Hashtable;

/**
 * One person of the persons list: its debts folded together.
 */
public class PersonItem {
    public String name;
    /** Names of the person's active type 0 debts, joined as "a, b, c". */
    public String items;
    /** Signed sums per currency: their debts plus, mine minus. */
    public Hashtable<String, Double> totals = new Hashtable<String, Double>();
    /**
     * Null when no phone contact has this name.
     */
    public SimpleContact contact;
}
