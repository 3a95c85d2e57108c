package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Interface for world objects: per-tick update, drawing, a rectangle hit test, and visibility and
 * activity queries.
 */
public interface Updatable {

	void dispose();

	boolean isActive();

	void update();

	boolean isVisible();

	boolean intersects( int x, int y, int width, int height );
	
	void render( Graphics g );
	
}
