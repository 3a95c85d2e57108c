package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Touch: the on-screen pad walks the hero while held and moves the title cursor. */
public class TouchTest extends UiTestSupport {

	private static void touch(int x, int y, int held) {
		gc().onPointerPressed(x, y);
		frames(held);
		gc().onPointerReleased(x, y);
		frames(2);
	}

	@Test
	public void padWalksTheHeroAndMovesTheTitleCursor() throws Exception {
		startPaused();
		framesUntil(5);
		press(-7);
		framesUntil(6);
		Image pad = GameUtil.loadImage(ResourceConfig.imageNames[2], (byte) 4);
		int padY = GameController.screenHeight - (GameController.fontHeight << 1) - pad.getHeight();
		Image act = GameUtil.loadImage(ResourceConfig.imageNames[3], (byte) 4);
		int actY = GameController.screenHeight - (GameController.fontHeight << 1) - act.getHeight() / 2;
		// title: pad down moves the cursor to "continue", the act button confirms it
		touch(pad.getWidth() / 2, padY + pad.getHeight() * 3 / 4, 1);
		assertEquals(6, gc().state);
		touch(GameController.screenWidth - act.getWidth() / 2, actY, 1);
		assertEquals(9, gc().state);
		newGame();
		// play: the right edge of the pad walks the hero right while held, and he stops on release
		Hero hero = GameContext.hero;
		int x = hero.offsetX;
		touch(pad.getWidth() - 2, padY + pad.getHeight() / 2, 4);
		assertTrue(hero.offsetX > x);
		assertEquals(7, hero.direction);
		x = hero.offsetX;
		frames(5);
		assertEquals("stopped after the touch ended", x, hero.offsetX);
	}
}
