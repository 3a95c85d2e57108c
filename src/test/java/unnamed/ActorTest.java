package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import java.util.Random;
import org.junit.Before;
import org.junit.Test;

/** Actors and fights, on a new game through state 33 (start.s builds the town). */
public class ActorTest extends GameTestSupport {

	static int roll; // every GameUtil roll returns this, so misses, crits and drops are chosen here
	static GameController gc;
	Hero h;

	@Before
	public void setUp() throws Exception {
		startPaused();
		GameUtil.random = new Random() {
			public int nextInt() {
				return roll;
			}
		};
		roll = 50;
		gc = GameController.getInstance();
		newGame();
		h = GameContext.hero;
	}

	/** The first town enemy, moved to stand 6 px right of the hero, who faces right. */
	Enemy enemyBesideHero() {
		GameContext ctx = GameContext.getInstance();
		int i = 0;
		while (!(ctx.sprites[i] instanceof Enemy)) {
			i++;
		}
		return besideHero((Enemy) ctx.sprites[i]);
	}

	Enemy besideHero(Enemy e) {
		e.offsetX = h.offsetX + h.width + 6;
		e.offsetY = h.offsetY;
		return e;
	}

	/** Holds OK until the enemy is dead (at most 60 frames). */
	static void attackUntilDead(Enemy e) {
		gc.onKeyPressed(-5);
		for (int i = 0; i < 60 && !e.halted; i++) frame();
		gc.onKeyReleased(-5);
	}

	/** Holds OK, one frame at a time, until the enemy loses hp or shows the miss popup. */
	static void attackUntilHit(Enemy e) {
		int hp = e.currentHp;
		gc.onKeyPressed(-5);
		for (int i = 0; i < 6 && e.currentHp == hp && e.popupTimer == 0; i++) frame();
	}

	@Test
	public void heldArrowWalksCameraFollowsAndWallStops() {
		assertEquals(150, h.offsetY);
		gc.onKeyPressed(-1);
		frames(3);
		assertEquals(150 - 3 * h.speed, h.offsetY);
		assertEquals(h.offsetY + h.sheet.height / 2 - GameController.screenHeight / 2, GameContext.cameraY);
		gc.onKeyReleased(-1);
		frame();
		int y = h.offsetY;
		frames(3);
		assertEquals("stops when the key is released", y, h.offsetY);
		hold(-3, 20);
		// column 0 of town.m is wall (flag bit 3): the hero stops on column 1
		assertFalse(GameContext.getInstance().tileMap.isWalkable(0, y / 16));
		assertTrue(GameContext.getInstance().tileMap.isWalkable(1, y / 16));
		assertEquals(16, h.offsetX);
	}

	@Test
	public void attackHitsKnocksBackAndChainsTheCombo() {
		Enemy e = enemyBesideHero();
		int x = e.offsetX, hp = e.currentHp;
		attackUntilHit(e);
		assertEquals(hp - h.attackPower * e.damageRate / 100, e.currentHp);
		assertEquals("knocked back away from the hero", x + 4, e.offsetX);
		assertEquals(2, e.state);
		// combo while OK is held: steps 23, 27, 31 (facing right) follow in a ring, lunging forward
		int heroX = h.offsetX;
		int last = h.animIndex;
		int steps = 0;
		for (int i = 0; i < 30 && steps < 4; i++) {
			frame();
			if (h.animIndex != last) {
				if (steps > 0) { // the first step goes on from where the last combo stopped
					assertEquals(last == 31 ? 23 : last + 4, h.animIndex);
				}
				last = h.animIndex;
				steps++;
			}
		}
		gc.onKeyReleased(-5);
		assertEquals(4, steps);
		assertTrue(h.offsetX > heroX);
	}

	@Test
	public void missAndCriticalRolls() {
		Enemy e = enemyBesideHero();
		int hp = e.currentHp;
		roll = e.dodgeChance - 1; // the enemy's miss roll succeeds
		assertTrue(e.rollDodge());
		attackUntilHit(e);
		assertEquals("a miss does no damage", hp, e.currentHp);
		assertTrue("the miss popup shows", e.popupTimer > 0);
		assertTrue(e.timer > 0);
		gc.onKeyReleased(-5);
		frames(8);
		roll = h.critChance - 1; // no miss, but the hero's critical roll succeeds
		assertFalse(e.rollDodge());
		assertTrue(h.rollCrit());
		attackUntilHit(e);
		assertEquals(hp - h.attackPower * 2 * e.damageRate / 100, e.currentHp);
	}

	@Test
	public void skillKeySpendsManaThenCoolsDownAndNeedsMana() {
		h.addExp(h.expToNextLevel);
		h.skillLevels[2] = 1; // learnt as the menu's skill page does (MenuTest)
		h.currentMana = 5;
		press('r'); // 'r' casts skill slot 2, which costs 10
		assertEquals("refused without mana", 5, h.currentMana);
		h.currentMana = h.maxMana;
		Enemy e = enemyBesideHero();
		int hp = e.currentHp;
		press('r');
		assertEquals(h.maxMana - 10, h.currentMana);
		assertEquals(4, h.state);
		frames(12);
		assertTrue("the skill hits the enemy", e.currentHp < hp);
		h.currentMana = h.maxMana;
		press('r');
		assertEquals("no second cast during the cooldown", h.maxMana, h.currentMana);
	}

	@Test
	public void killGivesExpGoldLootAndLevelUp() {
		Enemy e = enemyBesideHero();
		int need = h.expToNextLevel;
		h.addExp(need - 10);
		int gold = Backpack.getInstance().gold, slots = Backpack.slotCount, maxHp = h.maxHp;
		roll = 220; // no miss or crit; the drop roll (220 >>> 1) % 100 = 10 passes the 10 % chance
		attackUntilDead(e);
		assertTrue(e.halted);
		assertEquals(1, h.level);
		assertEquals(e.getExpReward() - 10, h.expPoints);
		assertTrue(h.maxHp > maxHp);
		assertEquals(h.maxHp, h.currentHp);
		assertEquals("gold on death", gold + 10 + 220 % 90, Backpack.getInstance().gold);
		ActorSprite loot = (ActorSprite) GameContext.getInstance().findActor(1000 + e.index);
		assertNotNull("a loot bag is left", loot);
		assertEquals(86, loot.layer); // template 86, kind 10
		gold = Backpack.getInstance().gold;
		gc.onKeyPressed(-4);
		for (int i = 0; i < 20 && GameContext.getInstance().findActor(loot.index) != null; i++) frame();
		gc.onKeyReleased(-4);
		assertNull("picked up", GameContext.getInstance().findActor(loot.index));
		assertEquals(slots + 1, Backpack.slotCount);
		assertEquals(gold + loot.gold, Backpack.getInstance().gold);
	}

	@Test
	public void heroDeathShowsDeathScreenThenReviveOrTitle() {
		h.currentHp = 1;
		enemyBesideHero(); // the enemy turns on the hero and strikes
		framesUntil(38, 60);
		press(-7); // right soft key: revive in place
		assertEquals(14, gc.state);
		assertEquals(h.maxHp, h.currentHp);
		assertTrue(h.timer > 0);
		h.currentHp = -1;
		framesUntil(38, 20);
		press(-6); // left soft key: back to the title menu
		assertEquals(6, gc.state);
	}

	/** An enemy's max hp counts its power once: hp 30 + 10 a level, power 3 + 1, 2 hp each. */
	@Test
	public void enemyMaxHpCountsPowerOnce() {
		Enemy e = enemyBesideHero();
		assertEquals(1, e.level);
		assertEquals(40 + 4 * 2, e.maxHp);
	}

	/** Blows that land while the enemy dies, held at the wall, pay no second reward. */
	@Test
	public void aKillPaysItsExpOnce() {
		hold(-3, 20); // to the left wall, facing it
		Enemy e = enemyBesideHero();
		e.offsetX = h.offsetX;
		h.offsetX = e.offsetX + e.width + 2;
		attackUntilDead(e);
		assertTrue(e.halted);
		assertEquals(e.getExpReward(), h.expPoints);
	}

	/** Lets the idle actor stand until its next choice and returns the mode it asks for: 5 strike,
	 * 1 walk; the caster 8 melee, 5 cast. */
	static int choiceOf(Actor a) {
		a.idle();
		for (int i = 0; i < 30 && a.state == 0 && a.mode == 0; i++) frame();
		return a.mode;
	}

	/** Strike and melee reach are measured from the actor's centre, alike above and below. */
	@Test
	public void reachIsMeasuredFromTheActorsCentre() {
		Enemy e = enemyBesideHero(); // 24 x 8, reach 40; the hero is 20 x 28
		e.offsetX = h.offsetX;
		e.offsetY = h.offsetY - 8 - 18; // 18 px above the hero: centres 36 apart
		assertEquals("strikes", 5, choiceOf(e));
		e.offsetY = h.offsetY + 28 + 26; // 26 px below: centres 44 apart
		assertEquals("walks up first", 1, choiceOf(e));
		assertEquals(4, e.nextDirection);
		PlayerData.getInstance().playScript("gate.s"); // the forest, with the caster
		runScript();
		GameContext ctx = GameContext.getInstance();
		int i = 0;
		while (!(ctx.sprites[i] instanceof SkillActor)) {
			i++;
		}
		SkillActor c = (SkillActor) ctx.sprites[i]; // 24 x 28, melee within 80
		h.offsetX = c.offsetX;
		h.offsetY = c.offsetY + 28 + 40; // 40 px below the caster: centres 68 apart
		assertEquals("melee, not a cast", 8, choiceOf(c));
	}

	/** Bags are found by 1000 + enemy id, so each town enemy needs its own id. */
	@Test
	public void twoKillsLeaveTwoBagsEachPaidOnce() {
		hold(-3, 20); // to the left wall, where the combo cannot lunge over the bags
		GameContext ctx = GameContext.getInstance();
		int gold = Backpack.getInstance().gold;
		roll = 13; // as 220: no miss or crit and the drop passes, but 23 gold and a bag of 48
		for (int i = ctx.spriteCount - 1; i >= 0; i--) {
			if (ctx.sprites[i] instanceof Enemy) {
				attackUntilDead(besideHero((Enemy) ctx.sprites[i]));
				roll = 213; // the other kill: 43 gold and a bag of 133
			}
		}
		hold(-4, 20); // over both bags
		assertEquals(gold + 23 + 48 + 43 + 133, Backpack.getInstance().gold);
	}
}
