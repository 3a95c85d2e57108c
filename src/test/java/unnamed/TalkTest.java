package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** OK beside the elder runs elder.s; OK turns the dialog on; play resumes; a later talk differs. */
public class TalkTest extends UiTestSupport {

	@Test
	public void talkToTheElder() throws Exception {
		newGame();
		GameView v = view();
		hold(-1, 5);
		hold(-4, 5);
		assertEquals("beside the elder", "elder.s", PlayerData.getInstance().pendingText);
		press(-5);
		framesUntil(16);
		assertEquals("艾伦村长", v.speakerName);
		press(-5);
		framesUntil(16);
		assertEquals("萧晨", v.speakerName);
		press(-5);
		framesUntil(14);
		assertNull(v.dialog);
		hold(-3, 2);
		hold(-4, 3);
		press(-5);
		framesUntil(16);
		assertEquals("艾伦村长", v.speakerName);
		press(-5); // met is set: one line only, then play
		framesUntil(14);
		assertNull(v.dialog);
	}
}
