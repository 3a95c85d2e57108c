package unnamed;

/**
 * Holds five parallel arrays of the same length, size, so a single index refers to the same entry
 * in each.
 */
public class SlotTable
{
    public int size;
    public int[] ids;
    public int[] counts;
    public int[] values;
    public int[] indices;
    public int[] weights;
    public Rect listA;
    public Rect listB;
    public Rect listC;
    /**
     * Package-private flag that starts false.
     */
    boolean dirty;

    public SlotTable(int size)
    {
        this.size = size;
        ids = new int[size];
        counts = new int[size];
        values = new int[size];
        indices = new int[size];
        weights = new int[size];
        listA = new Rect();
        listB = new Rect();
        listC = new Rect();
        dirty = false;
    }
}
