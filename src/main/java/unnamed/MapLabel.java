package unnamed;

/**
 * Holds a map tile position with its label text.
 */
public class MapLabel
{
    public int tileX;

    public int tileY;
    
    public String text;

    public MapLabel(int tileX, int tileY, String name)
    {
        this.tileX = tileX;
        this.tileY = tileY;
        text = name;
    }
}
