package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** From the sound prompt through the title menu into a new game, by keys only. */
public class TitleMenuTest extends UiTestSupport {

	@Test
	public void titleNewGameSlotStartScriptLoadingPlay() throws Exception {
		startPaused();
		framesUntil(5);
		press(-7);
		framesUntil(6);
		press(-2);
		press(-1);
		assertEquals(6, gc().state);
		press(-5);
		assertEquals(35, gc().state);
		press(-5);
		press(-5);
		assertEquals(10, gc().state);
		assertEquals("start.s", gc().scriptName);
		framesUntil(14);
		assertNotNull(GameContext.hero);
		assertEquals("青石村", GameContext.getInstance().mapName);
	}
}
