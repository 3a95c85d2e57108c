package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

/** Shared steps of the UI tests: frames until a state is reached, the screen, and walking up to an NPC. */
public abstract class UiTestSupport extends GameTestSupport {

	protected static GameController gc() {
		return GameController.getInstance();
	}

	protected static GameView view() {
		return GameView.getInstance();
	}

	/** Runs frames until the controller is in the given state (at most 300 frames). */
	protected static void framesUntil(int state) {
		framesUntil(state, 300);
	}

	/** The screen as the controller renders it now. */
	protected static int[] snapshot() {
		Image img = Image.createImage(320, 240);
		gc().render(img.getGraphics());
		int[] rgb = new int[320 * 240];
		img.getRGB(rgb, 0, 320, 0, 0, 320, 240);
		return rgb;
	}

	/** Holds a direction key until the hero touches the NPC whose talk script is given. */
	protected static void walkUntilTalk(int key, String script) {
		gc().onKeyPressed(key);
		for (int i = 0; i < 100 && !script.equals(PlayerData.getInstance().pendingText); i++) {
			frame();
		}
		gc().onKeyReleased(key);
		frame();
		assertEquals(script, PlayerData.getInstance().pendingText);
	}

}
