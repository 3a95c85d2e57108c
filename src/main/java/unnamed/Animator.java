/*
 * Plays frame sequences from a SpriteSet loaded through GraphicsUtil.loadImageSet and paints the
 * current frame. A caller picks a sequence with setSequence. It then either steps the sequence
 * with tick or nextFrame and paints with draw, or lets playFrame paint and step in one call. Both
 * painting methods record imageIndex, which collides reads, so collision checks use the frame
 * painted last.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Animator {
	public boolean  visible;
	public SpriteSet sprite;
	
	public String name;
	public int    rate;
	
	public byte frameIndex;
	public byte sequenceIndex;
	public int  imageIndex;
	
	public int x;
	public int y;
	public int width;
	public int height;
	
	/**
	 * Alternates between 0 and 1 inside playFrame, so each frame is held for two calls;
	 * setSequence and reset clear it.
	 */
	private int delay;
	public static boolean enabled = false;
	
	/**
	 * Counts tick calls since the last advance; setSequence does not clear it, so a new sequence
	 * may advance sooner than a full interval.
	 */
	private int tickCounter;

	public Animator() {
	}

	public Animator(String name, String[] imagePaths) {
		visible = true;
		load(name, imagePaths);		
	}

	
	public final void load(String resourceName, String[] imagePaths) {
		// The resource path is spritePath followed by the name and spriteSuffix; width and height
		// are copied from the loaded set, so a null result throws here.
		sprite = GraphicsUtil.loadImageSet(new StringBuffer().append(ResourcePaths.spritePath).append(resourceName).append(ResourcePaths.spriteSuffix).toString(), imagePaths);
		width = sprite.width;
		height = sprite.height;
	}

	
	public final void setSequence(byte sequenceIndex) {
		this.sequenceIndex = sequenceIndex;
		this.frameIndex = 0;
		delay = 0;
	}

	/**
	 * Advances one frame every tickInterval calls. Returns 0 when it did not advance, otherwise
	 * the new index, or -1 once the index reaches the last frame or wraps. For a 3-frame sequence
	 * with interval 1, calls return 1, -1, -1 while the index goes 1, 2, 0.
	 */
	public final int tick(int tickInterval) {
		byte newFrame = 0;
		tickCounter++;
		boolean advanceFrame = false;
		if (tickCounter >= tickInterval) {
			tickCounter = 0;
			advanceFrame = true;
		}

		if (advanceFrame) {
			frameIndex++;
			newFrame = frameIndex;
			if (frameIndex >= sprite.sequences[sequenceIndex].length - 1) {
				newFrame = -1;
			}
			if (frameIndex >= sprite.sequences[sequenceIndex].length) {				
				frameIndex = 0;				
			}
		}
		return newFrame;
	}
	

	public final int nextFrame() {
		return tick(1);
	}

	public void reset() {
		if (sprite != null) {
			// Drops the image array as well as the set reference; draw skips painting while sprite
			// is null.
			sprite.images = null;
			sprite = null;
		}
		sequenceIndex = 0;
		frameIndex = 0;
		delay = 0;
	}

	public final void draw(Graphics g, int x, int y) {
		try {
			if (!visible || sprite == null) {
				return;
			}
			// imageIndex is kept for collides, and the map's draw offset shifts the sprite into
			// screen space.
			imageIndex = sprite.sequences[sequenceIndex].data[frameIndex];
			sprite.paintFrame(g, imageIndex, x + Game.getInstance().map.drawOffsetX, y + Game.getInstance().map.drawOffsetY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Paints without the map offset, then steps so each frame shows for two calls; on the last
	 * frame it paints once, rewinds to 0 and returns false. For length 2 the calls paint frames 0,
	 * 0, 1 and return true, true, false; an exception is printed and reported as true.
	 */
	public final boolean playFrame(Graphics g, int x, int y) {
		try {
			imageIndex = sprite.sequences[sequenceIndex].data[frameIndex];
			sprite.paintFrame(g, imageIndex, x, y);
			int length = sprite.sequences[sequenceIndex].length;

			if (frameIndex < length - 1) {
				if (delay <= 0) {
					delay++;
				}
				else {
					delay = 0;
					frameIndex++;
				}
				return true;
			}
			else {
				frameIndex = 0;
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Tests this frame's freeList box, placed at px, py, against the other animator's tailList box
	 * at its x, y minus the camera, each using the imageIndex stored by the last draw or
	 * playFrame.
	 */
	public final boolean collides(Animator other, int px, int py) {
		return GraphicsUtil.rectsOverlap(sprite.frames[imageIndex].freeList.x + px,
						 sprite.frames[imageIndex].freeList.y + py,
						 sprite.frames[imageIndex].freeList.width,
						 sprite.frames[imageIndex].freeList.height,
						 other.sprite.frames[other.imageIndex].tailList.x + other.x - Game.cameraX,
						 other.sprite.frames[other.imageIndex].tailList.y + other.y - Game.cameraY,
						 other.sprite.frames[other.imageIndex].tailList.width,
						 other.sprite.frames[other.imageIndex].tailList.height);
	}
}
