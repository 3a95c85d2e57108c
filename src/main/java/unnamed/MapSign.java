package unnamed;

/**
 * Holds a tile x, a tile y and a display label.
 */
public class MapSign {
    public int tileX;
    public int tileY;
    public String label;

    public MapSign(int tileX, int tileY, String label) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.label = label;
    }
}
