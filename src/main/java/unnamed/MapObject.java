/*
 * Declares what the scene needs from every object: updates at three stages, culling against a
 * rectangle, activity and visibility checks, drawing and a hash key.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface  MapObject{
    public abstract void lateUpdate();
    
    public abstract boolean isInRect(int rectX, int rectY, int rectW, int rectH);

    public abstract boolean isActive();

    public abstract void update();
    
    public abstract void updateWithMap(TileMap tileMap);

    public abstract boolean isVisible();

    public abstract void draw(Graphics g);
    
    public abstract Object getKey();
    
}
