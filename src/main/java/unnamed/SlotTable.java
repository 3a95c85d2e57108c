/*
 * Holds five parallel int arrays sized once at construction, three Rect objects and a
 * package-private dirty flag.
 */
package unnamed;

public class SlotTable
{
    public int size;
    public int[] groupIds;
    public int[] rectIds;
    public int[] transforms;
    public int[] xOffsets;
    public int[] yOffsets;
    public Rect listA;
    public Rect listB;
    public Rect listC;
    boolean dirty;

    /**
     * Every array gets size zeroed entries, each Rect is freshly created, and dirty starts false.
     */
    public SlotTable(int size)
    {
        this.size = size;
        groupIds = new int[size];
        rectIds = new int[size];
        transforms = new int[size];
        xOffsets = new int[size];
        yOffsets = new int[size];
        listA = new Rect();
        listB = new Rect();
        listC = new Rect();
        dirty = false;
    }
}
