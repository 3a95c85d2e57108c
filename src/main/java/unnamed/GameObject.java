/*
 * Declares the operations each scene object supplies: reset, a rectangle collision test, liveness
 * and activity queries, a per-tick update, map event handling, painting and a data accessor.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shared contract for scene objects; handleEvent receives the TileMap.
 */
public interface GameObject {
	public abstract void reset();
	
	public abstract boolean collides(int x, int y, int w, int h);
	
	public abstract boolean isAlive();
	
	public abstract void update();
	
	public abstract void handleEvent(TileMap map);
	
	public abstract boolean isActive();
	
	public abstract void paint(Graphics g);
	
	public abstract Object getData();
}
