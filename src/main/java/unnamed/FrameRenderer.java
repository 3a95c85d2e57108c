/*
 * Draws one frame of a SpriteSheet sequence, picking the frame from the global tick so the
 * animation advances on its own.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FrameRenderer {
    
    SpriteSheet owner;
    public int frameIndex;
    public Sequence frame;
    public int frameNo;

    public int getCount() {
        return owner.getSequenceCount();
    }

    public void drawAt(Graphics g, int frameIndex, int x, int y) {
        this.frameIndex = frameIndex;
        drawFrame(g, x, y);
    }

    public void drawFrame(Graphics g, int x, int y) {
        frame = owner.sequences[frameIndex];
        // The tick wraps around the sequence length: with tick 17 and size 5, frame 2 is drawn.
        frameNo = GameUtil.tick % frame.size;
        owner.drawFrame(g, frameNo, x, y);
    }
}
