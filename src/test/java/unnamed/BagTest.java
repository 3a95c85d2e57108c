/*
 * Checks the backpack's stacking, medicine use, stat recalculation and equipment bonuses against
 * one new game that is built once in setUp. The bag and hero persist from one test to the next, so
 * each test reads its own baselines (slot count, hp, attack) before acting and asserts against
 * them rather than against fixed values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Items and money at the Backpack level, on a new game's hero (level 0). */
public class BagTest extends GameTestSupport {

	static Backpack bag;
	static Hero hero;

	@BeforeClass
	public static void setUp() throws Exception {
		newGame();
		bag = Backpack.getInstance();
		hero = GameContext.hero;
	}

	/**
	 * Scans the slots in order and returns the first whose type (element 0) and id (element 1)
	 * match, or -1 when none does; element 2 of a slot is its count.
	 */
	static int slot(int type, int id) {
		for (int i = 0; i < Backpack.slotCount; i++) {
			if (bag.getSlot(i)[0] == type && bag.getSlot(i)[1] == id) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void itemsStackToTwentyOrOne() {
		int slots = Backpack.slotCount;
		// 25 of a stackable item fill one slot to the cap of 20 and open a second slot holding 5,
		// hence two new slots.
		bag.addItem(0, 1, 25);
		assertEquals(slots + 2, Backpack.slotCount);
		assertEquals(20, bag.getSlot(slot(0, 1))[2]);
		bag.addItem(1, 3, 2);
		assertEquals("equipment does not stack", slots + 4, Backpack.slotCount);
		// Leaves 15 in the bag; adding 12 gives 27, and the unchanged slot count shows the new
		// units went into the existing stacks.
		bag.reduceSlot(slot(0, 1), 10);
		bag.addItem(0, 1, 12);
		assertEquals("partial stacks are topped up, nothing is made up", 27, count(0, 1));
		assertEquals(slots + 4, Backpack.slotCount);
	}

	@Test
	public void medicineHealsAndBuffsFromItsLevelOn() {
		assertEquals(0, hero.level);
		hero.changeHp(-100);
		int hp = hero.currentHp;
		assertFalse("use level 1 is above the hero's level", bag.useMedicine(7));
		assertEquals(hp, hero.currentHp);
		// Adding exactly expToNextLevel raises the hero from level 0 to level 1, which meets
		// medicine 7's use level.
		hero.addExp(hero.expToNextLevel);
		assertEquals(1, hero.level);
		hero.changeHp(-100);
		hp = hero.currentHp;
		int attack = hero.attackPower;
		assertTrue(bag.useMedicine(7));
		assertEquals(Math.min(hp + 200, hero.maxHp), hero.currentHp);
		assertEquals("灵药 adds 10 attack for a while", attack + 10, hero.attackPower);
	}

	/** A recalculation (as equipping does) keeps a max-hp buff and the move speed. */
	@Test
	public void recalculationKeepsBuffAndSpeed() {
		int maxHp = hero.maxHp;
		// From the asserts, this raises maxHp by 50 for 30 frames.
		hero.applyBuff(30, 50);
		hero.recalcStats(false);
		assertEquals(maxHp + 50, hero.maxHp);
		frames(30);
		assertEquals("the buff ends where it began", maxHp, hero.maxHp);
		byte step = hero.stats.counts[0];
		hero.stats.counts[0] = 5; // a class whose agility (5, + 1 a level) adds a fifth to speed 8
		hero.recalcStats(false);
		// Recalculating twice checks that the agility bonus to speed is not added on top of
		// itself.
		hero.recalcStats(false);
		assertEquals(8 + 1, hero.speed);
		hero.stats.counts[0] = step;
		hero.recalcStats(false);
	}

	@Test
	public void equippingAddsTheItemsBonus() {
		int attack = hero.attackPower;
		int defense = hero.defensePower;
		hero.equippedItems[3] = 5; // 剑5: attack +8
		hero.equippedItems[1] = 1; // 衣1: defense +2
		hero.recalcStats(false);
		assertEquals(attack + 8, hero.attackPower);
		assertEquals(defense + 2, hero.defensePower);
		// -1 marks an empty equipment slot, so this recalculation removes both bonuses.
		hero.equippedItems[3] = -1;
		hero.equippedItems[1] = -1;
		hero.recalcStats(false);
		assertEquals(attack, hero.attackPower);
	}
}
