/*
 * Keeps one clip rectangle in static fields shared by all callers; setClip stores it and applyClip
 * sets it on a Graphics.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class ClipArea {
    private static int clipX;
    private static int clipY;
    private static int clipWidth;
    private static int clipHeight;
    
    static {
        new Hashtable();
    }

	public static void setClip(int x, int y, int width, int height) {
		clipX = 0;
		clipY = 0;
		clipWidth = width;
		clipHeight = height;
	}
    
	public static void applyClip(Graphics g) {
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
}
