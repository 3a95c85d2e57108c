package unnamed;

import static org.junit.Assert.assertEquals;

/** Shared steps of the UI tests: a new game through state 33, and frames until a state is reached. */
public abstract class UiTestSupport extends GameTestSupport {

	protected static GameController gc() {
		return GameController.getInstance();
	}

	protected static GameView view() {
		return GameView.getInstance();
	}

	/** Runs frames until the controller is in the given state (at most 300 frames). */
	protected static void framesUntil(int state) {
		for (int i = 0; i < 300 && gc().state != state; i++) {
			frame();
		}
		assertEquals(state, gc().state);
	}

}
