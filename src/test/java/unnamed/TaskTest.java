package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The soldier's quest.s accepts task 0 (kill two 魔物 of group 2, reward 100 exp, 200 gold,
 * 2 x 小还丹); the hero kills the marked enemies with the fire key; the second kill completes the
 * task and pays. A task whose item and equipment reward fields are empty still pays and leaves.
 */
public class TaskTest extends GameTestSupport {

	static GameController gc;

	@Test
	public void acceptedTaskIsProgressedByKillsThenPays() throws Exception {
		startPaused();
		gc = GameController.getInstance();
		GameUtil.random = new java.util.Random(3); // fixed dice: the fight goes the same way each run
		newGame();
		hold(-1, 5);
		hold(-4, 17);
		assertEquals("touching the soldier", "quest.s", PlayerData.getInstance().pendingText);
		press(-5);
		for (int i = 0; i < 300 && !PlayerData.getInstance().isInputReady(); i++) {
			if (gc.state == 16) {
				press(-5);
			}
			frame();
		}
		TaskManager tm = TaskManager.getInstance();
		Task task = tm.findTask((short) 0);
		assertEquals(1, tm.taskCount);
		tm.acceptTask((short) 0);
		assertEquals("a duplicate accept is ignored", 1, tm.taskCount);

		GameContext st = GameContext.getInstance();
		Hero h = GameContext.hero;
		Enemy first = null;
		boolean stuck = false;
		for (int f = 0; f < 400 && tm.taskCount > 0; f++) {
			Enemy t = null;
			for (int i = 0; i < st.spriteCount && t == null; i++) {
				if (st.sprites[i] instanceof Enemy && ((Enemy) st.sprites[i]).currentHp > 0) {
					t = (Enemy) st.sprites[i];
				}
			}
			assertNotNull(t);
			assertEquals("enemies of the task's group carry the task", 0, t.taskId);
			if (first == null) {
				first = t;
			} else if (first != t && first.currentHp <= 0) {
				assertEquals("one kill counted", 1, task.done);
				assertFalse(task.isDone());
				assertEquals(1, tm.taskCount);
				first = t;
				hold(-1, 3);
				hold(-4, 10);
			}
			int dx = t.offsetX - h.offsetX, dy = t.offsetY - h.offsetY;
			boolean xAxis = (Math.abs(dx) > Math.abs(dy)) != stuck;
			int key = xAxis ? (dx > 0 ? -4 : -3) : (dy > 0 ? -2 : -1);
			int dir = xAxis ? (dx > 0 ? 7 : 6) : (dy > 0 ? 5 : 4);
			int gold = Backpack.getInstance().gold, exp = h.expPoints, med = count(0, 0);
			if (Math.abs(dx) + Math.abs(dy) > 40 || h.direction != dir) {
				int ox = h.offsetX, oy = h.offsetY;
				hold(key, 1);
				stuck = h.direction == dir && ox == h.offsetX && oy == h.offsetY && !stuck;
			} else {
				press(-5);
			}
			if (tm.taskCount == 0) {
				assertTrue(task.isDone());
				assertEquals("gold reward", gold + 200, Backpack.getInstance().gold);
				// kills pay their own exp (171 each at level 1), so what is left over is the reward
				assertEquals("exp reward", 0, (h.expPoints - exp - 100) % t.getExpReward());
				assertTrue(h.expPoints - exp >= 100);
				assertEquals("item reward", med + 2, count(0, 0));
			}
		}
		assertEquals("the second kill completes the task", 0, tm.taskCount);

		// empty item and equipment fields split to null: the task still pays and leaves the list
		task.rewardItemIds = GameUtil.splitToBytes("", ';');
		task.rewardEquipIds = GameUtil.splitToBytes("", ';');
		int gold = Backpack.getInstance().gold;
		tm.acceptTask((short) 0);
		tm.completeTask((short) 0);
		assertEquals(0, tm.taskCount);
		assertEquals(gold + 200, Backpack.getInstance().gold);
	}
}
