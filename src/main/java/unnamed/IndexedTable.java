/*
 * Holds five parallel int arrays sharing one capacity, three Rect list heads and a dirty flag. The
 * sized constructor allocates all of them, while the no-argument constructor leaves the arrays and
 * lists null and capacity zero.
 */
package unnamed;

public class IndexedTable {
    public int capacity;     // 容量
    public int[] keys;
    public int[] values;
    public int[] counts;
    public int[] lengths;
    public int[] weights;
    public Rect headList;
    public Rect tailList;
    public Rect freeList;

    boolean dirty = false; // 修改标志

    public IndexedTable(int capacity) {
        this.capacity = capacity;
        this.keys = new int[capacity];
        this.values = new int[capacity];
        this.counts = new int[capacity];
        this.lengths = new int[capacity];
        this.weights = new int[capacity];
        this.headList = new Rect();    // 初始化
        this.tailList = new Rect();
        this.freeList = new Rect();
        this.dirty = false;
    }

    public IndexedTable() {}
}
