package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.selveto.DBAgameMidlet;

/** Pause on hide, help and about pages, music on/off, exit, and the ending. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseHelpExitTest extends UiTestSupport {

	/** Reaches the title with music on and the cursor on its first entry. */
	private static void toTitle() throws Exception {
		startPaused();
		if (gc().state == 5) {
			press(-6); // music on
		}
		framesUntil(6);
		Field cursor = GameView.class.getDeclaredField("menuIndex");
		cursor.setAccessible(true);
		cursor.setByte(view(), (byte) 0);
	}

	/** Moves the title cursor by the given entries (down when positive) and confirms. */
	private static void titleEntry(int steps) {
		for (int k = 0; k < Math.abs(steps); k++) {
			press(steps > 0 ? -2 : -1);
		}
		press(-5);
	}

	private static int field(String name) throws Exception {
		Field f = GameView.class.getDeclaredField(name);
		f.setAccessible(true);
		Object v = f.get(view());
		return v instanceof Object[] ? ((Object[]) v).length : ((Number) v).intValue();
	}

	/** Left soft turns the pages, one per page that holds lines, before the first comes back; right soft leaves. */
	private static void pagesThrough(String lines, String perPage) throws Exception {
		int pages = (field(lines) + field(perPage) - 1) / field(perPage);
		int[] first = snapshot();
		int seen = 1;
		for (press(-6); !Arrays.equals(first, snapshot()) && seen <= pages; press(-6)) {
			seen++;
		}
		assertEquals(pages, seen);
		press(-7);
		assertEquals(6, gc().state);
	}

	@Test
	public void a_hidingPausesAndStopsMusicOkResumes() throws Exception {
		toTitle();
		assertNotNull(gc().music);
		canvas().hideNotify();
		assertNull(gc().music);
		canvas().keyPressed(-2);
		assertNull(gc().music);
		canvas().keyPressed(-5);
		assertNotNull(gc().music); // resumed: the loop runs again
		canvas().hideNotify();
		Thread.sleep(3 * GameMain.interval);
	}

	@Test
	public void b_helpAboutAndMusicFromTheTitle() throws Exception {
		toTitle();
		titleEntry(3); // help
		assertEquals(1, gc().state);
		pagesThrough("pauseLines", "pauseLinesPerPage");
		titleEntry(1); // about
		assertEquals(2, gc().state);
		pagesThrough("aboutLines", "aboutLinesPerPage");
		titleEntry(-2); // music on/off
		assertEquals(3, gc().state);
		press(-2);
		assertFalse(MusicPlayer.enabled);
		assertNull(gc().music);
		press(-1);
		assertTrue(MusicPlayer.enabled);
		assertNotNull(gc().music);
		press(-7);
		assertEquals(6, gc().state);
	}

	/** 神王's end.s: OK through both pages; the ending prompt waits for a new key, then the title. */
	@Test
	public void c_endingThenExitConfirmEndsTheMidlet() throws Exception {
		newGame();
		PlayerData.getInstance().playScript("gate.s"); // into the forest
		runScript();
		walkUntilTalk(-4, "end.s");
		press(-5);
		framesUntil(16);
		press(-5);
		framesUntil(16);
		press(-5); // pressed and released on the last page
		frames(10);
		assertEquals("the release of OK does not leave the prompt", 39, gc().state);
		press(-3);
		assertEquals(6, gc().state);
		toTitle();
		titleEntry(5); // exit to the portal
		assertEquals(41, gc().state);
		press(-7);
		assertEquals(6, gc().state);
		titleEntry(1); // exit
		assertEquals(37, gc().state);
		press(-7);
		assertEquals(6, gc().state);
		press(-5);
		assertEquals(37, gc().state);
		press(-6);
		waitFor(new Condition() {
			public boolean holds() {
				return DBAgameMidlet.instance == null;
			}
		}, 5000);
		assertFalse(GameLoopCanvas.exitRequested);
	}
}
