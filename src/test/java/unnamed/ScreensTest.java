package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;

/** The in-game menu's help pages and exit prompt (system tab), which no other test opens. */
public class ScreensTest extends UiTestSupport {

	@Test
	public void systemTabHelpPagesAndExitPrompt() throws Exception {
		newGame();
		press(-6); // the menu; the soft key's release opens its first tab
		press(-7);
		for (int tab = 0; tab < 4; tab++) {
			press(-4);
		}
		press(-5);
		int[] list = snapshot();
		for (int i = 0; i < 3; i++) {
			press(-2);
		}
		press(-5); // help
		int[] page = snapshot();
		assertFalse("the help text is drawn", Arrays.equals(list, page));
		press(-6);
		assertFalse("left soft turns the page", Arrays.equals(page, snapshot()));
		press(-7);
		press(-2);
		press(-2);
		int[] entry = snapshot();
		press(-5); // exit
		assertFalse("the exit prompt is drawn", Arrays.equals(entry, snapshot()));
		press(-7);
		assertEquals(22, gc().state);
		assertEquals("cancel goes back to the list", Arrays.toString(entry), Arrays.toString(snapshot()));
	}
}
