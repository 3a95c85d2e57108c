package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/**
 * The merchant that gate.s puts in the forest runs scene.s, a cut-scene with the script
 * ops that no other shipped script uses; it ends with op 4 into back.s (the village).
 */
public class CutSceneTest extends GameTestSupport {

	static GameController gc;
	static GameView view;
	static Hero hero;
	static int gold, exp, medicine, swords, kills;

	static Actor actor(int id) {
		return GameContext.getInstance().findActor(id);
	}

	/** A new game, into the forest, then OK beside the merchant, as a player starts the scene. */
	static void talkToTheMerchant() throws Exception {
		newGame();
		gc = GameController.getInstance();
		view = GameView.getInstance();
		hero = GameContext.hero;
		TaskManager.getInstance().acceptTask((short) 0);
		PlayerData.getInstance().playScript("gate.s");
		runScript();
		assertNotNull("gate.s places the merchant", actor(20));
		hero.offsetX = 208;
		hero.offsetY = 368;
		frames(2);
		gold = Backpack.getInstance().gold;
		exp = hero.expPoints;
		medicine = count(0, 0);
		swords = count(1, 5);
		kills = TaskManager.getInstance().getTask((short) 0).done;
		press(-5);
	}

	/** Back in the village, paid: 200 gold, 50 exp, one sword 5, three medicines 0; play is free again. */
	static void assertPaidInTheVillage() {
		assertEquals("青石村", GameContext.getInstance().mapName);
		assertEquals(gold + 200, Backpack.getInstance().gold);
		assertEquals(exp + 50, hero.expPoints);
		assertEquals(swords + 1, count(1, 5));
		assertEquals(medicine + 3, count(0, 0));
		assertFalse(GameContext.getInstance().locked);
		assertNull("no skip hint", PlayerData.getInstance().pendingPlayerName);
	}

	@After
	public void normalDifficulty() {
		GameContext.getInstance().selectedIndex = -1;
	}

	@Test
	public void sceneRunsThroughToTheVillage() throws Exception {
		talkToTheMerchant();
		frames(5);
		assertTrue("auto-play", GameContext.getInstance().locked);
		assertEquals("skip hint shown", "scene.s", PlayerData.getInstance().pendingPlayerName);
		boolean timedPopup = false, shook = false, embers = false;
		int walkedTo = 0;
		for (int i = 0; i < 1000 && !(gc.state == 14 && PlayerData.getInstance().isInputReady()); i++) {
			frame();
			shook |= GameContext.getInstance().tileMap.shakeTime > 0;
			embers |= GameContext.getInstance().effectType == 1;
			timedPopup |= gc.state == 20 && view.popupDuration > 0;
			if (gc.state == 16 && "路人".equals(view.speakerName)) {
				walkedTo = actor(22).offsetX;
			}
			if ((gc.state == 16 && view.dialogDuration == 0) || (gc.state == 32 && view.idleTimer == 0)
					|| (gc.state == 20 && view.popupDuration == 0)) {
				press(-5); // only untimed texts wait for a key
			}
		}
		assertTrue("shake, embers and a popup that timed out", shook && embers && timedPopup);
		assertEquals("the passer-by walked 96 px west", 440 - 94, walkedTo);
		assertEquals("the monster fight counts for the soldier's task", kills + 1, TaskManager.getInstance().getTask((short) 0).done);
		assertEquals("difficulty", 1, GameContext.getInstance().selectedIndex);
		assertPaidInTheVillage();
	}

	@Test
	public void keyZeroSkipsToTheRewards() throws Exception {
		talkToTheMerchant();
		for (int i = 0; i < 500 && !(gc.state == 20 && view.popupDuration > 0); i++) {
			frame();
			if (gc.state == 16 || gc.state == 32) {
				press(-5);
			}
		}
		assertEquals("the monster is in, embers fly", 1, GameContext.getInstance().effectType);
		press('m'); // the number key 0
		assertEquals("loading screen", 10, gc.state);
		assertEquals("particles cleared", -1, GameContext.getInstance().effectType);
		runScript();
		assertEquals("no fight", kills, TaskManager.getInstance().getTask((short) 0).done);
		assertPaidInTheVillage();
	}
}
