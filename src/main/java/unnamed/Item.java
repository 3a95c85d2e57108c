package unnamed;

/**
 * 项目数据
 */
public class Item {
    public short index;
    public String name;
    public int amount;
    /**
     * A new Item starts with an empty string here, never null.
     */
    public String text = "";
    public boolean enabled = false;
}
