/*
 * Animated sprite drawn from a SpriteSheet. load fetches the sheet and setSequence picks an
 * animation. advanceFrame or playOnce then steps through the frame ids, and draw renders the
 * current one and records it in currentFrame. collidesWith reads that recorded frame, so it
 * reflects whatever was drawn last. Timing is counted in calls, with tickCounter used for
 * advanceFrame and subFrameTicks for playOnce.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Sprite {
	public boolean finished;
	protected int subFrameTicks;
	public byte sequence;
	public byte frameIndex;
	private int tickCounter;
	public boolean visible;
	public SpriteSheet sheet;
	public int width;
	public int height;
	public int offsetX;
	public int offsetY;
	public int layer;
	public String name;
	public static boolean debugDraw = false;
	public int currentFrame;

	/**
	 * Leaves visible false and sheet null, so draw does nothing until load has run and visible has
	 * been set.
	 */
	public Sprite() {
	}

	public Sprite(String dataName, String[] paths) {
		this.visible = true;
		this.finished = false;
		load(dataName, paths);
	}

	public void load(String dataName, String[] paths) {
		this.sheet = GameUtil.loadSprite(
				ResourceConfig.actionPath + dataName
						+ ResourceConfig.animExt, paths);
		// Width and height take the sheet's width and height.
		this.width = this.sheet.width;
		this.height = this.sheet.height;
	}

	/**
	 * tickCounter is not reset here, so the first advance after a switch can come sooner than a
	 * full interval.
	 */
	public void setSequence(byte index) {
		this.sequence = index;
		this.frameIndex = 0;
		this.subFrameTicks = 0;
	}

	/**
	 * Fires on every interval-th call. With interval 3 the calls return false, false, true, and
	 * then the pattern repeats. An interval of 1 or less fires on every call.
	 */
	public boolean tick(int interval) {
		this.tickCounter += 1;
		if (this.tickCounter >= interval) {
			this.tickCounter = 0;
			return true;
		}
		return false;
	}

	// Returns the new frame index, -1 when the last frame is reached, 0 when not advanced
	public int advanceFrame(int interval) {
		byte completedFrame = 0;
		if (tick(interval)) {
			this.frameIndex = (byte) (this.frameIndex + 1);
			completedFrame = this.frameIndex;

			if (this.frameIndex >= this.sheet.sequences[this.sequence].size - 1) {
				completedFrame = -1;
			}
			if (this.frameIndex >= this.sheet.sequences[this.sequence].size) {
				this.frameIndex = 0;
			}
		}
		return completedFrame;
	}

	public int nextFrame() {
		return advanceFrame(1);
	}

	public void release() {
		if (this.sheet != null) {
			this.sheet.releaseImages();
			this.sheet = null;
		}
		this.sequence = 0;
		this.frameIndex = 0;
		this.subFrameTicks = 0;
	}

	public void draw(Graphics g, int x, int y) {
		if ((!this.visible) || (this.sheet == null)) {
			return;
		}
		try {
			// Caches the frame id so that collidesWith and the debug outlines use the frame
			// actually drawn. The tile map's shake offsets are added to the position.
			this.currentFrame = this.sheet.sequences[this.sequence].frameIds[this.frameIndex];
			this.sheet.drawFrame(g, this.currentFrame, x
					+ GameContext.getInstance().tileMap.shakeOffsetX, y
					+ GameContext.getInstance().tileMap.shakeOffsetY);
			// Outlines the sprite's bounds at its offset less the camera, then the frame's listB,
			// listA and listC boxes relative to the draw position.
			if (debugDraw) {
				g.setColor(65535);
				g.drawRect(this.offsetX - GameContext.cameraX, this.offsetY
						- GameContext.cameraY, this.width, this.height);

				g.setColor(65280);
				g.drawRect(x + this.sheet.frames[this.currentFrame].listB.x, y
						+ this.sheet.frames[this.currentFrame].listB.y,
						this.sheet.frames[this.currentFrame].listB.width,
						this.sheet.frames[this.currentFrame].listB.height);

				g.setColor(16711680);
				g.drawRect(x + this.sheet.frames[this.currentFrame].listA.x, y
						+ this.sheet.frames[this.currentFrame].listA.y,
						this.sheet.frames[this.currentFrame].listA.width,
						this.sheet.frames[this.currentFrame].listA.height);

				g.setColor(16711935);
				g.drawRect(x + this.sheet.frames[this.currentFrame].listC.x, y
						+ this.sheet.frames[this.currentFrame].listC.y,
						this.sheet.frames[this.currentFrame].listC.width,
						this.sheet.frames[this.currentFrame].listC.height);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Plays the sequence once, holding each frame for two calls; false when done
	public boolean playOnce(Graphics g, int x, int y) {
		// Unlike draw, this ignores visible and the shake offsets.
		try {
			this.currentFrame = this.sheet.sequences[this.sequence].frameIds[this.frameIndex];
			this.sheet.drawFrame(g, this.currentFrame, x, y);
			int frameDelay = 0;
			int frameCount = this.sheet.sequences[this.sequence].size;
			// On the last index the frame is still drawn, then the index rewinds to 0 and false is
			// returned. An exception returns true instead.
			if (this.frameIndex < frameCount - 1) {
				if (this.subFrameTicks < 1) {
					this.subFrameTicks += 1;
				} else {
					this.subFrameTicks = 0;
					this.frameIndex = (byte) (this.frameIndex + 1);
				}
				return true;
			}
			this.frameIndex = 0;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}

		return false;
	}

	/**
	 * Tests this sprite's listC box, placed at the given offsets, against the other sprite's listB
	 * box at its offset minus the camera. Both boxes come from currentFrame, so each sprite must
	 * have been drawn first.
	 */
	public boolean collidesWith(Sprite other, int offsetX, int offsetY) {
		return GameUtil.rectsOverlap(this.sheet.frames[this.currentFrame].listC.x
				+ offsetX, this.sheet.frames[this.currentFrame].listC.y
				+ offsetY,
				this.sheet.frames[this.currentFrame].listC.width,
				this.sheet.frames[this.currentFrame].listC.height,
				other.sheet.frames[other.currentFrame].listB.x
						+ other.offsetX - GameContext.cameraX,
				other.sheet.frames[other.currentFrame].listB.y
						+ other.offsetY - GameContext.cameraY,
				other.sheet.frames[other.currentFrame].listB.width,
				other.sheet.frames[other.currentFrame].listB.height);
	}
}
