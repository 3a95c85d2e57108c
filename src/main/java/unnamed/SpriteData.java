package unnamed;

/**
 * Plain data holder.
 */
public class SpriteData {
    /**
     * Every field starts at the Java default; no constructor allocates the arrays.
     */
    public int indices[];
    public short xs[];
    public short ys[];
    public short widths[];
    public short heights[];
    public String path;
    public byte version;
    public byte ids[];
    public byte codes[];
    public byte tags[];
    public short offsets[];
    public short extras[];
    public String label;
    public byte flags;
    public boolean hasPivot;
    public byte mode;
}
