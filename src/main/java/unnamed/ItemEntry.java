package unnamed;

/**
 * Holds an item id, a count and a display label.
 */
public class ItemEntry {
    public int itemId;
    public int quantity;
    public String label;

    public ItemEntry(int itemId, int quantity, String label) {
        this.itemId = itemId;
        this.quantity = quantity;
        this.label = label;
    }
}
