package alrolor.iou.core.data;

/**
 * A phone contact found by name.
 */
public class SimpleContact {
    /**
     * The contacts provider's _id of the contact.
     */
    public long id;
    public String displayName;

    public SimpleContact(long id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }
}
