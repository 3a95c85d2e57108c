package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Issue 5, scripts: scripts run by PlayerData.playScript and the frame loop. Test-only scripts in
 * src/test/resources/script: t_actor.s = {create 9 (sortId 4) at 100,100; move 9 to 140,120 facing
 * l; remove 1; dialog; popup 1; caption 1; hand back}, t_if.s = {task=5; if task=5 create 7; if
 * task!5 create 8; hand back}.
 */
public class ScriptTest extends GameTestSupport {

	static GameController gc;

	@BeforeClass
	public static void setUp() throws Exception {
		newGame();
		gc = GameController.getInstance();
	}

	static void play(String script) {
		PlayerData.getInstance().playScript(script);
		runScript();
	}

	static Sprite3 actor(int id) {
		return GameContext.getInstance().findActor(id);
	}

	@Test
	public void scriptEditsActorsWaitsForDialogAndTimesOutPopups() {
		play("start.s");
		PlayerData.getInstance().playScript("t_actor.s");
		for (int i = 0; i < 50 && gc.state != 16; i++) {
			frame();
		}
		assertEquals(16, gc.state);
		assertEquals(140, actor(9).offsetX);
		assertEquals(120, actor(9).offsetY);
		assertEquals(6, actor(9).direction);
		assertNull(actor(1));
		frames(30);
		assertEquals("the dialog waits for the player", 16, gc.state);
		press(-5);
		assertEquals("paged away; the next line opens the timed popup", 20, gc.state);
		boolean caption = false;
		for (int i = 0; i < 100 && !(gc.state == 14 && PlayerData.getInstance().isInputReady()); i++) {
			frame();
			caption |= gc.state == 32;
		}
		assertTrue(caption);
		assertEquals("timed popup and caption end by themselves", 14, gc.state);
	}

	@Test
	public void ifOnVariableTakesTheRightBranch() {
		play("start.s");
		play("t_if.s");
		assertNotNull(actor(7));
		assertNull(actor(8));
	}

	@Test
	public void triggerTileChangesMap() {
		play("back.s");
		assertEquals("青石村", GameContext.getInstance().mapName);
		assertEquals(420, GameContext.hero.offsetX);
		gc.onKeyPressed(-4);
		for (int i = 0; i < 30 && gc.state == 14; i++) {
			frame();
		}
		gc.onKeyReleased(-4);
		runScript();
		assertEquals("幽暗森林", GameContext.getInstance().mapName);
		assertEquals(48, GameContext.hero.offsetX);
		assertEquals(96, GameContext.hero.offsetY);
		assertNotNull(actor(6));
	}
}
