package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Scripts run by PlayerData.playScript and the frame loop. Test-only script
 * src/test/resources/script/t_if.s = {task=5; if task=5 create 7; if task!5 create 8; hand back}.
 * The actor, dialog, popup and caption ops run in the cut-scene (CutSceneTest).
 * t_calc.s = {task=7%0; if task=0 create 31; task=5; if task]1&&task[9&&task=5 create 32},
 * t_spawn.s = {one-shot passer-by 30 of template 50 on flag 12}, t_sort.s = {passer-by 33 above the elder}.
 * t_move.s = {walk actor 99, who is not on the map, down 32; hand back}.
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

	static Actor actor(int id) {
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
	public void moduloByZeroAndThreeJoinedConditions() {
		play("start.s");
		play("t_calc.s");
		assertNotNull(actor(31));
		assertNotNull(actor(32));
	}

	@Test
	public void oneShotActorTakesItsFlagFromTheThirdArgument() {
		play("start.s");
		play("t_spawn.s");
		ActorSprite once = (ActorSprite) actor(30);
		assertNotNull("flag 12 is unset, so the actor is created", once);
		assertEquals(12, once.target);
	}

	@Test
	public void moveOfAnActorNotOnTheMapEnds() {
		play("start.s");
		play("t_move.s");
		assertEquals(14, gc.state);
	}

	@Test
	public void passerByOffTheLayersIsNotDrawn() {
		play("start.s");
		play("t_sort.s");
		Image img = Image.createImage(320, 240);
		gc.update(); // the first draw after an update sorts the list
		gc.render(img.getGraphics());
		assertNotEquals("the elder is drawn, the passer-by above it is not", pixel(img, actor(1)),
				pixel(img, actor(33)));
	}

	/** The screen colour at the middle of the sprite's box. */
	static int pixel(Image img, Actor s) {
		int[] rgb = new int[1];
		img.getRGB(rgb, 0, 1, s.offsetX - GameContext.cameraX + s.width / 2,
				s.offsetY - GameContext.cameraY + s.height / 2, 1, 1);
		return rgb[0];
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
