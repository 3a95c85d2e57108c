/*
 * Full-screen canvas that owns the game thread. run loops while the midlet's bRunning flag holds,
 * repainting and sleeping according to GameRegistry.frameTime, and then calls the midlet's exit.
 * Touch and key events are forwarded to GameRegistry, except while paused, when a touch or a key
 * that IconDrawer.mapKey turns into 5 or 24 only resumes and restarts the looped music. hideNotify
 * sets paused, and paint then shows a resume prompt instead of the game.
 */
package unnamed;

import com.selveto.DBAgameMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
	
	private GameRegistry renderer;
	private static int screenWidth = 240;
	private static int screenHeight = 320;
	/**
	 * volatile because the input and visibility callbacks write it while the loop thread reads it.
	 */
	private volatile boolean paused = false;
	
	// passed to the midlet's exit() when the loop ends
	public static boolean exitRequested = false;
	
	public GameCanvas() {
		renderer = new GameRegistry(screenWidth, screenHeight);
		setFullScreenMode(true);
	}
	
	/**
	 * Paused frames sleep frameTime ms. While GameRegistry is running, frames sleep frameTime / 8.
	 * Otherwise each frame is padded to frameTime: with frameTime 50 and a 20 ms paint, it sleeps 30
	 * ms.
	 */
	public final void run() {
		
		long lastTime = System.currentTimeMillis();
		
		while (DBAgameMidlet.instance.bRunning) {
			if (paused) {
				try {
					Thread.sleep(GameRegistry.frameTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				repaint();
			} else {
				long now = System.currentTimeMillis();
				
				if (GameRegistry.isRunning()) {
					try {
						Thread.sleep(GameRegistry.frameTime / 8);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					repaint();
					serviceRepaints();
				} else {
					repaint();
					// serviceRepaints blocks until paint finishes, so the elapsed time measured
					// next includes the paint.
					serviceRepaints();
					long elapsed = System.currentTimeMillis() - now;
					
					if (elapsed < GameRegistry.frameTime) {
						try {
							Thread.sleep(GameRegistry.frameTime - elapsed);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					lastTime = System.currentTimeMillis();
				}
			}
		}
		
		DBAgameMidlet.instance.exit(exitRequested);
	}
	
	/**
	 * While paused, the first touch only resumes and is not passed to GameRegistry.
	 */
	protected final void pointerPressed(int x, int y) {
		if (paused) {
			paused = false;
			GameEngine.getInstance().playLoopedMusic();
		} else {
			GameRegistry.pointerPressed(x, y);
		}
	}
	
	protected final void pointerReleased(int x, int y) {
		GameRegistry.pointerReleased(x, y);
	}
	
	protected final void pointerDragged(int x, int y) {
	}
	
	protected final void keyPressed(int keyCode) {
		if (paused && (IconDrawer.mapKey(keyCode) == 5 || IconDrawer.mapKey(keyCode) == 24)) {
			paused = false;
			GameEngine.getInstance().playLoopedMusic();
		} else {
			GameRegistry.keyPressed(keyCode);
		}
	}
	
	protected final void keyReleased(int keyCode) {
		GameRegistry.keyReleased(keyCode);
	}
	
	protected final void paint(Graphics g) {
		if (paused) {
			g.setColor(0);
			// The black fill and the centred text are both offset by 205 horizontally and 19
			// vertically.
			g.fillRect(205, 19, GameEngine.screenWidth, GameEngine.screenHeight);
			g.setColor(16777215);
			String message = "触摸屏幕继续";
			g.drawString(message, (GameEngine.screenWidth - GameEngine.font.stringWidth(message)) / 2 + 205, 19 + GameEngine.screenHeight / 2, 0);
		} else {
			GameRegistry.draw(g);
		}
	}
	
	private Thread gameThread;
	
	public final void startThread() {
		// A second call does nothing, so only one loop thread is ever started here.
		if (gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
		}
	}
	
	public final void hideNotify() {
		// Music is stopped only if it is enabled in Settings; resuming restarts it through the
		// input callbacks.
		paused = true;
		
		if (Settings.musicOn) {
			GameEngine.getInstance().stopMusic();
		}
	}
	
	protected final void showNotify() {
	}
}
