/*
 * Builds an encounter with an Animator and a random spawn point and enemy count for its type. Type
 * 0 spawns on the right or bottom screen edge and may get bonus and power. Type 1 spawns on the
 * right or top edge with larger enemy counts and no bonus or power.
 */
package unnamed;

public final class Encounter {
	public boolean ready;

	/**
	 * X coordinate.
	 */
	short spawnX;

	/**
	 * Y coordinate.
	 */
	short spawnY;

	short counter;

	byte kind;

	short bonus;

	short power;

	short enemyCount;

	short stamp;

	short elapsed;

	/**
	 * Animation to show this encounter.
	 */
	Animator window;

	/**
	 * Reads GameEngine.screenWidth and screenHeight, so the screen size must be set before any
	 * encounter is built.
	 */
	public Encounter(String asfFileName, String[] imgs, byte type) {
		// Encounter's animation.
		this.window = new Animator(asfFileName, imgs);
		switch (type) {
			case 0 : {
				if (GraphicsUtil.randomIndex(2, true) == 0) {
					this.spawnX = (short) GameEngine.screenWidth;
					// The offset range is two thirds of the height: a height of 320 gives 640/3 =
					// 213, so spawnY falls in the lower part of the right edge.
					int j = (GameEngine.screenHeight << 1) / 3;
					int yOffset = GraphicsUtil.randomIndex(j, true);
					this.spawnY = (short) (GameEngine.screenHeight - yOffset);
				} else {
					int j = (GameEngine.screenWidth << 1) / 3;
					int xOffset = GraphicsUtil.randomIndex(j, true);
					this.spawnX = (short) (GameEngine.screenWidth - xOffset);
					this.spawnY = (short) GameEngine.screenHeight;
				}
				this.bonus = (short) GraphicsUtil.randomInRange(0, 1);
				this.power = (short) GraphicsUtil.randomInRange(0, 1);
				// low is the lower bound for both the enemy count and its upper limit, and that
				// limit itself lies between low and 10.
				int low = GraphicsUtil.randomInRange(3, 7); 
				int enemyCountLimit = GraphicsUtil.randomInRange(low, 10);
				if (enemyCountLimit > 15) {
					enemyCountLimit = 15;
				}
				int d = GraphicsUtil.randomInRange(3, 7);
				int timerDelay = GraphicsUtil.randomInRange(d, 15);
				this.enemyCount = (short) GraphicsUtil.randomInRange(low,
						enemyCountLimit);
				if (d > 20) {
					timerDelay = 20;
				}
				timerDelay = GraphicsUtil.randomInRange(d, timerDelay);
				break;
			}
			case 1 : {
				if (GraphicsUtil.randomIndex(3, true) == 0) {
					this.spawnX = (short) GameEngine.screenWidth;
					int separator = GameEngine.screenHeight / 3;
					int yOffset = GraphicsUtil.randomIndex(separator, true);
					this.spawnY = (short) yOffset;
				} else {
					// The offset range is eight ninths of the width: a width of 240 gives 1920/9 =
					// 213.
					int separator = (GameEngine.screenWidth << 3) / 9;
					int xOffset = GraphicsUtil.randomIndex(separator, true);
					this.spawnX = (short) (GameEngine.screenWidth - xOffset);
					this.spawnY = 0;
				}
				this.bonus = 0;
				this.power = 0;
				int c = GraphicsUtil.randomInRange(10, 30);
				int sum = GraphicsUtil.randomInRange(c, 70);
				this.enemyCount = (short) GraphicsUtil.randomInRange(c, sum);
				break;
			}
			// Any other type returns early, so kind keeps the Java default of 0 and the reset
			// below is skipped.
			default :
				return;
		}
		// Encounter type.
		this.kind = type;
		this.counter = 0;
		this.elapsed = 0;
		this.stamp = 0;
		this.ready = false;
	}
}
