/*
 * Draws an Animation at a screen position: drawFrame stores the phase, then drawCurrent picks that
 * phase's Frame and derives its index from the shared tick.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteRenderer {
    Animation model;
    public int frame;
    public Frame currentFrame;

    public int frameIndex;

    public int getFrameCount() {
        return model.count();
    }


    public void drawFrame(Graphics g, int phase, int screenX, int screenY) {
        // Stored so later drawCurrent calls keep drawing this phase.
        this.frame = phase;
        drawCurrent(g, screenX, screenY);
    }

    public void drawCurrent(Graphics g, int screenX, int screenY) {
        currentFrame = model.frames[this.frame];
        // Example: tickCount 7 with duration 3 gives index 1. The duration must be nonzero, or the
        // modulo throws.
        frameIndex = Utils.tickCount % currentFrame.duration;
        this.model.drawFrame(g, frameIndex, screenX, screenY);
    }
}
