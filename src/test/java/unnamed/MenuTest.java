package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** The in-game menu on the left soft key, tab by tab, by keys. */
public class MenuTest extends UiTestSupport {

	/** The lines of the text box that the menu shows (GameView.tooltip). */
	private static String shownText() throws Exception {
		return String.valueOf(field(TextBox.class, field(GameView.class, view(), "tooltip"), "lines"));
	}

	private static Object field(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The pixels of the task page's description box (taskRects[2]) as the menu draws it now. */
	private static int[] descriptionBox() throws Exception {
		short[] r = ((short[][]) field(GameView.class, view(), "taskRects"))[2];
		int x = (Short) field(GameView.class, view(), "panelX") + r[0];
		int y = (Short) field(GameView.class, view(), "panelY") + r[1];
		int[] screen = snapshot();
		int[] rgb = new int[r[2] * r[3]];
		for (int row = 0; row < r[3]; row++) {
			System.arraycopy(screen, (y + row) * 320 + x, rgb, row * r[2], r[2]);
		}
		return rgb;
	}

	@Test
	public void menuTabsAct() throws Exception {
		newGame();
		Hero hero = GameContext.hero;
		Backpack bag = Backpack.getInstance();
		bag.addItem(1, 2, 1); // 冠2: head slot 0, defence
		bag.addItem(0, 0, 2); // 小还丹
		TaskManager.getInstance().acceptTask((short) 0);
		press(-6);
		assertEquals(22, gc().state);
		// status and equipment (opened by the soft key's release): empty head slot -> fitting
		// equipment -> equip, refused below its level 1; then unequip
		int defence = hero.defensePower;
		press(-5);
		press(-5);
		assertEquals(-1, hero.equippedItems[0]);
		hero.level = 1;
		press(-5);
		assertEquals(2, hero.equippedItems[0]);
		assertTrue(hero.defensePower > defence);
		press(-5);
		press(-5);
		assertEquals(-1, hero.equippedItems[0]);
		assertEquals(defence, hero.defensePower);
		press(-7);
		// items: the bag now holds the medicine, then the helmet back; use the medicine
		press(-4);
		hero.currentHp = 10;
		press(-5);
		press(-5);
		press(-5);
		assertTrue(hero.currentHp > 10);
		assertArrayEquals(new short[] { 0, 0, 1 }, bag.getSlot(0));
		press(-7);
		// skills: refused without gold, upgraded with it
		press(-4);
		press(-5);
		bag.gold = 0;
		press(-5);
		assertEquals(0, hero.skillLevels[0]);
		bag.gold = 150;
		press(-5);
		assertEquals(1, hero.skillLevels[0]);
		assertEquals(50, bag.gold);
		press(-7);
		// tasks: the accepted task opens with its text and kill count (back then stays in the menu)
		press(-4);
		press(-5);
		assertTrue(shownText(), shownText().contains("完成情况：0\\2"));
		press(-7);
		assertEquals(22, gc().state);
		// system: save into slot 0, music on, back to the title
		press(-4);
		press(-5);
		press(-2);
		press(-5);
		press(-5);
		press(-5);
		assertTrue(gc().slotHasSave[0]);
		press(-2);
		press(-5);
		boolean music = MusicPlayer.enabled;
		press(-2);
		assertEquals(!music, MusicPlayer.enabled);
		press(-7);
		press(-2);
		press(-2);
		press(-5);
		press(-6);
		assertEquals(6, gc().state);
	}

	@Test
	public void taskListShowsTwoTitlesBesideTheDescription() throws Exception {
		newGame();
		// the data holds one task: ids 0 to 4 all stand for it, so every row and text is alike
		TaskManager tm = TaskManager.getInstance();
		Task t = tm.findTask((short) 0);
		Field tasks = TaskManager.class.getDeclaredField("tasks");
		tasks.setAccessible(true);
		tasks.set(null, new Task[] { t, t, t, t, t });
		tm.taskIds = new short[] { -1, -1, -1, -1, -1 };
		tm.taskCount = 0;
		for (short id = 0; id < 5; id++) {
			tm.acceptTask(id);
		}
		press(-6);
		press(-7);
		press(-4);
		press(-4);
		press(-4);
		press(-5);
		press(-2);
		press(-2);
		// the third task shows tasks 1 and 2 in the two rows, the fourth 2 and 3: the box beside
		// them holds the same description and no title
		int[] third = descriptionBox();
		press(-2);
		assertArrayEquals(third, descriptionBox());
	}
}
