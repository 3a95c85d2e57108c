package unnamed;

import com.selveto.DBAgameMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that drives the game loop on its own thread and shows a pause screen after hideNotify().
 */
public class GameLoopCanvas extends Canvas implements Runnable{

	public static boolean exitRequested;

	private Thread gameThread;

	GameMain game;

	private volatile boolean paused = false;

	public GameLoopCanvas(Display display){
		game = new GameMain(
				320, 240);
		
		setFullScreenMode(true);
	}
	
	/**
	 * Runs until the midlet's bRunning goes false, then exits with exitRequested.
	 */
	public void run() {
		System.currentTimeMillis();
		while (DBAgameMidlet.instance.bRunning){
			// While paused, it only repaints the pause screen once every GameMain.interval ms.
			if (paused) {
				try {
					Thread.sleep(GameMain.interval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				repaint();continue;
			}
			long time = System.currentTimeMillis();
			game.pause();
			
			// While update() returns true, the frame waits only interval/8 and skips frame-rate pacing.
			if (game.update()){
				try {
					Thread.sleep(GameMain.interval / 8);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				repaint();
				serviceRepaints();
			
			} else {
				repaint();
				serviceRepaints();
                // Pads each frame to GameMain.interval ms. With interval 100 and 30 ms of work, it
                // sleeps 70, so cost is about 100 and frame is 10.
                long elapsed = System.currentTimeMillis()-time;
                if(elapsed<GameMain.interval)
                {
                    try {
                        Thread.sleep(GameMain.interval-elapsed);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                int cost = (int)(System.currentTimeMillis()-time);
                GameMain.frame = 1000/cost;
			}
		}			
		
		DBAgameMidlet.instance.exit(exitRequested);    	
	}

	protected void pointerPressed(int x, int y) {
		if (!paused) {
			game.onPointerPressed(x, y);
		}
    }
    
    protected void pointerReleased(int x, int y) {
    	game.onPointerReleased(x, y);
    }
    
    protected void pointerDragged(int x, int y) {
    	game.onPointerDragged(x, y);
	}
	
	protected void keyPressed(int keyCode) {
		// Only mapped keys 5 or 24 resume the game. That key is consumed and does not reach
		// onKeyPressed.
		if ((paused) && (
				Converter.mapKey(keyCode) == 5 || Converter.mapKey(keyCode) == 24)) {
			paused = false;			
			GameController.getInstance().playLoopedMusic();
			return;
		}			
		game.onKeyPressed(keyCode);
    }
	
	protected void keyReleased(int keyCode) {
		game.onKeyReleased(keyCode);
    }
	
	protected void showNotify() {
	}

	protected void paint(Graphics graphics) {
		if (paused) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, GameController.screenWidth, GameController.screenHeight);		
			graphics.setColor(0xffffff);
			graphics.drawString("按确定键继续", 
					(GameController.screenWidth - GameController.font.stringWidth("按确定键继续")) / 2, 
					GameController.screenHeight / 2,
					0);			
		} else {
			game.render(graphics);
		}
	}
	
	/**
	 * Starts the loop thread at most once. Later calls do nothing.
	 */
	public void startThread(){
		if (gameThread == null){
			gameThread = new Thread(this);
			gameThread.start();
		}
	}
	
	/**
	 * Pauses when the canvas is hidden. Music is restarted only by the resume key in keyPressed.
	 */
	public void hideNotify(){
		paused = true;
		if (MusicPlayer.enabled) {
			GameController.getInstance().stopMusic();
		}
	}
}
