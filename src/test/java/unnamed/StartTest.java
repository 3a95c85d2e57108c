package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The MIDlet starts, asks about sound, shows the logo and reaches the title menu. */
public class StartTest extends GameTestSupport {

	@Test
	public void soundPromptThenLogoThenTitleMenu() throws Exception {
		startMidlet();
		waitFor(new Condition() {
			public boolean holds() {
				return GameController.getInstance().state == 5;
			}
		}, 10000);
		canvas().keyPressed(-7);
		canvas().keyReleased(-7);
		waitFor(new Condition() {
			public boolean holds() {
				return GameController.getInstance().state == 6;
			}
		}, 10000);
		assertFalse(MusicPlayer.enabled);
		assertEquals(6, GameController.getInstance().state);
	}
}
