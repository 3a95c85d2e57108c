/*
 * Holds one item's data. description defaults to empty and stackable to false.
 */
package unnamed;

/**
 * 项目数据
 */
public class Item {
    public short id;
    public String name;
    public int price;
    public String description = "";
    public boolean stackable = false;
}
