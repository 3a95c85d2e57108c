/*
 * Base type for screen elements: a position, size, layer and depth, a bit mask where bit 1 means
 * visible and bit 2 means focusable, and a table of listeners keyed by event type.
 */
package unnamed;

import java.util.Hashtable;

public abstract class Component
{
	public static int NO_INDEX = -1;
    public int x;
    public int y;
    public int layer;
    public int depth;
    public int width;
    public int height;
    /**
     * Starts as 1, so a new component is visible but not focusable.
     */
    private int flags = 1;
    public Hashtable listeners;

    Component()
    {
    	listeners = new Hashtable(1);
        // Runs before a subclass's own field initializers, so setup() in a subclass must not rely
        // on them.
        setup();
    }

    public void setup()
    {
    }

    public void dispatch(EventType eventType)
    {
		((Listener)this.listeners.get(eventType))
				.onEvent(null);
    }

    public final int getX()
    {
        return this.x;
    }

    public final int getY()
    {
        return this.y;
    }
    
    protected final boolean contains(int px, int py)
    {
        // Bounds are half-open: with x = 10 and width = 5, only px from 10 to 14 is inside.
        return px >= this.x && px < this.x + this.width && py >= this.y && py < this.y + this.height ? true : false;
    }

    public boolean isFocusable()
    {
        return hasFlag(2);
    }

    public boolean isVisible()
    {
        return hasFlag(1);
    }

    public boolean hasFlag(int flag)
    {
        return (this.flags & flag) != 0;
    }
}
