package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.selveto.DBAgameMidlet;

/**
 * Starts the real DBAgameMidlet once per test JVM inside MicroEmulator's headless host
 * (org.microemu.app.Headless, RMS in memory, MIDlet classes from the test class path), so the
 * game's own classes run on the real MIDP implementation.
 */
public abstract class GameTestSupport {

	private static boolean started;

	/** Boots the MIDlet and waits until its canvas is current and its loop has left the loading state. */
	public static synchronized void startMidlet() throws Exception {
		if (!started) {
			started = true;
			System.setProperty("java.awt.headless", "true");
			org.microemu.app.Headless.main(new String[] { "--appclassloader", "system",
					DBAgameMidlet.class.getName() });
		}
		waitFor(new Condition() {
			public boolean holds() {
				return DBAgameMidlet.display != null && DBAgameMidlet.display.getCurrent() != null
						&& GameController.getInstance().state != 0;
			}
		}, 20000);
	}

	/** Boots the MIDlet, then pauses its loop so that a test drives the game frame by frame. */
	public static void startPaused() throws Exception {
		startMidlet();
		canvas().hideNotify();
		Thread.sleep(3 * GameMain.interval);
	}

	/** Starts a new game through state 33 and runs frames until play waits for the player. */
	public static void newGame() throws Exception {
		startPaused();
		GameController.getInstance().setState((short) 33);
		runScript();
	}

	/** Runs frames until the running script hands back to the player (state 14, no script). */
	public static void runScript() {
		GameController gc = GameController.getInstance();
		for (int i = 0; i < 500 && !(gc.state == 14 && PlayerData.getInstance().isInputReady()); i++) {
			frame();
		}
		if (gc.state != 14) {
			throw new AssertionError("play not reached: state " + gc.state);
		}
	}

	public static GameLoopCanvas canvas() {
		return (GameLoopCanvas) DBAgameMidlet.display.getCurrent();
	}

	/** Runs one frame as the loop does: update, then render into an off-screen image. */
	public static void frame() {
		GameController.getInstance().pause();
		GameController.getInstance().update();
		GameController.getInstance().render(graphics());
	}

	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	/** Presses and releases a raw key code, one frame each, as a player does. */
	public static void press(int keyCode) {
		hold(keyCode, 1);
	}

	/** Runs frames until the controller is in the given state (at most max frames). */
	public static void framesUntil(int state, int max) {
		for (int i = 0; i < max && GameController.getInstance().state != state; i++) {
			frame();
		}
		assertEquals(state, GameController.getInstance().state);
	}

	/** How many items of the type and id the bag holds, over all its slots. */
	public static int count(int type, int id) {
		int n = 0;
		for (int i = 0; i < Backpack.slotCount; i++) {
			short[] s = Backpack.getInstance().getSlot(i);
			n += s[0] == type && s[1] == id ? s[2] : 0;
		}
		return n;
	}

	/** Holds a key for n frames, then releases it. */
	public static void hold(int keyCode, int n) {
		GameController.getInstance().onKeyPressed(keyCode);
		frames(n);
		GameController.getInstance().onKeyReleased(keyCode);
		frame();
	}

	private static Image screen;

	/** An off-screen 320x240 image standing for the canvas. */
	public static Graphics graphics() {
		if (screen == null) {
			screen = Image.createImage(320, 240);
		}
		return screen.getGraphics();
	}

	public interface Condition {
		boolean holds();
	}

	public static void waitFor(Condition c, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
