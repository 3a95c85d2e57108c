package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Save to an RMS slot, continue from it, delete it, and continue from an empty slot. */
public class SaveTest extends GameTestSupport {

	static GameController gc;

	static int var(String name) {
		return PlayerData.parser.getIntArg("x" + name, 1);
	}

	@Test
	public void saveLoadDeleteAndEmptySlot() throws Exception {
		newGame();
		gc = GameController.getInstance();
		PlayerData.getInstance().playScript("gate.s"); // into the forest
		runScript();
		Hero hero = GameContext.hero;
		int attack = hero.attackPower, defense = hero.defensePower, maxHp = hero.maxHp; // level 0
		hold(-2, 3); // a few steps away from where gate.s puts the hero
		assertTrue(hero.offsetY > 96);
		hero.addExp(hero.expToNextLevel);
		hero.changeHp(-40);
		Backpack.getInstance().addItem(0, 2, 3);
		Backpack.getInstance().addGold(321);
		TaskManager.getInstance().acceptTask((short) 0);
		PlayerData.parser.setValue("met", 1);
		int hp = hero.currentHp, slots = Backpack.slotCount;

		gc.saveSlot = 1;
		gc.saveGame();
		assertEquals("幽暗森林", gc.saveNames[1]);
		assertTrue(gc.slotHasSave[1]);

		hero.setSkillBoost(30, 7); // boosts and the shield still running
		hero.applyBuff(30, 50);
		hero.skillLevels[3] = 1;
		assertTrue(hero.castSkill3(true));
		hero.skillLevels[3] = 0;
		gc.setState((short) 33); // a new game undoes it all
		runScript();
		assertEquals("boosts end with the old game", attack, hero.attackPower);
		assertEquals("so does the shield", defense, hero.defensePower);
		assertEquals(maxHp, hero.maxHp);
		Backpack.getInstance().spendGold(1000);
		assertEquals("青石村", GameContext.getInstance().mapName);
		assertEquals(0, hero.level);
		assertEquals(0, var("met"));
		TaskManager.getInstance().removeTask((short) 0); // only a real load brings the task back
		assertEquals(0, TaskManager.getInstance().taskCount);

		gc.loadGame(); // as continue does
		runScript();
		assertEquals("幽暗森林", GameContext.getInstance().mapName);
		assertEquals(1, hero.level);
		assertEquals(hp, hero.currentHp);
		// the saved map script is replayed after the hero block is read: its op 8 puts the hero at
		// the map's entry, not where he was saved
		assertEquals(48, hero.offsetX);
		assertEquals(96, hero.offsetY);
		assertEquals(321, Backpack.getInstance().gold);
		assertEquals(slots, Backpack.slotCount);
		assertEquals(1, TaskManager.getInstance().taskCount);
		assertEquals(1, var("met"));

		gc.deleteSave();
		assertEquals("无存档", gc.saveNames[1]);
		assertFalse(gc.slotHasSave[1]);
		hero.changeHp(-10);
		hp = hero.currentHp;
		gc.loadGame(); // an empty slot loads nothing
		runScript();
		assertEquals(hp, hero.currentHp);
		assertEquals(1, hero.level);
	}
}
