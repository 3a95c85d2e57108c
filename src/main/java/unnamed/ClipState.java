package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Graphics clip state holder.
 *
 * <p>Keeps a clip rectangle that {@link #applyClip(Graphics)} restores.</p>
 *
 * <h3>Public API</h3>
 * <ul>
 *   <li>{@link #setClip(int,int,int,int)} — stores the clipping rectangle</li>
 *   <li>{@link #applyClip(javax.microedition.lcdui.Graphics)} — applies it</li>
 * </ul>
 */
public class ClipState {

    public static int savedX = -1;
    public static int savedY = -1;

    public static int clipX;

    public static int clipY;

    public static int clipWidth;

    public static int clipHeight;

    public static Hashtable cache = new Hashtable();

    /**
     * Stores the clip rectangle values.
     */
    public static void setClip(int x, int y, int w, int h) {
        // Only stores the values. Nothing changes on screen until applyClip().
        clipX = x;
        clipY = y;
        clipWidth = w;
        clipHeight = h;
    }

    /**
     * Applies the stored clip rectangle to the graphics.
     */
    public static void applyClip(Graphics g) {
        // Before any setClip(), all four values are 0, which gives an empty clip.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
