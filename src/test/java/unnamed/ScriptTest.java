package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Issue 5, scripts: scripts run by PlayerData.playScript and the frame loop. Test-only script
 * src/test/resources/script/t_if.s = {task=5; if task=5 create 7; if task!5 create 8; hand back}.
 * The actor, dialog, popup and caption ops run in the cut-scene (CutSceneTest).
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
