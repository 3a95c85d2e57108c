package unnamed;

/**
 * Holds an item id with its count and display text.
 */
public class ItemRecord
{
    public int id;

    public int num;
    
    public String text;

    public ItemRecord(int id, int num, String name)
    {
        this.id = id;
        this.num = num;
        text = name;
    }
}
