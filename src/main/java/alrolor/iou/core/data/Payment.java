package alrolor.iou.core.data;

/**
 * One payment of a debt.
 */
public class Payment {
    public long id;
    /**
     * The _id of the debt in items that this pays.
     */
    public long itemId;
    public double amount;
    /** Milliseconds since the epoch. */
    public long date;
}
