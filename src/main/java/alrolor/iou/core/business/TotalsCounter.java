package alrolor.iou.core.business;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import alrolor.iou.core.data.Item;

/**
 * Sums debts per currency.
 */
public class TotalsCounter {

    /**
     * @param signed their debts count plus and mine minus; else every amount counts plus.
     */
    public static Hashtable<String, Double> moneyTotals(ArrayList<Item> items, boolean signed) {
        Hashtable<String, Double> totals = new Hashtable<String, Double>();
        for (Item item : items) {
            if (signed) {
                putValue(totals, item);
            } else {
                add(totals, item.currency, item.amount);
            }
        }
        return totals;
    }

    /**
     * Adds one debt under its currency: their debts plus, mine minus.
     */
    public static void putValue(Hashtable<String, Double> totals, Item item) {
        // Any direction other than 1 counts as mine and goes minus.
        add(totals, item.currency, item.direction == 1 ? item.amount : -item.amount);
    }

    private static void add(Hashtable<String, Double> totals, String currency, double amount) {
        // A first amount starts a currency's total; Hashtable throws on a null currency.
        Double old = totals.get(currency);
        totals.put(currency, old == null ? amount : old + amount);
    }

    /**
     * @return the totals as "12.50 EUR, -3.00 USD", currencies in alphabetical order.
     * @param skipZero leave out the currencies whose total shows as zero.
     */
    public static String render(Hashtable<String, Double> totals, boolean skipZero) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy gives the alphabetical order, which Hashtable iteration does not.
        for (Map.Entry<String, Double> e : new TreeMap<String, Double>(totals).entrySet()) {
            // Under half a cent %.2f shows 0.00 or -0.00, e.g. for -0.004, so abs covers both
            // signs.
            if (skipZero && Math.abs(e.getValue()) < 0.005) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(", ");
            }
            // Locale.US keeps a decimal point, whatever the device locale.
            sb.append(String.format(Locale.US, "%.2f %s", e.getValue(), e.getKey()));
        }
        return sb.toString();
    }
}
