package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Issue 6: every screen of GameView draws from its state without an exception. */
public class ScreensTest extends UiTestSupport {

	/** Sets the state and renders one frame through GameController.render. */
	private static void show(int state) {
		gc().setState((short) state);
		gc().render(graphics());
		assertEquals(state, gc().state);
	}

	@Test
	public void everyScreenDraws() throws Exception {
		startPaused();
		framesUntil(5);
		show(5);
		press(-7);
		framesUntil(6);
		int[] title = { 6, 1, 2, 3, 9, 35, 37, 41, 42 };
		for (int i = 0; i < title.length; i++) {
			show(title[i]);
		}
		gc().setState((short) 33);
		frame();
		show(10);
		framesUntil(14);
		show(14);
		Backpack.getInstance().addItem(0, 0, 2);
		Backpack.getInstance().addItem(1, 2, 1);
		TaskManager.getInstance().acceptTask((short) 0);
		press(-6);
		assertEquals(22, gc().state);
		int[] backs = { 2, 2, 1, 0 }; // equipment swap list, item popup, skill upgrade, task text
		for (int page = 0; page < 4; page++) {
			press(-5);
			for (int i = 0; i < backs[page]; i++) {
				press(i == 0 && page < 3 ? -5 : -7);
			}
			press(-7);
			assertEquals("page " + page, 22, gc().state);
			press(-4);
		}
		press(-5);
		for (int entry = 1; entry < 6; entry++) { // save, music, help, title, exit sub-screens
			press(-2);
			press(-5);
			press(-7);
		}
		assertEquals(22, gc().state);
		PlayerData pd = PlayerData.getInstance();
		pd.accept("\u000b" + "艾伦村长,欢迎来到青石村！");
		show(16);
		pd.accept("+2");
		show(17);
		pd.accept("\r提示");
		show(20);
		pd.accept("%字幕");
		show(32);
		show(38);
		pd.accept("1");
		show(39);
	}
}
